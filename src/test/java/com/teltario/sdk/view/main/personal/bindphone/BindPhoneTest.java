/*
 * Tests the bind-phone page in both of its states: an account without a phone binds one by SMS
 * code, and an account with a phone changes it. Codes are read from LoginRoutes.SMS_CODES, keyed
 * by phone number and filled when the send button's request is served. Results are checked on the
 * server's account as well as on screen. sendAndEnter runs one send, type and submit round, and
 * the change test calls it once for the old number and once for the new.
 */
package com.teltario.sdk.view.main.personal.bindphone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.teltario.example.GameRun;
import com.teltario.sdk.view.main.personal.PersonalFragment;
import com.teltario.sdk.view.main.personal.UserCentreTestCase;
import com.teltario.standin.LoginRoutes;
import com.teltario.standin.StandInServer;

import org.junit.Test;

public class BindPhoneTest extends UserCentreTestCase {

    @Test
    public void bindsAPhoneByItsSmsCodeAndAWrongCodeFails() throws Exception {
        openPage("bindphone01", "secret01", "user_tag");
        waitShown("teltario_page_container");
        click("teltario_bind_phone_item");
        waitPage(BindPhoneFragment.class);
        waitShown("teltario_bind_phone_bind_container");

        type("teltario_bind_phone_number_input", "13800000201");
        click("teltario_bind_phone_code_button");
        GameRun.waitFor("countdown", () -> text("teltario_bind_phone_code_button").getText().toString().startsWith("剩余"));
        // The code send is step 1 of the bind request.
        assertTrue(StandInServer.REQUESTS.stream().anyMatch(r -> r.contains("users:bind-mobile?step=1")));

        String code = LoginRoutes.SMS_CODES.get("13800000201");
        // A wrong code is any other six digits: if the sent code is 000000 the test types 111111,
        // otherwise 000000, so it can't match by chance.
        type("teltario_bind_phone_code_input", code.equals("000000") ? "111111" : "000000");
        click("teltario_bind_phone_bind_button");
        waitToast("验证码错误（4000102）");
        // A failed bind leaves the account's mobile as the empty string.
        assertEquals("", account("bindphone01").mobile);

        type("teltario_bind_phone_code_input", code);
        click("teltario_bind_phone_bind_button");
        waitShown("teltario_bind_phone_success_container");
        assertEquals("绑定手机成功", text("teltario_bind_phone_success_hint").getText().toString());
        assertEquals("13800000201", account("bindphone01").mobile);

        click("teltario_bind_phone_success_button");
        waitPage(PersonalFragment.class);
        // Back on the personal page, the bound label shows once the page has its new user info.
        GameRun.waitFor("bound", () -> "已绑定".equals(text("teltario_bind_phone_result").getText().toString()));
    }

    @Test
    public void changesTheBoundPhoneInFourSteps() throws Exception {
        StandInServer.addAccount("bindphone02", "secret02").mobile = "13800000202";
        openPage("bindphone02", "user_tag");
        waitShown("teltario_page_container");
        click("teltario_bind_phone_item");
        waitPage(BindPhoneFragment.class);
        waitShown("teltario_bind_phone_modify_container");
        // The hint masks the middle four digits of the bound number.
        assertEquals("已绑定手机138****0202", text("teltario_bind_phone_modify_hint").getText().toString());
        click("teltario_bind_phone_modify_button");

        sendAndEnter("13800000202");
        // The input's hint turning into the new-number prompt shows the old number's code was
        // accepted.
        GameRun.waitFor("new phone asked", () -> "请输入新手机号".equals(text("teltario_bind_phone_number_input").getHint().toString()));
        sendAndEnter("13800000203");
        waitShown("teltario_bind_phone_success_container");
        assertEquals("修改绑定成功", text("teltario_bind_phone_success_hint").getText().toString());
        assertEquals("13800000203", account("bindphone02").mobile);
        // The change must have sent all four modify-mobile steps, 1 through 4.
        for (int step = 1; step <= 4; step++) {
            String query = "users:modify-mobile?step=" + step;
            assertTrue(query, StandInServer.REQUESTS.stream().anyMatch(r -> r.contains(query)));
        }
    }

    private void sendAndEnter(String phone) {
        // Dropping any earlier code first means the wait below passes only on a freshly sent one.
        LoginRoutes.SMS_CODES.remove(phone);
        type("teltario_bind_phone_number_input", phone);
        click("teltario_bind_phone_code_button");
        GameRun.waitFor("code sent", () -> LoginRoutes.SMS_CODES.containsKey(phone));
        type("teltario_bind_phone_code_input", LoginRoutes.SMS_CODES.get(phone));
        // The short idle lets the page take the typed code before the bind button is tapped.
        GameRun.idle(100);
        click("teltario_bind_phone_bind_button");
    }
}
