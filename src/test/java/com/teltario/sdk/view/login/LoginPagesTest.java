package com.teltario.sdk.view.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.quicksdk.apiadapter.shanqu.UserAdapter;
import com.teltario.example.GameActivity;
import com.teltario.example.GameRun;
import com.teltario.sdk.GameTestCase;
import com.teltario.sdk.common.manager.UserManager;
import com.teltario.sdk.common.utils.TokenUtils;
import com.teltario.sdk.data.AccountInfo;
import com.teltario.sdk.view.login.phone.PhoneLoginView;
import com.teltario.sdk.view.login.register.RegisterLoginView;
import com.teltario.standin.LoginRoutes;
import com.teltario.standin.StandInServer;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

/** The login container's pages: password, phone and SMS code, register, and Back as a cancel. */
public class LoginPagesTest extends GameTestCase {

    @Test
    public void passwordLoginReachesTheGameWithTheAccessTokenAndSavesTheAccount() throws Exception {
        GameActivity game = startAndInit();
        GameRun.login(game, "pwduser01", "secret01");

        StandInServer.Account account = StandInServer.ACCOUNTS.get("pwduser01");
        // The message argument prints everything the game heard if the success event is missing.
        assertTrue(GameActivity.HEARD.toString(), GameActivity.HEARD.contains("login:success:"));
        // The game-facing user info and the SDK's user manager both carry the access token, while
        // the account file checked below keeps the refresh token instead.
        assertEquals(account.accessToken, UserAdapter.getInstance().getUserInfo(game).getToken());
        assertEquals(account.accessToken, UserManager.getSingleton().getAccessToken());
        // Covers a full password login: the login itself, the blacklist, settings and
        // minor-protection checks, then the sub-user list and the sub-user login; other requests
        // may fall between them.
        assertInOrder("users:login", "blacklists:check", "game-settings:check", "minor-protect-login-limit",
                "sub-users", "sub-users:login");
        // the account file keeps the account with its refresh token, newest first
        AccountInfo saved = TokenUtils.getLastAccount();
        assertEquals("pwduser01", saved.getAccount());
        assertEquals(account.refreshToken, saved.getToken());
        // False marks an account-and-password entry; the phone test expects true here.
        assertFalse(saved.getMobile());
    }

    @Test
    public void wrongPasswordShowsTheServersErrorAndNoSuccess() throws Exception {
        GameActivity game = startAndInit();
        // This account exists only for this test, so the server answers the wrong password with
        // its own error and code.
        StandInServer.addAccount("pwduser02", "secret02");
        Activity login = passwordPage(game);
        type(login, "teltario_login_password_username_input", "pwduser02");
        type(login, "teltario_login_password_password_input", "wrong-pw");
        click(login, "teltario_login_password_login_button");
        // The toast is posted after the server's reply, so the test polls until it appears instead
        // of reading it once.
        GameRun.waitFor("the error toast", () -> "账号或密码错误（4000458）".equals(ShadowToast.getTextOfLatestToast()));

        assertFalse(GameActivity.HEARD.contains("login:success:"));
        // The button's label is back to its idle text and the button is enabled again, so the page
        // can take a retry.
        assertEquals("立即登录", text(login, "teltario_login_password_login_tv"));
        assertTrue(login.findViewById(GameRun.id(login, "teltario_login_password_login_button")).isEnabled());
    }

    @Test
    public void aDeletingAccountRecallsTheDeletionAndLogsIn() throws Exception {
        GameActivity game = startAndInit();
        StandInServer.addAccount("pwduser03", "secret03").extra.put(LoginRoutes.DELETE_DATE, "2030-01-31");
        Activity login = passwordPage(game);
        type(login, "teltario_login_password_username_input", "pwduser03");
        type(login, "teltario_login_password_password_input", "secret03");
        click(login, "teltario_login_password_login_button");
        GameRun.waitFor("the deleting hint", () -> GameRun.latestDialog() != null && GameRun.latestDialog().isShowing());
        android.app.Dialog hint = GameRun.latestDialog();
        String shown = GameRun.texts(hint.getWindow().getDecorView());
        // The hint must show the same date that was put in the extra, together with the recall
        // button.
        assertTrue(shown, shown.contains("你的账号处于注销中状态，将于 2030-01-31 被永久注销") && shown.contains("撤销注销"));
        assertFalse(GameActivity.HEARD.contains("login:success:"));

        // The positive button recalls the deletion; the order checked below shows a cancel-delete
        // request between two logins.
        hint.findViewById(GameRun.id(login, "teltario_dialog_common_positive")).performClick();
        // Each poll first tries to pick a sub-user, so the wait also covers the sub-user list that
        // comes up after the second login.
        GameRun.waitFor("login success", () -> {
            GameRun.pickFirstSubUser(login);
            return GameActivity.HEARD.contains("login:success:");
        });
        assertFalse(hint.isShowing());
        assertInOrder("users:login", "users/cancel-delete", "users:login", "blacklists:check");
        assertFalse(StandInServer.ACCOUNTS.get("pwduser03").extra.containsKey(LoginRoutes.DELETE_DATE));
    }

    @Test
    public void pagesRefuseBadInputBeforeAnyRequest() throws Exception {
        GameActivity game = startAndInit();
        Activity login = passwordPage(game);
        // Records the request count before the bad input, so the last assert can show that none of
        // these steps reached the server.
        int requests = StandInServer.REQUESTS.size();
        // The rows line up with passwordToasts by index. A 5-character account fails the 6–18
        // length rule. A valid account with a 5-character password fails the minimum length. An
        // empty password gets its own message.
        String[][] passwordPage = {{"abc12", "secret"}, {"pwduser03", "12345"}, {"pwduser03", ""}};
        String[] passwordToasts = {"账号长度在 6-18 位", "密码至少 6 位", "密码不能为空"};
        for (int i = 0; i < passwordPage.length; i++) {
            type(login, "teltario_login_password_username_input", passwordPage[i][0]);
            type(login, "teltario_login_password_password_input", passwordPage[i][1]);
            click(login, "teltario_login_password_login_button");
            // A short idle lets the page post its toast before the latest toast is read.
            GameRun.idle(50);
            assertEquals(passwordToasts[i], ShadowToast.getTextOfLatestToast());
        }
        // the phone page: a malformed number gets no code, a missing code no login
        type(login, "teltario_login_phone_input", "1380013");
        click(login, "teltario_login_phone_code_button");
        GameRun.idle(50);
        assertEquals("手机号格式错误", ShadowToast.getTextOfLatestToast());
        // A valid 11-digit number with the code left empty fails at the code check.
        type(login, "teltario_login_phone_input", "13800138003");
        click(login, "teltario_login_phone_login_button");
        GameRun.idle(50);
        assertEquals("请输入验证码", ShadowToast.getTextOfLatestToast());
        // the register page: an account under 6 characters
        type(login, "teltario_login_register_username_input", "abc");
        type(login, "teltario_login_register_password_input", "secret");
        click(login, "teltario_login_register_register_button");
        GameRun.idle(50);
        assertEquals("账号至少6位", ShadowToast.getTextOfLatestToast());

        // The failure message lists any requests that slipped through.
        assertEquals(StandInServer.REQUESTS.subList(requests, StandInServer.REQUESTS.size()).toString(),
                requests, StandInServer.REQUESTS.size());
    }

    @Test
    public void phoneLoginSendsTheCodeCountsDownAndLogsInWithTheRightCode() throws Exception {
        GameActivity game = startAndInit();
        Activity login = GameRun.loginScreen(clickLogin(game));
        // a first login opens on the phone page
        assertEquals(0, ((android.support.v4.view.ViewPager) login.findViewById(
                GameRun.id(login, "teltario_login_viewpager"))).getCurrentItem());
        type(login, "teltario_login_phone_input", "13800138001");
        click(login, "teltario_login_phone_code_button");
        GameRun.waitFor("the code", () -> LoginRoutes.SMS_CODES.containsKey("13800138001"));
        // Once the code is sent, the button shows a countdown and is disabled, so no second code
        // can be asked for.
        GameRun.waitFor("the countdown", () -> text(login, "teltario_login_phone_code_button").startsWith("剩余"));
        assertFalse(login.findViewById(GameRun.id(login, "teltario_login_phone_code_button")).isEnabled());

        // the agreement unticked stops the login
        type(login, "teltario_login_phone_code_input", LoginRoutes.SMS_CODES.get("13800138001"));
        // The code is right, but the agreement is still unticked, so the login stops at the
        // agreement toast.
        click(login, "teltario_login_phone_login_button");
        GameRun.idle(50);
        assertEquals("请先阅读并勾选《用户协议》和《隐私政策》", ShadowToast.getTextOfLatestToast());
        // The checkbox id also exists on the register page, so the overload with the class ticks
        // only the phone page's box.
        click(login, "teltario_login_phone_protocol_checkbox", PhoneLoginView.class);

        // Chooses a code that is sure to differ from the sent one: if the server sent 000000,
        // 111111 is typed, otherwise 000000.
        type(login, "teltario_login_phone_code_input", "000000".equals(LoginRoutes.SMS_CODES.get("13800138001")) ? "111111" : "000000");
        click(login, "teltario_login_phone_login_button");
        GameRun.waitFor("the code error", () -> "验证码错误（4000013）".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(GameActivity.HEARD.contains("login:success:"));

        type(login, "teltario_login_phone_code_input", LoginRoutes.SMS_CODES.get("13800138001"));
        click(login, "teltario_login_phone_login_button");
        GameRun.waitFor("login success", () -> {
            GameRun.pickFirstSubUser(login);
            return GameActivity.HEARD.contains("login:success:");
        });
        // A phone login is saved as a mobile entry together with its number.
        assertTrue(TokenUtils.getLastAccount().getMobile());
        assertEquals("13800138001", TokenUtils.getLastAccount().getPhone());
    }

    @Test
    public void manualRegisterLogsInAndTheAccountLogsInAgainByPassword() throws Exception {
        GameActivity game = startAndInit();
        Activity login = GameRun.loginScreen(clickLogin(game));
        type(login, "teltario_login_register_username_input", "newuser04");
        type(login, "teltario_login_register_password_input", "secret04");
        // The register page reuses the phone page's checkbox id, so the page class picks the right
        // one.
        click(login, "teltario_login_phone_protocol_checkbox", RegisterLoginView.class);
        click(login, "teltario_login_register_register_button");
        GameRun.waitFor("login success", () -> {
            GameRun.pickFirstSubUser(login);
            return GameActivity.HEARD.contains("login:success:");
        });
        // A manual registration sends the register request first, followed by the active-register
        // report.
        assertInOrder("users:register", "active-register");
        assertEquals("secret04", StandInServer.ACCOUNTS.get("newuser04").password);

        // After logging out through the game, the new account logs in again by password, which
        // shows that registration stored usable credentials.
        game.click("注销");
        GameRun.waitFor("logout", () -> GameActivity.HEARD.contains("logout:success"));
        GameRun.login(game, "newuser04", "secret04");
    }

    @Test
    public void oneKeyRegisterFillsNameAndPasswordThenLogsIn() throws Exception {
        GameActivity game = startAndInit();
        Activity login = GameRun.loginScreen(clickLogin(game));
        // The switch link asks the server for a one-key account, and the page fills in the
        // generated name and password.
        click(login, "teltario_login_register_switch_register");
        GameRun.waitFor("the one-key account", () -> text(login, "teltario_login_register_username_input").length() > 0);
        String name = text(login, "teltario_login_register_username_input");
        StandInServer.Account account = StandInServer.ACCOUNTS.get(name);
        assertNotNull(name, account);
        assertEquals(account.password, text(login, "teltario_login_register_password_input"));
        // The link now offers the way back to manual input.
        assertEquals("手动输入", text(login, "teltario_login_register_switch_register"));

        click(login, "teltario_login_phone_protocol_checkbox", RegisterLoginView.class);
        click(login, "teltario_login_register_register_button");
        GameRun.waitFor("login success", () -> {
            GameRun.pickFirstSubUser(login);
            return GameActivity.HEARD.contains("login:success:");
        });
        assertEquals(name, UserManager.getSingleton().getAccountName());
        assertTrue(StandInServer.REQUESTS.toString().contains("active-register"));
    }

    @Test
    public void backOnTheLoginContainerCancelsTheLogin() throws Exception {
        GameActivity game = startAndInit();
        Activity login = passwordPage(game);
        // Back on the container is reported to the game as a cancel, and the container finishes.
        login.onBackPressed();
        GameRun.idle(100);
        assertTrue(GameActivity.HEARD.toString(), GameActivity.HEARD.contains("login:cancel"));
        assertTrue(login.isFinishing());
    }

    /**
     * Returns the same game so the call can be passed straight into GameRun.loginScreen.
     */
    private static GameActivity clickLogin(GameActivity game) {
        game.click("登录");
        return game;
    }

    /**
     * Child 1 of the tab strip is the password tab; the phone test shows that a first login opens
     * on page 0.
     */
    private static Activity passwordPage(GameActivity game) {
        Activity login = GameRun.loginScreen(clickLogin(game));
        ((ViewGroup) login.findViewById(GameRun.id(login, "teltario_login_tab_container"))).getChildAt(1).performClick();
        return login;
    }

    private static void type(Activity activity, String id, String text) {
        ((EditText) activity.findViewById(GameRun.id(activity, id))).setText(text);
    }

    private static void click(Activity activity, String id) {
        activity.findViewById(GameRun.id(activity, id)).performClick();
    }

    /** Clicks the view of this id on the login page of this class (the pages share some ids). */
    private static void click(Activity activity, String id, Class<?> page) {
        // Walks the pager's children and clicks the id inside each child of the given class. This
        // avoids a global findViewById, which would return the first page's copy of a shared id.
        ViewGroup pager = activity.findViewById(GameRun.id(activity, "teltario_login_viewpager"));
        for (int i = 0; i < pager.getChildCount(); i++) {
            if (page.isInstance(pager.getChildAt(i))) {
                pager.getChildAt(i).findViewById(GameRun.id(activity, id)).performClick();
            }
        }
    }

    private static String text(Activity activity, String id) {
        return ((TextView) activity.findViewById(GameRun.id(activity, id))).getText().toString();
    }

    /** The stand-in got these api requests in this order. */
    private static void assertInOrder(String... paths) {
        // The whole request list is searched as one string.
        String requests = StandInServer.REQUESTS.toString();
        int at = 0;
        for (String path : paths) {
            // The "/v4d5/" prefix keeps "users:login" from matching inside "sub-users:login". Each
            // search starts at the position where the previous path was found.
            int found = requests.indexOf("/v4d5/" + path, at);
            assertTrue(path + " after position " + at + " in " + requests, found >= 0);
            at = found;
        }
    }
}
