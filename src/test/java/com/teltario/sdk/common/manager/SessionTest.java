/*
 * Logs in through the example game and checks what follows. Logout clears the game's user info,
 * the SDK's login state and the server's token. A logout the server refuses reaches the game as a
 * failure, and an expired access token is renewed with the refresh token. Call 105 returns the
 * real-name answer, and blacklisted logins are turned away. Outcomes are read from
 * GameActivity.HEARD, from the StandInServer account and token maps and from the latest toast. The
 * blacklist test puts in a SecurityManager that counts and blocks System.exit, and puts the
 * previous one back in finally.
 */
package com.teltario.sdk.common.manager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.ViewGroup;
import android.widget.EditText;

import com.quicksdk.apiadapter.shanqu.ExtendAdapter;
import com.quicksdk.apiadapter.shanqu.UserAdapter;
import com.teltario.example.GameActivity;
import com.teltario.example.GameRun;
import com.teltario.sdk.GameTestCase;
import com.teltario.sdk.common.utils.TokenUtils;
import com.teltario.standin.LoginRoutes;
import com.teltario.standin.StandInServer;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.security.Permission;

/** After login: logout, a refused logout, token renewal, the real-name query; and black-listed logins. */
public class SessionTest extends GameTestCase {

    @Test
    public void logoutReachesTheGameAndEndsTheSession() throws Exception {
        GameActivity game = startAndInit();
        GameRun.login(game, "session01", "secret01");
        game.click("注销");
        GameRun.waitFor("logout", () -> GameActivity.HEARD.contains("logout:success"));

        // A successful logout is seen in three places: the game adapter has no user info, the SDK
        // is logged out and the server has dropped the access token.
        assertNull(UserAdapter.getInstance().getUserInfo(game));
        assertFalse(UserManager.getSingleton().isLoggedIn());
        assertNull(StandInServer.ACCOUNTS.get("session01").accessToken);
        assertEquals("退出成功", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void logoutTheServerRefusesReachesOnFailed() throws Exception {
        GameActivity game = startAndInit();
        GameRun.login(game, "session02", "secret02");
        // the server ended the session (its tokens, refresh token too, are gone)
        StandInServer.Account account = StandInServer.ACCOUNTS.get("session02");
        // With both tokens gone, the logout call fails and a renewal can't rescue it, so the game
        // must hear logout:failed and never logout:success.
        StandInServer.TOKENS.remove(account.accessToken);
        StandInServer.TOKENS.remove(account.refreshToken);
        game.click("注销");
        GameRun.waitFor("logout failure", () -> GameActivity.HEARD.stream().anyMatch(h -> h.startsWith("logout:failed:")));
        assertFalse(GameActivity.HEARD.contains("logout:success"));
    }

    @Test
    public void expiredAccessTokenIsRenewedAndRequestsGoOnWithTheNewOne() throws Exception {
        GameActivity game = startAndInit();
        // A negative access TTL gives a token that has already expired at login, so the SDK must
        // send a renew request.
        StandInServer.addAccount("session03", "secret03").extra.put(LoginRoutes.ACCESS_TTL, -60);
        GameRun.login(game, "session03", "secret03");
        String first = UserAdapter.getInstance().getUserInfo(game).getToken();
        GameRun.waitFor("renew", () -> StandInServer.REQUESTS.toString().contains("users:renew"));
        StandInServer.Account account = StandInServer.ACCOUNTS.get("session03");
        // Renewal is done once the SDK holds the server's current access token, which must differ
        // from the one the game got at login.
        GameRun.waitFor("the new token", () -> account.accessToken.equals(UserManager.getSingleton().getAccessToken()));
        assertNotEquals(first, account.accessToken);
        // The stored last account keeps the refresh token, not the access token.
        assertEquals(account.refreshToken, TokenUtils.getLastAccount().getToken());

        game.click("注销");
        GameRun.waitFor("logout", () -> GameActivity.HEARD.contains("logout:success"));
        // Logout with the renewed token still clears it on the server.
        assertNull(account.accessToken);
    }

    @Test
    public void realNameQueryGivesWhatTheLoginCheckStored() throws Exception {
        GameActivity game = startAndInit();
        GameRun.login(game, "session04", "secret04");
        game.click("实名信息");
        assertTrue(GameActivity.HEARD.contains("extend:"));
        JSONObject[] result = new JSONObject[1];
        // The callback of call 105 gets the game user's uid and the age and real-name values the
        // login check stored, which also appear as "0" strings on the user info.
        ExtendAdapter.getInstance().callFunctionWithParamsCallBack(game, 105, r -> result[0] = r);
        assertEquals(UserAdapter.getInstance().getUserInfo(game).getUID(), result[0].opt("uid"));
        assertEquals(0, result[0].getInt("age"));
        assertFalse(result[0].getBoolean("realName"));
        assertTrue(result[0].getBoolean("resumeGame"));
        assertEquals("0", UserAdapter.getInstance().getUserInfo(game).getRealName());
        assertEquals("0", UserAdapter.getInstance().getUserInfo(game).getAge());
    }

    @Test
    public void blackListedLoginsShowTheirExitCodeAndExit() throws Exception {
        GameActivity game = startAndInit();
        game.click("登录");
        Activity login = GameRun.loginScreen(game);
        ((ViewGroup) login.findViewById(GameRun.id(login, "teltario_login_tab_container"))).getChildAt(1).performClick();
        // Each server code is paired by index with the toast text expected for it, e.g. 4030002
        // with "105".
        int[] codes = {4030001, 4030002, 4030003, 4030004};
        String[] shown = {"103", "105", "104", "106"};
        SecurityManager before = System.getSecurityManager();
        int[] exits = new int[1];
        // checkPermission allows everything, so only exits are affected; checkExit counts the call
        // and throws instead of ending the JVM.
        System.setSecurityManager(new SecurityManager() {
            @Override
            public void checkPermission(Permission perm) {
            }

            @Override
            public void checkExit(int status) {
                exits[0]++;
                throw new SecurityException("exit blocked");
            }
        });
        try {
            for (int i = 0; i < codes.length; i++) {
                // A fresh name for each code, black00user to black03user, so each login is a new
                // blacklisted account.
                String name = "black0" + i + "user";
                StandInServer.addAccount(name, "secret00");
                LoginRoutes.BLACKLIST.put(name, codes[i]);
                type(login, "teltario_login_password_username_input", name);
                type(login, "teltario_login_password_password_input", "secret00");
                login.findViewById(GameRun.id(login, "teltario_login_password_login_button")).performClick();
                String code = shown[i];
                GameRun.waitFor("toast " + code, () -> code.equals(ShadowToast.getTextOfLatestToast()));
                // A blacklisted login leaves an empty token saved for that user name.
                assertEquals("", TokenUtils.getAccountInfoByUserName(name).getToken());
                int exitsBefore = exits[0];
                // The exit comes about a second after the toast; idling 1200 ms runs it, and the
                // SecurityException thrown by checkExit may surface here.
                try {
                    GameRun.idle(1200);
                } catch (SecurityException expected) {
                    // the SDK's exit one second later
                }
                // Exactly one exit per blacklisted login.
                assertEquals(exitsBefore + 1, exits[0]);
            }
        } finally {
            System.setSecurityManager(before);
        }
        // None of the four logins reached the game as a success.
        assertFalse(GameActivity.HEARD.contains("login:success:"));
    }

    private static void type(Activity activity, String id, String text) {
        ((EditText) activity.findViewById(GameRun.id(activity, id))).setText(text);
    }
}
