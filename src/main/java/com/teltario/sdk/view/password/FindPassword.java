/*
 * Runs the first find-password screen inside the host activity. It swaps in its layout, takes a
 * phone number and a verification code, and hands both to FindPasswordPresenter. A code request
 * goes through checkPhone, which chains into sendVerifyCode; the answer comes back through
 * sendVerifyCodeCallBack, which starts a 60-second countdown on success. Pressing next sends the
 * code, and checkVerifyCodeCallBack moves on to ModifyPassword when a service token comes back. On
 * every edit, the next button's state is worked out again from the phone, the code and the
 * presenter's cached token.
 */
package com.teltario.sdk.view.password;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.PaintDrawable;
import android.os.CountDownTimer;
import android.support.annotation.NonNull;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckedTextView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.teltario.sdk.base.OnGoBackListener;
import com.teltario.sdk.base.ProxyActivity;
import com.teltario.sdk.common.helper.DirectHelper;
import com.teltario.sdk.common.helper.RuleHelper;
import com.teltario.sdk.common.utils.DisplayUtils;
import com.teltario.sdk.common.utils.ResUtils;
import com.teltario.sdk.common.utils.SdkTextWatcher;
import com.teltario.sdk.common.utils.Util_System_Keyboard;
import com.teltario.sdk.view.login.LoginContainer;

/**
 * One instance plays three roles: the presenter's view, the back handler of a ProxyActivity host,
 * and the single click listener for the back, hint, code and next views.
 */
public class FindPassword implements OnGoBackListener, FindPasswordPresenter.FindPasswordView, View.OnClickListener {

    private final Activity mActivity;
    private final ImageView mToolbarBack;
    private final TextView mPhoneHint;
    private final EditText mPhoneInput;
    private final View mPasswordHint;
    private final EditText mCodeInput;
    private final TextView mCodeButton;
    private final CheckedTextView mNextButton;
    private final View mCodeLoading;
    private FindPasswordPresenter mPresenter;
    private CountDownTimer mCountDownTimer;
    /**
     * Total countdown length, 60 × 1000 = 60,000 ms, ticked once per 1,000 ms by the timer built
     * in initCountDownTimer.
     */
    private final int COUNT_DOWN_IN_MILLS = 60 * 1000;


    /**
     * No reference is returned or stored here; the instance stays reachable through the listeners
     * it registers on the activity's views and host.
     */
    public static void show(Activity activity) {
        new FindPassword(activity);
    }

    private FindPassword(final Activity activity) {
        // Only a ProxyActivity host routes its back action to goBack; other activities get no back
        // hook from this screen.
        if (activity instanceof ProxyActivity) {
            ((ProxyActivity) activity).setOnGoBackListener(this);
        }
        mActivity = activity;

        // init mPresenter
        initPresenter();

        // init count down timer
        initCountDownTimer();

        // init views
        mActivity.setContentView(ResUtils.getLayout(mActivity, "teltario_activity_password_find"));
        mPhoneHint = activity.findViewById(ResUtils.getId(mActivity, "teltario_find_password_phone_hint"));
        mPhoneInput = activity.findViewById(ResUtils.getId(mActivity, "teltario_find_password_phone_input"));
        mPasswordHint = activity.findViewById(ResUtils.getId(mActivity, "teltario_find_password_hint"));
        mCodeInput = activity.findViewById(ResUtils.getId(mActivity, "teltario_find_password_code_input"));
        mCodeButton = activity.findViewById(ResUtils.getId(mActivity, "teltario_find_password_code_button"));
        mNextButton = activity.findViewById(ResUtils.getId(mActivity, "teltario_find_password_next_button"));
        mCodeLoading = activity.findViewById(ResUtils.getId(mActivity, "teltario_find_password_code_loading"));
        mToolbarBack = activity.findViewById(ResUtils.getId(activity, "teltario_toolbar_back"));
        TextView mToolbarTitle = activity.findViewById(ResUtils.getId(activity, "teltario_toolbar_title"));

        // init views
        setPhoneHintView();
        mToolbarTitle.setText("忘记密码");
        // Both watchers run the same RuleHelper rule with the presenter's cached token, so editing
        // either field updates the next button; mPresenter must already exist, which is why
        // initPresenter runs before this point.
        mPhoneInput.addTextChangedListener(new SdkTextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                RuleHelper.updatePostButtonStatusByPhoneAndCode(mPresenter.cacheServiceToken, mPhoneInput, mCodeInput, mNextButton);
            }
        });
        mCodeInput.addTextChangedListener(new SdkTextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                RuleHelper.updatePostButtonStatusByPhoneAndCode(mPresenter.cacheServiceToken, mPhoneInput, mCodeInput, mNextButton);
            }
        });

        // bind views events
        mToolbarBack.setOnClickListener(this);
        // Every clickable view shares this listener, and onClick tells them apart by reference
        // identity.
        mPasswordHint.setOnClickListener(this);
        mCodeButton.setOnClickListener(this);
        mNextButton.setOnClickListener(this);

        // update post button status
        RuleHelper.updatePostButtonStatusByPhoneAndCode(mPresenter.cacheServiceToken, mPhoneInput, mCodeInput, mNextButton);
    }

    private void initPresenter() {
        // The screen is the presenter's view, and onAttachContext hands it the activity.
        mPresenter = new FindPasswordPresenter(this);
        mPresenter.onAttachContext(mActivity);
    }

    // 倒计时间
    private void initCountDownTimer() {
        // Built here but started only from sendVerifyCodeCallBack after a code was sent; until
        // then the code button keeps its layout text.
        mCountDownTimer = new CountDownTimer(COUNT_DOWN_IN_MILLS, 1000L) {
            @Override
            public void onTick(long millisUntilFinished) {
                if (mCodeButton != null) {
                    // Whole seconds are shown by flooring, e.g. 42,700 ms left gives 42.7, which
                    // floors to "剩余42s"; the button stays disabled and grey while ticking.
                    mCodeButton.setText("剩余" + (int) Math.floor(millisUntilFinished / (float) 1000) + "s");
                    mCodeButton.setEnabled(false);
                    mCodeButton.setTextColor(mCodeButton.getResources().getColor(ResUtils.getColor(mCodeButton.getContext(), "teltario_color_919499")));
                }
            }

            @Override
            public void onFinish() {
                if (mCodeButton != null) {
                    // When the countdown ends, the button is enabled again in blue so the user can
                    // request another code.
                    mCodeButton.setText("重新发送");
                    mCodeButton.setEnabled(true);
                    mCodeButton.setTextColor(mCodeButton.getResources().getColor(ResUtils.getColor(mCodeButton.getContext(), "teltario_color_219BFD")));
                }
            }
        };
    }

    private void setPhoneHintView() {
        String phoneHintText = "如果没绑定手机，请联系客服找回密码";
        SpannableStringBuilder privacyHintText = new SpannableStringBuilder(phoneHintText);
        // The clickable span starts eight characters before the end and covers four characters;
        // for this 17-character text that is indexes 9 to 12. Any change to the wording needs both
        // offsets updated.
        privacyHintText.setSpan(new ClickableSpan() {
            @Override
            public void updateDrawState(@NonNull TextPaint ds) {
                super.updateDrawState(ds);
                ds.setColor(Color.parseColor("#219BFD"));
                // The link is drawn in the same blue as the enabled code button and has no
                // underline.
                ds.setUnderlineText(false);
            }

            @Override
            public void onClick(@NonNull View widget) {
                DirectHelper.startQQSession(widget.getContext(), "800000000");
            }
        }, privacyHintText.length() - 8, (privacyHintText.length() - 8 + 4 /*联系QQ的Span长度*/), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        mPhoneHint.setText(privacyHintText);
        // Without a LinkMovementMethod the TextView would not pass taps to the ClickableSpan.
        mPhoneHint.setMovementMethod(new LinkMovementMethod());
    }

    // 显示帮助弹出窗口
    private void showPasswordHintWindow(View anchor) {
        // The soft keyboard is hidden before the help popup appears over the phone field.
        Util_System_Keyboard.hideSoftKeyboard(mActivity);

        int layoutId = ResUtils.getLayout(mActivity, "teltario_password_find_hint_window");
        View view = LayoutInflater.from(mActivity).inflate(layoutId, null, false);
        // The popup is fixed at 130 × 33 dp, converted to pixels for the current screen.
        PopupWindow hintWindow = new PopupWindow(view
                , DisplayUtils.dip2px(view.getContext(), 130)
                , DisplayUtils.dip2px(view.getContext(), 33));
        // A transparent background drawable, together with setFocusable(true), lets the popup take
        // focus and be dismissed by touches.
        hintWindow.setBackgroundDrawable(new PaintDrawable(0));
        hintWindow.setTouchable(true);
        hintWindow.setFocusable(true);

        // The x offset lines up the popup's right edge with the anchor's right edge, e.g. anchor
        // 300 px wide, 130 dp = 260 px at density 2, so the offset is 40 px; the y offset raises
        // it 10 dp to overlap the anchor.
        hintWindow.showAsDropDown(anchor
                , anchor.getWidth() - DisplayUtils.dip2px(view.getContext(), 130)
                , -DisplayUtils.dip2px(view.getContext(), 10));
    }

    /**
     * OnGoBackListener的方法
     */
    @Override
    public void goBack() {
        // The presenter is detached before LoginContainer is shown on the same activity, so later
        // network replies skip the view through isViewAttached.
        mPresenter.onDetach();
        LoginContainer.show(mActivity);
    }

    /**
     * View.OnClickListener的方法
     * @param v
     */
    @Override
    public void onClick(View v) {
        if (v == mToolbarBack) {
            goBack();
        } else if (v == mPasswordHint) {
            // The help popup is anchored below the phone input, not below the hint view that was
            // tapped.
            showPasswordHintWindow(mPhoneInput);
        } else if (v == mNextButton) {
            // Acts only when checkPostStatus returns false. The next button is disabled so a
            // second tap cannot start another check while one is pending; checkVerifyCodeCallBack
            // enables it again.
            if (!RuleHelper.checkPostStatus(mNextButton)) {
                String code = mCodeInput.getText().toString();
                mNextButton.setEnabled(false);
                mPresenter.checkVerifyCode(code);
            }
        } else if (v == mCodeButton) {
            if (!RuleHelper.checkPhoneByVerifyCode(mPhoneInput)) {
                String phone = mPhoneInput.getText().toString();
                // The code button is replaced by the loading view until sendVerifyCodeCallBack
                // swaps them back, whatever the outcome.
                mCodeLoading.setVisibility(View.VISIBLE);
                mCodeButton.setVisibility(View.GONE);
                mPresenter.checkPhone(phone);
            }
        }
    }

    /**
     * FindPasswordView的方法
     * @param success
     */
    @Override
    public void sendVerifyCodeCallBack(boolean success) {
        // The countdown starts only on success, but the loading view and the code button are
        // restored in both cases.
        if (success && mCountDownTimer != null) {
            mCountDownTimer.start();
        }

        mCodeLoading.setVisibility(View.GONE);
        mCodeButton.setVisibility(View.VISIBLE);
    }

    @Override
    public void checkVerifyCodeCallBack(String serviceToken) {
        // Only a non-empty token opens ModifyPassword; on null or empty the next button is still
        // enabled again so the user can retry.
        if (!TextUtils.isEmpty(serviceToken)) {
            ModifyPassword.show(mActivity, serviceToken);
        }

        mNextButton.setEnabled(true);
    }
}
