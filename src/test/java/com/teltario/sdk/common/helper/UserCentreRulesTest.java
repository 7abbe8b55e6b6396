/*
 * Feeds RuleHelper text through two reused EditTexts and reads the result from a CheckedTextView.
 * Its checked state says whether the post button is on, and its tag holds the tip the page would
 * show, or null when nothing is wrong. Each assert helper sets both fields, runs one update and
 * compares both results, so each line is one input case. TextHelper and NumberHelper are checked
 * as plain string functions.
 */
package com.teltario.sdk.common.helper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.widget.CheckedTextView;
import android.widget.EditText;

import com.teltario.sdk.GameTestCase;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

/** The input rules of the user centre's pages and the texts they show. */
public class UserCentreRulesTest extends GameTestCase {

    /**
     * Shared by all cases in a test; each assert helper overwrites both texts before the update,
     * so no case depends on the previous one's input.
     */
    private final EditText mFirst = new EditText(RuntimeEnvironment.getApplication());
    private final EditText mSecond = new EditText(RuntimeEnvironment.getApplication());
    private final CheckedTextView mButton = new CheckedTextView(RuntimeEnvironment.getApplication());

    @Test
    public void phoneAndCodeButtonWaitsForAValidPhoneACodeAndTheSentCodesTicket() {
        assertButton("", "", "ticket", false, "请输入手机号");
        // A ten-digit number fails the phone format whether it starts with 2 or with 1.
        assertButton("2380000000", "123456", "ticket", false, "手机号格式错误");
        assertButton("1380000000", "123456", "ticket", false, "手机号格式错误");
        assertButton("13800000000", "", "ticket", false, "请输入验证码");
        // no code was sent: the button is on, and its tap tells the code is wrong
        assertButton("13800000000", "123456", null, true, "验证码错误");
        // A valid 11-digit phone, a code and a ticket turn the button on and leave no tip.
        assertButton("13800000000", "123456", "ticket", true, null);

        mFirst.setText("1380000000");
        // checkPhoneByVerifyCode returns true for a bad phone and toasts the format error once the
        // main looper runs; a valid 11-digit phone returns false.
        assertTrue(RuleHelper.checkPhoneByVerifyCode(mFirst));
        ShadowLooper.idleMainLooper();
        assertEquals("手机号格式错误", ShadowToast.getTextOfLatestToast());
        mFirst.setText("13800000000");
        assertFalse(RuleHelper.checkPhoneByVerifyCode(mFirst));
    }

    @Test
    public void newPasswordsMustBeFilledSixLongAndAlike() {
        assertPasswords("", "abcdef", false, "请输入密码");
        // A 5-character password still turns the button on, but the length tip stays in the tag
        // for when it is tapped.
        assertPasswords("abcde", "abcde", true, "密码长度至少6位");
        assertPasswords("abcdef", "abcdeg", true, "两次输入密码不一致");
        assertPasswords("abcdef", "abcdef", true, null);
        // After the all-good case the tag is null and checkPostStatus returns false; with a tip in
        // the tag it returns true.
        assertFalse(RuleHelper.checkPostStatus(mButton));
        mButton.setTag("两次输入密码不一致");
        assertTrue(RuleHelper.checkPostStatus(mButton));
    }

    @Test
    public void realNameNeedsANameAndAnEighteenDigitIdCard() {
        assertRealName("", "110101199001011234", false, "请输入姓名");
        assertRealName("张三", "", false, "请输入身份证");
        // 17 digits keep the button off; 18 characters ending in a lowercase x turn it on with the
        // invalid-ID tip, while an uppercase X passes.
        assertRealName("张三", "11010119900101123", false, "必须使用18位的身份证号码");
        assertRealName("张三", "11010119900101123x", true, "身份证无效，请重新输入");
        assertRealName("张三", "11010119900101123X", true, null);
    }

    @Test
    public void maskedAndAmountTexts() {
        // The phone keeps its first 3 and last 4 digits, the ID its first 2 and last 4 behind 12
        // stars, and a 3-character name only its first character; a null phone gives an empty
        // string.
        assertEquals("138****0000", TextHelper.mosaicPhone("13800000000"));
        assertEquals("11************1234", TextHelper.mosaicIdCard("110101199001011234"));
        assertEquals("张**", TextHelper.mosaicRealName("张三丰"));
        assertEquals("", TextHelper.mosaicPhone(null));
        assertEquals("5", TextHelper.removeDecimalIfInteger(5f));
        assertEquals("5.5", TextHelper.removeDecimalIfInteger(5.5f));
        // The remark is the part after the hyphen; with no hyphen it is empty.
        assertEquals("二号", TextHelper.getRemarkName("小号2-二号"));
        assertEquals("", TextHelper.getRemarkName("小号2"));
        // Two decimals are written even for whole amounts: 6 gives 6.00 and 12.5 gives 12.50.
        assertEquals("6.00", NumberHelper.keepDecimalTwo(6f));
        assertEquals("12.50", NumberHelper.keepDecimalTwo(12.5f));
    }

    private void assertButton(String phone, String code, String ticket, boolean checked, String tip) {
        mFirst.setText(phone);
        mSecond.setText(code);
        RuleHelper.updatePostButtonStatusByPhoneAndCode(ticket, mFirst, mSecond, mButton);
        // The phone and code go into the failure message, so a broken case is named.
        assertEquals(phone + "/" + code, checked, mButton.isChecked());
        assertEquals(tip, mButton.getTag());
    }

    private void assertPasswords(String password, String again, boolean checked, String tip) {
        mFirst.setText(password);
        mSecond.setText(again);
        RuleHelper.updatePostButtonStatusByPasswordAndConfirm(mFirst, mSecond, mButton);
        assertEquals(checked, mButton.isChecked());
        assertEquals(tip, mButton.getTag());
    }

    private void assertRealName(String name, String idCard, boolean checked, String tip) {
        mFirst.setText(name);
        mSecond.setText(idCard);
        RuleHelper.updatePostButtonStatusByRealName(mFirst, mSecond, mButton);
        assertEquals(idCard, checked, mButton.isChecked());
        assertEquals(tip, mButton.getTag());
    }
}
