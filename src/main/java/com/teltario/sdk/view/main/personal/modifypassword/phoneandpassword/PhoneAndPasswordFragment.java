/*
 * Runs a three-step password change. The user first has a verification code sent to a phone
 * number, then submits the phone and code for checking, then enters the new password twice, after
 * which a success panel replaces the form. Each step is a click handled in onClick that calls
 * PhoneAndPasswordPresenter. The presenter answers through the three callback methods, which
 * switch the visible container. A 60-second CountDownTimer is created in onCreate, started after a
 * code is sent and cancelled in onDestroyView; it locks the send-code button while it runs. Text
 * watchers recompute both submit buttons through RuleHelper, and the code step also uses the
 * presenter's cacheServiceToken.
 */
package com.teltario.sdk.view.main.personal.modifypassword.phoneandpassword;

import android.app.Fragment;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckedTextView;
import android.widget.EditText;
import android.widget.TextView;

import com.teltario.sdk.common.helper.RuleHelper;
import com.teltario.sdk.common.utils.ResUtils;
import com.teltario.sdk.common.utils.SdkTextWatcher;
import com.teltario.sdk.mvp.MvpFragment;
import com.teltario.sdk.view.main.personal.modifypassword.ModifyPasswordContainerFragment;

public class PhoneAndPasswordFragment extends MvpFragment<PhoneAndPasswordPresenter>
        implements PhoneAndPasswordPresenter.PhoneAndPasswordView, View.OnClickListener {

    private View mContentContainer;
    private TextView mAccountHint;

    /**
     * Step one panel: phone and code fields, the send-code button with its loading view, and the
     * code submit button.
     */
    private View mCodeContainer;
    private EditText mPhoneInput;
    private EditText mCodeInput;
    private TextView mCodeButton;
    /**
     * Shown instead of mCodeButton while a send request is pending.
     */
    private View mCodeLoading;
    private CheckedTextView mCodePostButton;

    /**
     * Step two panel, shown once the code check succeeds.
     */
    private View mPasswordContainer;
    private EditText mPasswordInput;
    private EditText mPasswordConfirmInput;
    private CheckedTextView mPostButton;

    private View mSuccessContainer;
    private View mSuccessButton;

    /**
     * Created in onCreate, before initView binds mCodeButton, which is why both timer callbacks
     * null-check the button.
     */
    private CountDownTimer mCountDownTimer;
    /**
     * 60 * 1000 = 60000 ms, a 60-second wait ticking every 1000 ms.
     */
    private final int COUNT_DOWN_IN_MILLS = 60 * 1000;

    @Override
    protected PhoneAndPasswordPresenter initPresenter() {
        return new PhoneAndPasswordPresenter(this);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mCountDownTimer = new CountDownTimer(COUNT_DOWN_IN_MILLS, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                if (mCodeButton != null) {
                    // Whole seconds left, rounded down: 59400 ms remaining gives 59.4, floored to
                    // 59, shown as "剩余59s".
                    int seconds = (int) Math.floor(millisUntilFinished / 1000F);
                    mCodeButton.setText("剩余" + seconds + "s");
                    // Disabled on every tick, so no second code can be requested during the
                    // countdown.
                    mCodeButton.setEnabled(false);
                    // The color is looked up by resource name through ResUtils, then resolved with
                    // getResources().getColor.
                    mCodeButton.setTextColor(mCodeButton.getResources().getColor(
                            ResUtils.getColor(mCodeButton.getContext(), "teltario_color_919499")));
                }
            }

            @Override
            public void onFinish() {
                // At the end, the text changes to the resend label and the button is enabled
                // again, so another code can be requested.
                if (mCodeButton != null) {
                    mCodeButton.setText("重新发送");
                    mCodeButton.setEnabled(true);
                    mCodeButton.setTextColor(mCodeButton.getResources().getColor(
                            ResUtils.getColor(mCodeButton.getContext(), "teltario_color_219BFD")));
                }
            }
        };
    }

    @NonNull
    @Override
    protected View provideContentView(LayoutInflater mInflater) {
        // The layout is looked up by name, so this string must match a layout resource.
        final int layoutId = ResUtils.getLayout(mInflater.getContext(),
                "teltario_fragment_modify_password_phone_and_password");
        return mInflater.inflate(layoutId, null, false);
    }

    @Override
    protected void initView(@NonNull View rootView) {
        super.initView(rootView);
        mContentContainer = rootView.findViewById(ResUtils.getId(rootView.getContext(),
                "teltario_phone_and_password_content_container"));

        mAccountHint = rootView.findViewById(ResUtils.getId(rootView.getContext(),
                "teltario_phone_and_password_account_hint"));

        mCodeContainer = rootView.findViewById(ResUtils.getId(rootView.getContext(),
                "teltario_phone_and_password_code_container"));
        mCodePostButton = rootView.findViewById(ResUtils.getId(rootView.getContext(),
                "teltario_phone_and_password_code_post_button"));
        mPhoneInput = rootView.findViewById(ResUtils.getId(rootView.getContext(),
                "teltario_phone_and_password_phone_input"));
        mCodeInput = rootView.findViewById(ResUtils.getId(rootView.getContext(),
                "teltario_phone_and_password_code_input"));
        mCodeButton = rootView.findViewById(ResUtils.getId(rootView.getContext(),
                "teltario_phone_and_password_code_button"));
        mCodeLoading = rootView.findViewById(ResUtils.getId(rootView.getContext(),
                "teltario_phone_and_password_code_loading"));

        mPasswordContainer = rootView.findViewById(ResUtils.getId(rootView.getContext(),
                "teltario_phone_and_password_password_container"));
        mPasswordInput = rootView.findViewById(ResUtils.getId(rootView.getContext(),
                "teltario_phone_and_password_password_input"));
        mPasswordConfirmInput = rootView.findViewById(ResUtils.getId(rootView.getContext(),
                "teltario_phone_and_password_password_confirm_input"));
        mPostButton = rootView.findViewById(ResUtils.getId(rootView.getContext(),
                "teltario_phone_and_password_post_button"));

        mSuccessContainer = rootView.findViewById(ResUtils.getId(rootView.getContext(),
                "teltario_phone_and_password_success_container"));
        mSuccessButton = rootView.findViewById(ResUtils.getId(rootView.getContext(),
                "teltario_phone_and_password_success_button"));

        // Same optional arguments as the phone-only form: a non-empty USER_NAME_KEY fills the
        // account hint, and SHOW_PASSWORD_HINT, false when absent, can reveal the hint view.
        Bundle arguments = getArguments();
        if (arguments != null) {
            String userName = arguments.getString("USER_NAME_KEY");
            if (!TextUtils.isEmpty(userName)) {
                mAccountHint.setText("当前账号：" + userName);
            }
            boolean showPasswordHint = arguments.getBoolean("SHOW_PASSWORD_HINT", false);
            if (showPasswordHint) {
                View hintView = rootView.findViewById(ResUtils.getId(rootView.getContext(),
                        "teltario_phone_and_password_input_password_hint"));
                hintView.setVisibility(View.VISIBLE);
            }
        }

        // All four inputs forward focus changes to the parent only when it implements
        // OnFocusChangeListener.
        Fragment parentFragment = getParentFragment();
        if (parentFragment instanceof View.OnFocusChangeListener) {
            mCodeInput.setOnFocusChangeListener((View.OnFocusChangeListener) parentFragment);
            mPhoneInput.setOnFocusChangeListener((View.OnFocusChangeListener) parentFragment);
            mPasswordInput.setOnFocusChangeListener((View.OnFocusChangeListener) parentFragment);
            mPasswordConfirmInput.setOnFocusChangeListener((View.OnFocusChangeListener) parentFragment);
        }
        mCodeInput.addTextChangedListener(new SdkTextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // The code submit button depends on the presenter's cacheServiceToken as well as
                // both fields, so the current token is read again on every keystroke.
                RuleHelper.updatePostButtonStatusByPhoneAndCode(mPresenter.cacheServiceToken,
                        mPhoneInput, mCodeInput, mCodePostButton);
            }
        });
        mPhoneInput.addTextChangedListener(new SdkTextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                RuleHelper.updatePostButtonStatusByPhoneAndCode(mPresenter.cacheServiceToken,
                        mPhoneInput, mCodeInput, mCodePostButton);
            }
        });
        // The two password watchers run the same rule, so mPostButton follows whichever field
        // changed.
        mPasswordInput.addTextChangedListener(new SdkTextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                RuleHelper.updatePostButtonStatusByPasswordAndConfirm(mPasswordInput, mPasswordConfirmInput, mPostButton);
            }
        });
        mPasswordConfirmInput.addTextChangedListener(new SdkTextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                RuleHelper.updatePostButtonStatusByPasswordAndConfirm(mPasswordInput, mPasswordConfirmInput, mPostButton);
            }
        });
        // All four buttons share this fragment's onClick, which tells them apart by identity.
        mCodeButton.setOnClickListener(this);
        mCodePostButton.setOnClickListener(this);
        mPostButton.setOnClickListener(this);
        mSuccessButton.setOnClickListener(this);

        // Start at step one, then set both submit buttons to match the fields before any typing.
        showVerifyCodeContainer();
        RuleHelper.updatePostButtonStatusByPhoneAndCode(mPresenter.cacheServiceToken,
                mPhoneInput, mCodeInput, mCodePostButton);
        RuleHelper.updatePostButtonStatusByPasswordAndConfirm(mPasswordInput, mPasswordConfirmInput, mPostButton);
    }

    /**
     * Also resets the send-code button's text and enables it, overriding any countdown text.
     */
    private void showVerifyCodeContainer() {
        mContentContainer.setVisibility(View.VISIBLE);
        mCodeContainer.setVisibility(View.VISIBLE);
        mPasswordContainer.setVisibility(View.GONE);
        mSuccessContainer.setVisibility(View.GONE);

        mCodeButton.setText("发送验证码");
        mCodeButton.setEnabled(true);
    }

    private void showPasswordContainer() {
        mContentContainer.setVisibility(View.VISIBLE);
        mCodeContainer.setVisibility(View.GONE);
        mPasswordContainer.setVisibility(View.VISIBLE);
        mSuccessContainer.setVisibility(View.GONE);

        // Moves focus into the new-password field so the user can go on typing there.
        mPasswordInput.requestFocus();
    }

    /**
     * Only the outer content container is hidden; the step containers inside keep their visibility
     * but can't be seen.
     */
    private void showSuccessContainer() {
        mContentContainer.setVisibility(View.GONE);
        mSuccessContainer.setVisibility(View.VISIBLE);
    }

    @Override
    public void sendVerifyCodeByCallBack(boolean result) {
        if (result) {
            if (mCountDownTimer != null) {
                mCountDownTimer.start();
            }
        }
        // Runs in both cases: the loading view goes and the send-code button returns.
        mCodeLoading.setVisibility(View.GONE);
        mCodeButton.setVisibility(View.VISIBLE);
        // Focus moves to the code field whether or not the send succeeded.
        mCodeInput.requestFocus();
    }

    @Override
    public void checkVerifyCodeByCallBack(boolean result) {
        // A failed check leaves the user on the code step.
        if (result) {
            showPasswordContainer();
        }
    }

    @Override
    public void modifyPasswordCallBack(boolean result) {
        // A failed change leaves the password step showing for another try.
        if (result) {
            showSuccessContainer();
        }
    }

    @Override
    public void onClick(View v) {
        if (v == mCodeButton) {
            // When RuleHelper.checkPhoneByVerifyCode reports true, nothing is sent.
            if (RuleHelper.checkPhoneByVerifyCode(mPhoneInput)) {
                return;
            }
            String phone = mPhoneInput.getText().toString();
            // The button is replaced by the loading view until sendVerifyCodeByCallBack restores
            // it, so it can't be tapped again while a request is pending.
            mCodeLoading.setVisibility(View.VISIBLE);
            mCodeButton.setVisibility(View.GONE);
            mPresenter.sendVerifyCode(phone);
        } else if (v == mPostButton) {
            // A true result from RuleHelper.checkPostStatus stops the submit here.
            if (RuleHelper.checkPostStatus(mPostButton)) {
                return;
            }
            String newPassword = mPasswordInput.getText().toString();
            String newPasswordAgain = mPasswordConfirmInput.getText().toString();
            mPresenter.modifyPassword(newPassword, newPasswordAgain);
        } else if (v == mCodePostButton) {
            if (RuleHelper.checkPostStatus(mCodePostButton)) {
                return;
            }
            String phone = mPhoneInput.getText().toString();
            String code = mCodeInput.getText().toString();
            // Phone and code are sent together; a successful answer through
            // checkVerifyCodeByCallBack opens the password step.
            mPresenter.checkVerifyCode(phone, code);
        } else if (v == mSuccessButton) {
            // The container's static handler decides what follows success, given this fragment.
            ModifyPasswordContainerFragment.handleModifyPasswordSuccessButton(PhoneAndPasswordFragment.this);
        }
    }

    @Override
    public void onDestroyView() {
        // Cancelled before the view is torn down, so ticks stop updating a button that is no
        // longer shown. The timer object stays in its field and is not rebuilt until onCreate runs
        // again.
        if (mCountDownTimer != null) {
            mCountDownTimer.cancel();
        }
        super.onDestroyView();
    }
}
