/*
 * Builds two accounts in the account file across an SDK restart and checks the password page that
 * uses them. The newest account is prefilled with a masked password. The dropdown lists the
 * accounts newest first, picks one with its refresh token, and deletes one after a confirm dialog.
 * The picked account then logs in by token. openDropdown clicks the expand arrow and reads the
 * popup list's rows through LoginSteps.rows. popup returns the latest popup window Robolectric
 * recorded.
 */
package com.teltario.sdk.view.login;

import static com.teltario.sdk.view.login.LoginSteps.find;
import static com.teltario.sdk.view.login.LoginSteps.rows;
import static com.teltario.sdk.view.login.LoginSteps.view;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.teltario.example.GameActivity;
import com.teltario.example.GameRun;
import com.teltario.sdk.GameTestCase;
import com.teltario.sdk.common.utils.TokenUtils;
import com.teltario.standin.StandInServer;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

/** The accounts kept after login: the password page filled from the newest, the dropdown to pick or delete one. */
public class SavedAccountsTest extends GameTestCase {

    @Test
    public void keptAccountsFillThePasswordPageAndTheDropdownPicksAndDeletes() throws Exception {
        LoginSteps.prepare();
        GameRun.login(startAndInit(), "saved_a1", "secret01");
        // the game starts again: the kept account logs in by its token, "切换账号" leads to another
        resetSdk();
        // After the restart the kept account is logged in by its token, so the sub-user list comes
        // up before any login page.
        GameActivity game = startAndInit();
        game.click("登录");
        Activity choice = GameRun.loginScreen(game);
        GameRun.waitFor("sub-user list", () -> view(choice, "teltario_sub_user_choice_container") != null
                && view(choice, "teltario_sub_user_choice_container").isShown());
        // Switching account leaves the list for the container, whose password page is filled from
        // the newest kept account.
        view(choice, "teltario_sub_user_choice_switch_account").performClick();
        assertEquals("saved_a1", text(choice, "teltario_login_password_username_input"));
        StandInServer.addAccount("saved_b1", "secret02");
        GameRun.idle(1100); // the kept login times count seconds
        LoginSteps.passwordLogin(choice, "saved_b1", "secret02");
        GameRun.waitFor("login of saved_b1", () -> GameActivity.HEARD.contains("login:success:"));
        game.click("注销");
        GameRun.waitFor("logout", () -> GameActivity.HEARD.contains("logout:success"));
        // Clearing what the game heard makes the later success checks wait for a new login rather
        // than match saved_b1's.
        GameActivity.HEARD.clear();

        game.click("登录");
        Activity login = GameRun.loginScreen(game);
        assertEquals("saved_b1", text(login, "teltario_login_password_username_input"));
        // The password field shows a fixed mask; the saved refresh token is kept in the field's
        // tag, as the check after the pick shows.
        assertEquals("**********", text(login, "teltario_login_password_password_input"));

        List<View> rows = openDropdown(login);
        // The later login put saved_b1 first in the list.
        assertEquals(2, rows.size());
        assertEquals("saved_b1", text(rows.get(0), "teltario_login_expand_item_content"));
        assertEquals("saved_a1", text(rows.get(1), "teltario_login_expand_item_content"));
        rows.get(1).performClick();
        assertEquals("saved_a1", text(login, "teltario_login_password_username_input"));
        assertEquals(StandInServer.ACCOUNTS.get("saved_a1").refreshToken,
                view(login, "teltario_login_password_password_input").getTag());

        // deleting asks first, then the account leaves the file and the list
        find(openDropdown(login).get(0), "teltario_login_expand_item_delete").performClick();
        assertEquals("在登录记录中删除该账号?", ((TextView) view(GameRun.latestDialog(), "teltario_dialog_common_content")).getText().toString());
        view(GameRun.latestDialog(), "teltario_dialog_common_positive").performClick();
        // The confirm removes saved_b1 from the account file, leaving only saved_a1.
        assertEquals(1, TokenUtils.loadDirToken().size());
        assertEquals("saved_a1", TokenUtils.loadDirToken().get(0).getAccount());
        // The popup list is measured again, so its rows reflect the adapter after the deletion.
        assertEquals(1, rows(find(popup().getContentView(), "teltario_login_expand_window_list")).size());
        assertEquals("saved_a1", text(login, "teltario_login_password_username_input"));

        // the picked account logs in by its saved token
        popup().dismiss();
        // Clears the requests so the check below sees only the requests of this login.
        StandInServer.REQUESTS.clear();
        view(login, "teltario_login_password_login_button").performClick();
        GameRun.waitFor("login by token", () -> {
            GameRun.pickFirstSubUser(login);
            return GameActivity.HEARD.contains("login:success:");
        });
        // A picked kept account logs in through the token renew route rather than by password.
        assertTrue(StandInServer.REQUESTS.toString().contains("users:renew"));
        assertEquals("saved_a1", TokenUtils.getLastAccount().getAccount());
    }

    private static List<View> openDropdown(Activity login) {
        view(login, "teltario_login_password_expand").performClick();
        GameRun.idle(100);
        assertTrue(popup().isShowing());
        return rows(find(popup().getContentView(), "teltario_login_expand_window_list"));
    }

    private static PopupWindow popup() {
        return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
    }

    private static String text(Activity activity, String id) {
        return ((TextView) view(activity, id)).getText().toString();
    }

    private static String text(View parent, String id) {
        return ((TextView) find(parent, id)).getText().toString();
    }
}
