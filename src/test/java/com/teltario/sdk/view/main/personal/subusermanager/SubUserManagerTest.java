/*
 * Exercises the user centre's sub-user manager page: creating, renaming and switching to a
 * sub-user, and refusing to add more than twenty. Each test reaches the page through openManager
 * and acts through dialogs and list rows. It then checks both the UI and the StandInServer
 * account, whose sub-users live in extra under LoginRoutes.SUB_USERS. A switch logs the game out
 * and back in, and the server records which sub-user that login chose.
 */
package com.teltario.sdk.view.main.personal.subusermanager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.teltario.example.GameActivity;
import com.teltario.example.GameRun;
import com.teltario.sdk.view.main.personal.UserCentreTestCase;
import com.teltario.standin.LoginRoutes;
import com.teltario.standin.StandInServer;

import org.junit.Test;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SubUserManagerTest extends UserCentreTestCase {

    @Test
    public void createsRenamesAndSwitchesToASubUser() throws Exception {
        openManager("subuser01");
        // The new account lists one sub-user before any is added.
        assertEquals(1, rows("teltario_sub_user_list").size());

        click("teltario_sub_user_add");
        ((EditText) dialogView("teltario_dialog_sub_user_content")).setText("二号");
        dialogView("teltario_dialog_sub_user_positive").performClick();
        // Creation completes asynchronously, so the test polls until the list has a second row.
        GameRun.waitFor("created", () -> rows("teltario_sub_user_list").size() == 2);
        View second = rows("teltario_sub_user_list").get(1);
        assertEquals("二号", ((TextView) find(second, "teltario_sub_user_name")).getText().toString());

        // Tapping a row's status view opens the same name dialog, this time to rename the
        // sub-user.
        find(second, "teltario_sub_user_status").performClick();
        ((EditText) dialogView("teltario_dialog_sub_user_content")).setText("新二号");
        dialogView("teltario_dialog_sub_user_positive").performClick();
        GameRun.waitFor("renamed", () -> "新二号".equals(((TextView) find(rows("teltario_sub_user_list").get(1), "teltario_sub_user_name")).getText().toString()));
        // The id is read from the server's copy of the second sub-user, so the request check below
        // targets the row that was just renamed.
        String id = String.valueOf(subUsers(account("subuser01")).get(1).get("sub_user_id"));
        assertEquals("新二号", subUsers(account("subuser01")).get(1).get("name"));
        // The rename went out as a PUT to that sub-user's path.
        assertTrue(StandInServer.REQUESTS.stream().anyMatch(r -> r.startsWith("PUT ") && r.contains("sub-users/" + id)));

        // A switch asks for confirmation, and accepting it logs the game out.
        find(rows("teltario_sub_user_list").get(1), "teltario_sub_user_switch").performClick();
        dialogView("teltario_dialog_common_positive").performClick();
        GameRun.waitFor("logout for the switch", () -> GameActivity.HEARD.contains("logout:success"));
        // Each getNextStartedActivity call removes one queued intent, so the loop drains them
        // until it returns null.
        while (shadowOf(game).getNextStartedActivity() != null) {
            // the screens started before the switch are gone
        }
        // Logs in again from the game's own button. The wait below passes only once the server
        // stores the switched-to id as LoginRoutes.LAST_SUB_USER.
        game.click("登录");
        GameRun.loginScreen(game);
        GameRun.waitFor("the chosen sub-user logs in", () -> id.equals(account("subuser01").extra.get(LoginRoutes.LAST_SUB_USER)));
    }

    @Test
    public void twentySubUsersAreTheLimit() throws Exception {
        // Seeds the account with exactly 20 sub-users, with ids subuser02-sub-1 to
        // subuser02-sub-20, before the page opens.
        StandInServer.Account account = StandInServer.addAccount("subuser02", "secret02");
        List<Map<String, Object>> subUsers = new ArrayList<>();
        for (int i = 1; i <= 20; i++) {
            Map<String, Object> subUser = new HashMap<>();
            subUser.put("sub_user_id", "subuser02-sub-" + i);
            subUser.put("name", "小号" + i);
            subUser.put("status", "normal");
            subUsers.add(subUser);
        }
        account.extra.put(LoginRoutes.SUB_USERS, Collections.synchronizedList(subUsers));
        openManager("subuser02");
        click("teltario_sub_user_add");
        // At 20 sub-users the add button shows the limit toast instead of the name dialog, and the
        // next line confirms the dialog is absent.
        waitToast("小号上限20个，请先回收小号");
        assertTrue(dialogView("teltario_dialog_sub_user_content") == null);
    }

    @SuppressWarnings("unchecked")
    private static List<Map<String, Object>> subUsers(StandInServer.Account account) {
        // extra stores plain Objects, so the sub-user list is cast back without a check.
        return (List<Map<String, Object>>) account.extra.get(LoginRoutes.SUB_USERS);
    }

    private void openManager(String username) throws Exception {
        // Adds the account only when the test hasn't set one up, so the 20 seeded sub-users of
        // twentySubUsersAreTheLimit are kept.
        if (!StandInServer.ACCOUNTS.containsKey(username)) {
            StandInServer.addAccount(username, "secret01");
        }
        openPage(username, "user_tag");
        waitShown("teltario_page_container");
        click("teltario_sub_user_manager");
        waitPage(SubUserManagerFragment.class);
        waitShown("teltario_sub_user_list");
    }
}
