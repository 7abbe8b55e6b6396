/*
 * Drives the user centre's real-name verification page through the SDK's UI against StandInServer.
 * One test binds a name and ID, checks the bind and renew requests and the stored ID, then reopens
 * the page to check that the form is masked and locked. The other test seeds accounts that already
 * hold an ID and checks that the limit dialog appears and nothing is bound. indexOf scans the
 * shared request log while holding the StandInServer.class lock.
 */
package com.teltario.sdk.view.main.personal.realname;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;

import com.teltario.example.GameRun;
import com.teltario.sdk.view.main.personal.PersonalFragment;
import com.teltario.sdk.view.main.personal.UserCentreTestCase;
import com.teltario.standin.StandInServer;

import org.junit.Test;

import java.util.List;

public class RealNameTest extends UserCentreTestCase {

    @Test
    public void bindsTheIdRenewsTheTokenAndShowsItMaskedAndLocked() throws Exception {
        openPage("realname01", "secret01", "user_tag");
        waitShown("teltario_page_container");
        click("teltario_real_name_verify_item");
        waitPage(RealNameFragment.class);
        waitShown("teltario_real_name_input_container");
        type("teltario_real_name_name_input", "张三丰");
        type("teltario_real_name_id_input", "110101199001011234");
        click("teltario_real_name_post_button");
        waitShown("teltario_real_name_success_container");

        List<String> requests = StandInServer.REQUESTS;
        // Position of the first logged request whose text contains the bind path, or -1 if none
        // does.
        int bind = indexOf(requests, "users:bind-id");
        // The renew search runs on the sublist that starts at the bind, so it only succeeds when a
        // renew was logged at or after the bind. Its result is an index into that sublist, which
        // is why only >= 0 is tested.
        assertTrue(bind >= 0 && indexOf(requests.subList(bind, requests.size()), "users:renew") >= 0);
        // The server account now holds exactly the ID typed into the form.
        assertEquals("110101199001011234", account("realname01").idCard);

        click("teltario_real_name_success_button");
        waitPage(PersonalFragment.class);
        GameRun.waitFor("verified", () -> "已认证".equals(text("teltario_real_name_result").getText().toString()));
        click("teltario_real_name_verify_item");
        waitPage(RealNameFragment.class);
        // After verification the reopened fields show the saved values masked: the 18-character ID
        // keeps its first 2 and last 4 characters, with 12 stars between them (2 + 12 + 4 = 18).
        assertEquals("张**", text("teltario_real_name_name_input").getText().toString());
        assertEquals("11************1234", text("teltario_real_name_id_input").getText().toString());
        // The ID field is disabled and the post button shows the verified label, so the form can't
        // be sent again.
        assertFalse(view("teltario_real_name_id_input").isEnabled());
        assertEquals("已认证", text("teltario_real_name_post_button").getText().toString());
    }

    @Test
    public void aRefusedIdCardShowsItsDialog() throws Exception {
        for (int i = 1; i <= 3; i++) {
            // Before the form is used, accounts realname11 to realname13 are given the same ID
            // number this test then types; the test expects the server to refuse the bind.
            StandInServer.addAccount("realname1" + i, "secret").idCard = "110101199002021238";
        }
        openPage("realname02", "secret02", "user_tag");
        waitShown("teltario_page_container");
        click("teltario_real_name_verify_item");
        waitPage(RealNameFragment.class);
        waitShown("teltario_real_name_input_container");
        type("teltario_real_name_name_input", "李四");
        type("teltario_real_name_id_input", "110101199002021238");
        click("teltario_real_name_post_button");
        GameRun.waitFor("limit dialog", () -> dialogView("teltario_dialog_common_content") != null);
        // The expected text is read from the app's string resource by its name, so the check
        // follows the resource rather than a copy of its wording.
        String content = game.getString(game.getResources().getIdentifier("teltario_id_card_limit_tip_content", "string", game.getPackageName()));
        assertEquals(content, ((android.widget.TextView) dialogView("teltario_dialog_common_content")).getText().toString());
        // The refused bind left the account's ID empty.
        assertEquals("", account("realname02").idCard);
        dialogView("teltario_dialog_common_positive").performClick();
        GameRun.idle(50);
        // After the dialog's positive button, the ID field is cleared and the input form stays
        // visible for another try.
        assertEquals("", text("teltario_real_name_id_input").getText().toString());
        assertEquals(View.VISIBLE, view("teltario_real_name_input_container").getVisibility());
    }

    /**
     * Holds the StandInServer.class monitor while scanning, the same lock WelfarePages.requested
     * takes over the request log; returns the first index whose entry contains part, or -1.
     */
    private static int indexOf(List<String> requests, String part) {
        synchronized (StandInServer.class) {
            for (int i = 0; i < requests.size(); i++) {
                if (requests.get(i).contains(part)) {
                    return i;
                }
            }
        }
        return -1;
    }
}
