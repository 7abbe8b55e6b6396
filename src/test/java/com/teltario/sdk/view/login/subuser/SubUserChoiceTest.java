/*
 * Walks the sub-user list of one account that has 19 sub-users, the second of them frozen. The
 * steps cover the one-time auto-login hint, the last-login mark, the refusal of the frozen row,
 * the auto-login tick, creating the 20th sub-user, and refusing a 21st. "切换账号" then goes back to
 * the container, where a second login shows no new hint and row 0 logs in. waitList polls until
 * the list is shown. toast idles 50 ms before reading the latest toast. popup returns the latest
 * popup window Robolectric recorded.
 */
package com.teltario.sdk.view.login.subuser;

import static com.teltario.sdk.view.login.LoginSteps.find;
import static com.teltario.sdk.view.login.LoginSteps.rows;
import static com.teltario.sdk.view.login.LoginSteps.view;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Checkable;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.teltario.example.GameActivity;
import com.teltario.example.GameRun;
import com.teltario.sdk.GameTestCase;
import com.teltario.sdk.common.SDKConfigManager;
import com.teltario.sdk.view.login.LoginSteps;
import com.teltario.standin.LoginRoutes;
import com.teltario.standin.StandInServer;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.List;
import java.util.Map;

/** The sub-user list after an account login: log in, frozen, create (at most 20), auto-login tick, switch account, the one-time hint. */
public class SubUserChoiceTest extends GameTestCase {

    @Test
    public void listLogsInNormalRefusesFrozenCreatesTicksAndSwitchesAccount() throws Exception {
        LoginSteps.prepare();
        StandInServer.Account account = StandInServer.addAccount("choice01", "secret01");
        account.extra.put("logged_in", true); // played before: no first-login shortcut
        // Statuses go by position: sub-user 1 is normal, sub-user 2 is frozen, and sub-users 3 to
        // 19 default to normal.
        List<Map<String, Object>> subUsers = LoginSteps.subUsers(account, 19, "normal", "frozen");
        GameActivity game = startAndInit();
        game.click("登录");
        Activity login = GameRun.loginScreen(game);
        ((ViewGroup) view(login, "teltario_login_tab_container")).getChildAt(1).performClick();
        LoginSteps.passwordLogin(login, "choice01", "secret01");
        waitList(login);
        // The hint popup is kept so that the second list can be checked to show no new popup.
        PopupWindow hint = popup();
        assertTrue(hint.isShowing());
        assertEquals("勾选“自动登录”后，下次将直接进入该小号", ((TextView) hint.getContentView()).getText().toString());

        List<View> rows = rows(view(login, "teltario_sub_user_choice_list"));
        assertEquals("小号1", ((TextView) find(rows.get(0), "teltario_sub_user_choice_item_name")).getText().toString());
        // Row 0 carries the last-login mark.
        assertTrue(find(rows.get(0), "teltario_sub_user_choice_item_last_login_hint").isShown());
        // The frozen second row gives a toast instead of logging in.
        rows.get(1).performClick();
        assertEquals("该小号被冻结中，无法登录", toast());
        // Ticking auto-login on a row closes the hint and sets the SDK's auto-login flag.
        find(rows.get(0), "teltario_sub_user_choice_item_default_checkable").performClick();
        assertFalse(hint.isShowing());
        assertTrue(SDKConfigManager.getSingleton().isAutoLogin());
        // The rows are read again, because the list may have rebound after the tick.
        assertTrue(((Checkable) find(rows(view(login, "teltario_sub_user_choice_list")).get(0),
                "teltario_sub_user_choice_item_default_checkable")).isChecked());

        // "+" creates the 20th sub-user; a 21st is refused before any request
        view(login, "teltario_sub_user_choice_add").performClick();
        Dialog create = GameRun.latestDialog();
        ((EditText) view(create, "teltario_dialog_sub_user_content")).setText("新号");
        view(create, "teltario_dialog_sub_user_positive").performClick();
        // Polls the adapter until the created sub-user brings the count from 19 to 20.
        GameRun.waitFor("created", () -> ((android.support.v7.widget.RecyclerView) view(login, "teltario_sub_user_choice_list"))
                .getAdapter().getItemCount() == 20);
        // The list that LoginSteps.subUsers put into the account's extra now has the new name at
        // index 19, the 20th entry.
        assertEquals("新号", subUsers.get(19).get("name"));
        view(login, "teltario_sub_user_choice_add").performClick();
        assertEquals("小号上限20个，请先回收小号", toast());
        // At 20 sub-users the add button only shows a toast; the latest dialog is still the first
        // one, so no second create dialog opened.
        assertSame(create, GameRun.latestDialog());

        // "切换账号" goes back to the login container; the next list shows no hint again
        view(login, "teltario_sub_user_choice_switch_account").performClick();
        // Switching account turns auto-login off again.
        assertFalse(SDKConfigManager.getSingleton().isAutoLogin());
        assertTrue(view(login, "teltario_login_viewpager").isShown());
        // The password fields still hold choice01's details, so the login button leads straight
        // back to the list.
        view(login, "teltario_login_password_login_button").performClick();
        waitList(login);
        // The latest popup is still the first hint, so the hint was not shown a second time.
        assertSame(hint, popup());
        StandInServer.REQUESTS.clear();
        rows(view(login, "teltario_sub_user_choice_list")).get(0).performClick();
        GameRun.waitFor("login success", () -> GameActivity.HEARD.contains("login:success:"));
        assertTrue(StandInServer.REQUESTS.toString().contains("sub-users:login"));
        assertEquals("choice01-sub-1", account.extra.get(LoginRoutes.LAST_SUB_USER));
    }

    private static void waitList(Activity login) {
        GameRun.waitFor("sub-user list", () -> view(login, "teltario_sub_user_choice_list") != null
                && view(login, "teltario_sub_user_choice_list").isShown());
    }

    private static String toast() {
        GameRun.idle(50);
        return ShadowToast.getTextOfLatestToast();
    }

    private static PopupWindow popup() {
        return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
    }
}
