/*
 * Checks real name at login for tourist accounts. touristLogin sets the shared game settings, adds
 * a tourist account, clears the request log and logs in on the login screen's second tab. The
 * tests then step through the hint and RealNameDialog by their buttons. They check the bound ID
 * card, the order of requests and how many times the login limit check started. settingsBack sets
 * real_name_set back to off and real_name_policy back to once after each test. Every write to
 * GAME_SETTINGS here holds its lock.
 */
package com.teltario.sdk.dialog.realname;

import static com.teltario.sdk.view.login.LoginSteps.view;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.teltario.example.GameActivity;
import com.teltario.example.GameRun;
import com.teltario.sdk.GameTestCase;
import com.teltario.sdk.dialog.PayDialog;
import com.teltario.sdk.view.login.LoginSteps;
import com.teltario.standin.InitRoutes;
import com.teltario.standin.StandInServer;

import org.junit.After;
import org.junit.Test;

import java.util.function.Predicate;

/** Real name at login: a tourist account meets the hint and RealNameDialog as the game's settings ask. */
public class LoginRealNameTest extends GameTestCase {

    private static final String ADULT_ID = "110101199001011234";
    private static final String MINOR_ID = "11010120150101123X";

    /**
     * Set by touristLogin and used after the login to click in the game.
     */
    private GameActivity game;

    @After
    public void settingsBack() {
        synchronized (InitRoutes.GAME_SETTINGS) {
            InitRoutes.GAME_SETTINGS.put("real_name_set", "off");
            InitRoutes.GAME_SETTINGS.put("real_name_policy", "once");
        }
    }

    @Test
    public void realNameOnShowsTheHintThenTheDialogAndAnAdultPassesAndMayPay() throws Exception {
        Activity login = touristLogin("rn_adult1", "on");
        // d -> true accepts the first dialog of the type.
        Dialog hint = waitDialog(RealNameHintDialog.class, d -> true);
        assertEquals(InitRoutes.GAME_SETTINGS.get("real_name_popup_content"), text(hint, "teltario_dialog_real_name_content"));
        assertTrue(view(hint, "teltario_dialog_real_name_hint_negative").isShown());
        view(hint, "teltario_dialog_real_name_hint_positive").performClick();

        Dialog realName = waitDialog(RealNameDialog.class, d -> true);
        assertEquals(InitRoutes.GAME_SETTINGS.get("real_name_top_content"), text(realName, "teltario_dialog_real_name_top_tip"));
        submit(realName, "张三", ADULT_ID);
        GameRun.waitFor("success page", () -> view(realName, "teltario_dialog_real_name_success_container").isShown());
        assertEquals(ADULT_ID, StandInServer.ACCOUNTS.get("rn_adult1").idCard);
        // The pattern requires bind-id to come before renew in the request log, so the ID card is
        // bound before the tokens are renewed.
        assertTrue(requests().matches(".*users:bind-id.*users:renew.*"));
        view(realName, "teltario_dialog_real_name_success_button").performClick();
        // The sub-user is picked inside the wait, so each poll tries again until login success is
        // heard.
        GameRun.waitFor("login success", () -> {
            GameRun.pickFirstSubUser(login);
            return GameActivity.HEARD.contains("login:success:");
        });
        // For an adult, the login limit check starts once.
        assertEquals(1, count("minor-protect-login-limit?action=start&type=logging"));

        // the real name bound here is the one that pay checks
        GameRun.idle(600);
        game.click("角色信息");
        game.click("支付");
        GameRun.waitFor("pay page", () -> GameRun.latestDialog() instanceof PayDialog);
    }

    @Test
    public void enforcedRealNameRefusesAFullIdCardAndChecksAMinorAgain() throws Exception {
        // Three other accounts already hold ADULT_ID, which makes it a full ID card that the bind
        // below refuses.
        for (int i = 1; i <= 3; i++) {
            StandInServer.addAccount("rn_full" + i, "secret01").idCard = ADULT_ID;
        }
        touristLogin("rn_minor1", "enforce");
        Dialog realName = waitDialog(RealNameDialog.class, d -> true);
        // Under enforce, the dialog shows no close button and its negative button reads 退出.
        assertFalse(view(realName, "teltario_dialog_real_name_close").isShown());
        assertEquals("退出", text(realName, "teltario_dialog_real_name_input_negative"));

        submit(realName, "李四", ADULT_ID);
        Dialog limit = waitDialog(Dialog.class, d -> d != realName);
        assertEquals("提示", text(limit, "teltario_dialog_common_title"));
        view(limit, "teltario_dialog_common_positive").performClick();
        GameRun.idle(50);
        // After the refusal, the ID field is emptied and the account's ID card stays empty.
        assertEquals("", text(realName, "teltario_dialog_real_name_id_input"));
        assertEquals("", StandInServer.ACCOUNTS.get("rn_minor1").idCard);

        submit(realName, "李四", MINOR_ID);
        GameRun.waitFor("success page", () -> view(realName, "teltario_dialog_real_name_success_container").isShown());
        view(realName, "teltario_dialog_real_name_success_button").performClick();
        // a minor is checked again, and now the minor limit stops the login
        Dialog minorLimit = waitDialog(Dialog.class, d -> d != realName && d != limit && d.isShowing());
        assertEquals("未成年保护", text(minorLimit, "teltario_dialog_common_title"));
        // The check has now started twice: once after the first login and once after the minor's
        // real name.
        assertEquals(2, count("minor-protect-login-limit?action=start&type=logging"));
        assertFalse(GameActivity.HEARD.contains("login:success:"));
    }

    /** A tourist account (no ID card) logs in by password with real_name_set as given. */
    private Activity touristLogin(String username, String realNameSet) throws Exception {
        synchronized (InitRoutes.GAME_SETTINGS) {
            InitRoutes.GAME_SETTINGS.put("real_name_set", realNameSet);
            InitRoutes.GAME_SETTINGS.put("real_name_policy", "always");
        }
        StandInServer.addAccount(username, "secret01").extra.put("tourist_mode", true);
        game = startAndInit();
        game.click("登录");
        Activity login = GameRun.loginScreen(game);
        ((ViewGroup) view(login, "teltario_login_tab_container")).getChildAt(1).performClick();
        // Cleared just before the password login, so requests and count see only this login's
        // traffic.
        StandInServer.REQUESTS.clear();
        LoginSteps.passwordLogin(login, username, "secret01");
        return login;
    }

    private static void submit(Dialog realName, String name, String idCard) {
        ((EditText) view(realName, "teltario_dialog_real_name_name_input")).setText(name);
        ((EditText) view(realName, "teltario_dialog_real_name_id_input")).setText(idCard);
        view(realName, "teltario_dialog_real_name_input_positive").performClick();
    }

    private static Dialog waitDialog(Class<? extends Dialog> type, Predicate<Dialog> which) {
        // Polls until the latest dialog is of the type and passes which. The type's simple name
        // labels the wait.
        GameRun.waitFor(type.getSimpleName(), () -> type.isInstance(GameRun.latestDialog()) && which.test(GameRun.latestDialog()));
        return GameRun.latestDialog();
    }

    private static String text(Dialog dialog, String id) {
        return ((TextView) view(dialog, id)).getText().toString();
    }

    private static String requests() {
        return StandInServer.REQUESTS.toString();
    }

    private static int count(String path) {
        // Counts occurrences by splitting on the quoted path with limit -1, which keeps trailing
        // empty parts. A log that holds the path twice, even at its very end, splits into three
        // parts and gives 2.
        return requests().split(java.util.regex.Pattern.quote(path), -1).length - 1;
    }
}
