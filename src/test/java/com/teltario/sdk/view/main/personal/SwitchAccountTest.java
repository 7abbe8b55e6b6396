/*
 * Tests switching account from the personal page's toolbar: confirming the dialog logs out on the
 * server and in UserManager, and the game's next login opens the password screen with the old
 * account name filled in. HEARD collects the game's callback strings and REQUESTS the server's
 * request paths; both are cleared at set points so later checks only see what follows.
 */
package com.teltario.sdk.view.main.personal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.widget.TextView;

import com.teltario.example.GameActivity;
import com.teltario.example.GameRun;
import com.teltario.sdk.common.manager.UserManager;
import com.teltario.sdk.view.login.LoginSteps;
import com.teltario.standin.StandInServer;

import org.junit.Test;

/** "切换账号" in the user centre: the SDK logs out for a switch and the game's next login goes straight to the login screen. */
public class SwitchAccountTest extends UserCentreTestCase {

    @Test
    public void switchAccountLogsOutAndTheNextLoginShowsTheLoginScreen() throws Exception {
        openPage("switch01", "secret01", "user_tag");
        waitShown("teltario_page_container");
        assertEquals("切换账号", text("teltario_toolbar_menu").getText().toString());
        click("teltario_toolbar_menu");
        assertEquals("切换账号需要重新进入游戏，确定退出当前账号吗？",
                ((TextView) dialogView("teltario_dialog_common_content")).getText().toString());
        // Cleared before confirming so the logout check below matches only requests made by the
        // switch.
        StandInServer.REQUESTS.clear();
        dialogView("teltario_dialog_common_positive").performClick();
        GameRun.waitFor("logout for the switch", () -> GameActivity.HEARD.contains("logout:success"));
        assertTrue(StandInServer.REQUESTS.toString().contains("users:logout"));
        assertFalse(UserManager.getSingleton().isLoggedIn());
        // Cleared so the login wait below can't match a login heard before the switch.
        GameActivity.HEARD.clear();
        // Drains every started activity recorded so far, so the next one read afterwards comes
        // from the click below.
        while (shadowOf(game).getNextStartedActivity() != null) {
            // the screens started before the switch are gone
        }

        // no privacy, pre-download or notice gate: the password page of the switched-from account
        StandInServer.addAccount("switch02", "secret02");
        game.click("登录");
        Activity login = GameRun.loginScreen(game);
        // The username field is filled with the account switched from, yet the login below uses
        // another account.
        assertEquals("switch01", ((TextView) LoginSteps.view(login, "teltario_login_password_username_input")).getText().toString());
        LoginSteps.passwordLogin(login, "switch02", "secret02");
        // The first sub-user is picked on every poll until the login callback is heard.
        GameRun.waitFor("login of switch02", () -> {
            GameRun.pickFirstSubUser(login);
            return GameActivity.HEARD.contains("login:success:");
        });
        assertEquals("switch02", UserManager.getSingleton().getAccountName());
        // No login-announces request means the notice gate was skipped on this login.
        assertFalse(StandInServer.REQUESTS.toString(), StandInServer.REQUESTS.toString().contains("login-announces"));
    }
}
