package com.teltario.sdk.view.login.auto;

import static com.teltario.sdk.view.login.LoginSteps.view;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.teltario.example.GameActivity;
import com.teltario.example.GameRun;
import com.teltario.sdk.GameTestCase;
import com.teltario.sdk.view.login.LoginSteps;
import com.teltario.standin.StandInServer;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

public class LoginAutoTest extends GameTestCase {

    /** The next start logs in by the saved token (users:renew) and logs the last sub-user in without a screen. */
    @Test
    public void savedTokenLogsInWithoutScreen() throws Exception {
        LoginSteps.prepare();
        StandInServer.addAccount("auto_ok1", "secret123");
        LoginSteps.login(startAndInit(), "auto_ok1", "secret123");
        // Auto-login is turned on after the first login, so only the next start logs in
        // automatically.
        com.teltario.sdk.common.SDKConfigManager.getSingleton().setAutoLogin(true);

        resetSdk();
        GameActivity game = startAndInit();
        // Cleared after init, so the list below holds only the requests of the automatic login.
        StandInServer.REQUESTS.clear();
        Activity login = LoginSteps.openLogin(game);
        GameRun.waitFor("auto login", () -> GameActivity.HEARD.stream().anyMatch(h -> h.startsWith("login:success")));
        String requests = StandInServer.REQUESTS.toString();
        assertTrue(requests.contains("users:renew"));
        assertTrue(requests.contains("sub-users:login"));
        // No password login request may appear; the v4d5/ prefix keeps the sub-users:login entry
        // from matching.
        assertFalse(requests.contains("v4d5/users:login,"));
        // The login activity closes by itself once the automatic login succeeds.
        assertTrue(login.isFinishing());
    }

    /** A saved token the server no longer knows falls back to the password page with the server's toast. */
    @Test
    public void invalidTokenFallsBackToPasswordPage() throws Exception {
        LoginSteps.prepare();
        StandInServer.Account account = StandInServer.addAccount("auto_bad1", "secret123");
        LoginSteps.login(startAndInit(), "auto_bad1", "secret123");
        StandInServer.issueTokens(account);

        resetSdk();
        GameActivity game = startAndInit();
        Activity login = LoginSteps.openLogin(game);
        GameRun.waitFor("password page", () -> view(login, "teltario_login_password_username_input") != null
                && view(login, "teltario_login_password_username_input").isShown());
        // The idle gives the failed renew's toast time to post.
        GameRun.idle(300);
        assertNotNull(ShadowToast.getTextOfLatestToast());
        assertTrue(ShadowToast.getTextOfLatestToast().contains("登录"));
        // The fallback must not report success to the game.
        assertFalse(GameActivity.HEARD.stream().anyMatch(h -> h.startsWith("login:success")));
    }
}
