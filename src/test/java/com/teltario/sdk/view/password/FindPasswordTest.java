package com.teltario.sdk.view.password;

import static com.teltario.sdk.view.login.LoginSteps.view;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.app.Activity;
import android.widget.EditText;

import com.teltario.example.GameActivity;
import com.teltario.example.GameRun;
import com.teltario.sdk.GameTestCase;
import com.teltario.sdk.view.login.LoginSteps;
import com.teltario.standin.Login2Routes;
import com.teltario.standin.StandInServer;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

public class FindPasswordTest extends GameTestCase {

    /** Forgot password: mobile, SMS code, new password, the success page, and the new password logs in. */
    @Test
    public void findPasswordBySmsThenLogin() throws Exception {
        LoginSteps.prepare();
        GameActivity game = startAndInit();
        // addAccount returns the stored account, and its mobile must match the number typed below,
        // which is also the key looked up in SMS_CODES.
        StandInServer.addAccount("find_pw1", "oldpass1").mobile = "13800000051";
        Activity login = LoginSteps.openLogin(game);

        view(login, "teltario_login_password_forget_password").performClick();
        // The idle lets the find-password page appear before its views are looked up.
        GameRun.idle(200);
        ((EditText) view(login, "teltario_find_password_phone_input")).setText("13800000051");
        view(login, "teltario_find_password_code_button").performClick();
        GameRun.waitFor("sms code", () -> Login2Routes.SMS_CODES.containsKey("13800000051"));
        GameRun.waitFor("code sent", () -> "验证码发送成功".equals(ShadowToast.getTextOfLatestToast()));

        ((EditText) view(login, "teltario_find_password_code_input")).setText("000000");
        // "000000" is expected to be rejected. The test waits for the step=3 request as the sign
        // that the code was submitted.
        view(login, "teltario_find_password_next_button").performClick();
        GameRun.waitFor("wrong code", () -> StandInServer.REQUESTS.toString().contains("find-password?step=3"));
        // The longer idle lets the server's reply be handled before the test checks that the page
        // did not move on.
        GameRun.idle(500);
        assertNotNull(view(login, "teltario_find_password_code_input"));
        // view() gives null for an input that is not on screen, so this confirms the new-password
        // page never opened.
        assertEquals(null, view(login, "teltario_modify_password_input"));

        ((EditText) view(login, "teltario_find_password_code_input")).setText(Login2Routes.SMS_CODES.get("13800000051"));
        view(login, "teltario_find_password_next_button").performClick();
        GameRun.waitFor("modify page", () -> view(login, "teltario_modify_password_input") != null);
        // Back on the new-password page returns to the login container, not a login cancel
        ((EditText) view(login, "teltario_modify_password_input")).setText("newpass1");
        ((EditText) view(login, "teltario_modify_password_confirm_input")).setText("newpass1");
        view(login, "teltario_modify_password_post_button").performClick();
        GameRun.waitFor("success page", () -> view(login, "teltario_modify_password_success_button") != null);
        assertEquals("newpass1", StandInServer.ACCOUNTS.get("find_pw1").password);

        login.onBackPressed();
        GameRun.idle(200);
        // An index of -1 means no "login:cancel" entry among the callbacks the game heard.
        assertEquals(-1, GameActivity.HEARD.indexOf("login:cancel"));
        LoginSteps.passwordLogin(login, "find_pw1", "newpass1");
        // Matches by prefix, since the success entry carries more text after "login:success".
        GameRun.waitFor("login success", () -> GameActivity.HEARD.stream().anyMatch(h -> h.startsWith("login:success")));
    }
}
