/*
 * Checks the user centre's personal page: what it shows for an account with a phone and no
 * real-name check, its copy and auto-login controls, and that its error view loads the user info
 * again. Both tests go through UserCentreTestCase, which logs the account in and opens the page by
 * its menu tag.
 */
package com.teltario.sdk.view.main.personal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.ClipboardManager;
import android.content.Context;
import android.view.View;

import com.teltario.example.GameRun;
import com.teltario.sdk.common.SDKConfigManager;
import com.teltario.standin.StandInServer;

import org.junit.Test;

public class PersonalPageTest extends UserCentreTestCase {

    @Test
    public void personalPageShowsTheUsersStatusAndCopiesTheAccount() throws Exception {
        StandInServer.Account account = StandInServer.addAccount("personal01", "secret01");
        // Giving the account a mobile before login makes the bind-phone row show its bound label.
        account.mobile = "13800000101";
        openPage("personal01", "user_tag");
        waitShown("teltario_page_container");

        assertEquals("personal01", text("teltario_account_content").getText().toString());
        assertEquals("已绑定", text("teltario_bind_phone_result").getText().toString());
        assertEquals("立即认证", text("teltario_real_name_result").getText().toString());
        assertTrue(view("teltario_real_name_verify_hint").isShown());
        assertTrue(view("teltario_modify_password_result").isShown());
        // The page's red-point request must have reached the server while it opened.
        assertTrue(StandInServer.REQUESTS.stream().anyMatch(r -> r.endsWith("/red-point")));

        click("teltario_account_copy");
        waitToast("复制成功");
        ClipboardManager clipboard = (ClipboardManager) game.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("personal01", clipboard.getPrimaryClip().getItemAt(0).getText().toString());

        // Compared against the value read just before the tap, so the check holds whichever way
        // the flag starts.
        boolean autoLogin = SDKConfigManager.getSingleton().isAutoLogin();
        click("teltario_auto_login");
        assertEquals(!autoLogin, SDKConfigManager.getSingleton().isAutoLogin());
    }

    @Test
    public void theErrorViewRetriesTheUserInfo() throws Exception {
        StandInServer.addAccount("personal02", "secret02");
        openPage("personal02", "user_tag");
        waitShown("teltario_page_container");
        // the user service fails once: the page shows its error view, whose tap loads again
        account("personal02").extra.put("user_info_down", true);
        ((PersonalFragment) GameRun.panelTop()).onFragmentEventResult(0, 0, null);
        // The error view shows because the user-info load started by the onFragmentEventResult
        // call runs while the flag is set.
        waitShown("teltario_piece_error");
        account("personal02").extra.remove("user_info_down");
        click("teltario_piece_error");
        waitShown("teltario_page_container");
        // After the retry the container is shown and the error piece is hidden again.
        assertFalse(view("teltario_piece_error").isShown());
    }
}
