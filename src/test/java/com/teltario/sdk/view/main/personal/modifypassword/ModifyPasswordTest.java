/*
 * Tests the modify-password page in three layouts chosen by the account's state: without a phone
 * the form checks the old password, with a phone and a password a new one is set directly, and
 * with a phone but no password an SMS code comes first. Each test checks the account's password on
 * StandInServer after submitting. openModifyPassword waits for the personal page before tapping
 * its item, so it must follow openPage or openMenu.
 */
package com.teltario.sdk.view.main.personal.modifypassword;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import com.teltario.example.GameActivity;
import com.teltario.example.GameRun;
import com.teltario.sdk.view.main.personal.UserCentreTestCase;
import com.teltario.standin.LoginRoutes;
import com.teltario.standin.StandInServer;

import org.junit.Test;

public class ModifyPasswordTest extends UserCentreTestCase {

    @Test
    public void withoutPhoneTheOldPasswordIsCheckedAndTheNewOneLogsIn() throws Exception {
        openPage("password01", "oldpass01", "user_tag");
        openModifyPassword();
        waitShown("teltario_only_password_content_container");

        type("teltario_only_password_original_password_input", "wrongpass");
        type("teltario_only_password_password_input", "newpass01");
        type("teltario_only_password_password_confirm_input", "newpass01");
        click("teltario_only_password_post_button");
        // A wrong old password is refused with a toast and leaves the stored password unchanged.
        waitToast("原密码错误");
        assertEquals("oldpass01", account("password01").password);

        type("teltario_only_password_original_password_input", "oldpass01");
        click("teltario_only_password_post_button");
        waitShown("teltario_only_password_success_container");
        assertEquals("newpass01", account("password01").password);

        // Logging out and back in with the new password shows the server now holds it.
        game.click("注销");
        GameRun.waitFor("logout", () -> GameActivity.HEARD.contains("logout:success"));
        // Drains the activities started before the logout so the login below reads only the
        // screens it starts.
        while (shadowOf(game).getNextStartedActivity() != null) {
            // the screens started before the logout are gone
        }
        // Uses the new password, so this step depends on the change having been stored.
        GameRun.login(game, "password01", "newpass01");
    }

    @Test
    public void withPhoneAndPasswordANewPasswordNeedsNoCheck() throws Exception {
        StandInServer.addAccount("password02", "oldpass02").mobile = "13800000302";
        openPage("password02", "user_tag");
        openModifyPassword();
        waitShown("teltario_only_phone_content_container");

        type("teltario_only_phone_password_input", "newpass02");
        type("teltario_only_phone_password_confirm_input", "newpass02");
        click("teltario_only_phone_post_button");
        waitShown("teltario_only_phone_success_container");
        assertEquals("newpass02", account("password02").password);
        // The request must go to the without-verify route, as no old password or code was entered.
        assertTrue(StandInServer.REQUESTS.stream().anyMatch(r -> r.contains("users:modify-password-without-verify")));
    }

    @Test
    public void withPhoneAndNoPasswordTheCodeSetsIt() throws Exception {
        StandInServer.addAccount("password03", "oldpass03").mobile = "13800000303";
        // Logs in first and only then blanks the password on the server, since login needs it; the
        // page then sees a phone-bound account with no password.
        login("password03");
        account("password03").password = "";
        GameRun.openMenu(game, "user_tag");
        openModifyPassword();
        waitShown("teltario_phone_and_password_code_container");

        type("teltario_phone_and_password_phone_input", "13800000303");
        click("teltario_phone_and_password_code_button");
        // Waits until the code is recorded for the number, then idles so the page is ready before
        // the code is typed.
        GameRun.waitFor("code sent", () -> LoginRoutes.SMS_CODES.containsKey("13800000303"));
        GameRun.idle(100);
        type("teltario_phone_and_password_code_input", LoginRoutes.SMS_CODES.get("13800000303"));
        click("teltario_phone_and_password_code_post_button");
        // A correct code replaces the code container with the password container.
        waitShown("teltario_phone_and_password_password_container");

        type("teltario_phone_and_password_password_input", "newpass03");
        type("teltario_phone_and_password_password_confirm_input", "newpass03");
        click("teltario_phone_and_password_post_button");
        waitShown("teltario_phone_and_password_success_container");
        assertEquals("newpass03", account("password03").password);
    }

    private void openModifyPassword() {
        waitShown("teltario_page_container");
        click("teltario_modify_password_item");
        waitPage(ModifyPasswordContainerFragment.class);
    }
}
