/*
 * Validates login, password-change and real-name form input and turns the result into button
 * state. The update methods store an error message in the submit button's tag, or null when the
 * input passes, and set a CheckedTextView's checked state for its look. checkPostStatus later
 * reads that tag, toasts the message and returns true so the caller can stop the submit.
 * checkPhoneByVerifyCode is the one-shot check used before a code is requested.
 */
package com.teltario.sdk.common.helper;

import android.text.TextUtils;
import android.view.View;
import android.widget.CheckedTextView;
import android.widget.EditText;

import com.teltario.sdk.common.utils.RuntimeUtils;

import java.util.regex.Pattern;

public class RuleHelper {

    /**
     * Exactly 11 digits starting with 1: "13800000000" matches, while "1380000000" (10 digits) and
     * "23800000000" fail.
     */
    public static final Pattern PATTERN_PHONE = Pattern.compile("^(1)\\d{10}$");

    //登录或注册时，在点击获取验证码时判断手机号，true：阻止操作；false：继续执行
    public static boolean checkPhoneByVerifyCode(EditText etPhone) {
        String phone = etPhone.getText().toString();
        // phone() returns null for a valid number, so a non-empty message means block: the message
        // is toasted and true is returned.
        String message = phone(phone);
        if (!TextUtils.isEmpty(message)) {
            RuntimeUtils.getInstance().toast(etPhone.getContext(), message);
            return true;
        }
        return false;
    }

    /**
     * Returns an error message, or null when valid; empty input gets its own message, apart from
     * bad format. A null argument throws at length().
     */
    public static String phone(String phone) {
        String errorMsg = null;
        if (phone.length() == 0) {
            errorMsg = "请输入手机号";
        } else if (!PATTERN_PHONE.matcher(phone).matches()) {
            errorMsg = "手机号格式错误";
        }
        return errorMsg;
    }

    //根据手机号、验证码判断登录按钮状态
    public static void updatePostButtonStatusByPhoneAndCode(String idToken, EditText etPhone,
                                                            EditText etVerifyCode, CheckedTextView ctvPost) {
        String phone = etPhone.getText().toString();
        String code = etVerifyCode.getText().toString();
        if (TextUtils.isEmpty(phone)) {
            ctvPost.setTag("请输入手机号");
            ctvPost.setChecked(false);
        } else if (!PATTERN_PHONE.matcher(phone).matches()) {
            ctvPost.setTag("手机号格式错误");
            ctvPost.setChecked(false);
        } else if (TextUtils.isEmpty(code)) {
            ctvPost.setTag("请输入验证码");
            ctvPost.setChecked(false);
        } else if (TextUtils.isEmpty(idToken)) {
            ctvPost.setTag("验证码错误");
            ctvPost.setChecked(true);
        } else {
            ctvPost.setTag(null);
            ctvPost.setChecked(true);
        }
    }

    //根据密码填写状态判断修改密码按钮状态
    public static void updatePostButtonStatusByPasswordAndConfirm(EditText etPassword, EditText etPasswordConfirm, CheckedTextView ctvPost) {
        String password = etPassword.getText().toString();
        String passwordConfirm = etPasswordConfirm.getText().toString();
        if (TextUtils.isEmpty(password) || TextUtils.isEmpty(passwordConfirm)) {
            ctvPost.setTag("请输入密码");
            ctvPost.setChecked(false);
        } else if (password.length() < 6 || passwordConfirm.length() < 6) {
            ctvPost.setTag("密码长度至少6位");
            ctvPost.setChecked(true);
        } else if (!password.equals(passwordConfirm)) {
            ctvPost.setTag("两次输入密码不一致");
            ctvPost.setChecked(true);
        } else {
            ctvPost.setTag(null);
            ctvPost.setChecked(true);
        }
    }

    //根据姓名、身份证号码格式更新提交状态
    public static void updatePostButtonStatusByRealName(EditText etRealName, EditText etIdCard, View view) {
        String realName = etRealName.getText().toString();
        String idCard = etIdCard.getText().toString();
        if (TextUtils.isEmpty(realName)) {
            view.setTag("请输入姓名");
            // The view may be any View: every view gets the tag, and only a CheckedTextView also
            // gets its checked state.
            if (view instanceof CheckedTextView) {
                ((CheckedTextView) view).setChecked(false);
            }
        } else if (TextUtils.isEmpty(idCard)) {
            view.setTag("请输入身份证");
            if (view instanceof CheckedTextView) {
                ((CheckedTextView) view).setChecked(false);
            }
        } else if (idCard.length() < 18) {
            view.setTag("必须使用18位的身份证号码");
            if (view instanceof CheckedTextView) {
                ((CheckedTextView) view).setChecked(false);
            }
        } else if (!isIdValid(idCard)) {
            view.setTag("身份证无效，请重新输入");
            if (view instanceof CheckedTextView) {
                ((CheckedTextView) view).setChecked(true);
            }
        } else {
            view.setTag(null);
            if (view instanceof CheckedTextView) {
                ((CheckedTextView) view).setChecked(true);
            }
        }
    }

    /*
    根据提交按钮的Tag记录的错误信息做相应的Toast提示
     */
    public static boolean checkPostStatus(View postButton) {
        // Any non-empty tag text counts as a pending error; a null or empty tag lets the submit go
        // ahead with false.
        Object object = postButton.getTag();
        if (object != null) {
            String tip = object.toString();
            if (!TextUtils.isEmpty(tip)) {
                RuntimeUtils.getInstance().toast(postButton.getContext(), tip);
                return true;
            }
        }
        return false;
    }

    private static boolean isIdValid(String ID) {
        // Accepts 15 digits, or 17 digits followed by a digit or uppercase X; a lowercase x fails.
        Pattern p = Pattern.compile("(^\\d{15}$)|(^\\d{17}([0-9]|X)$)");
        return p.matcher(ID).matches();
    }
}
