/*
 * Runs a phone-binding flow across three panels, of which only one is visible at a time: modify
 * (shows the masked current number), bind (phone and code inputs) and success. The presenter is
 * built from the UserInfo argument and answers through the BindPhoneView callbacks.
 * userInfoFieldsCallback opens the modify panel when a mobile is already set and the bind panel
 * otherwise. In the bind panel, both the code button and the submit button route to one of three
 * presenter paths: verify the current phone, set a new phone in place of an existing one, or bind
 * a first phone. A 60-second CountDownTimer throttles resends after each successful code send. It
 * is created in onCreate and canceled in onDestroyView.
 */
package com.teltario.sdk.view.main.personal.bindphone;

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
import com.teltario.sdk.common.helper.TextHelper;
import com.teltario.sdk.common.utils.ResUtils;
import com.teltario.sdk.common.utils.RuntimeUtils;
import com.teltario.sdk.common.utils.SdkTextWatcher;
import com.teltario.sdk.data.UserInfo;
import com.teltario.sdk.mvp.MvpFragment;
import com.teltario.sdk.view.main.MainFragmentHelper;
import com.teltario.sdk.view.main.personal.PersonalFragment;

public class BindPhoneFragment extends MvpFragment<BindPhonePresenter>
        implements BindPhonePresenter.BindPhoneView, View.OnClickListener {

    private View mModifyContainer;
    private View mModifyButton;
    private TextView mModifyHint;

    private View mBindContainer;
    private CheckedTextView mBindButton;
    private EditText mBindPhoneInput;
    private EditText mBindCodeInput;

    private View mSuccessContainer;
    private View mSuccessButton;
    private TextView mSuccessHint;

    private TextView mCodeButton;
    private View mCodeLoading;

    private View mLoadingView;
    private View mErrorView;

    private CountDownTimer mCountDownTimer;
    /**
     * The timer runs for 60000 ms and ticks every 1000 ms, so the code button counts down about 60
     * one-second steps.
     */
    private final int COUNT_DOWN_IN_MILLS = 60 * 1000;

    @Override
    @NonNull
    protected View provideContentView(@NonNull LayoutInflater inflater) {
        int layoutId = ResUtils.getLayout(inflater.getContext(), "teltario_fragment_bind_phone");
        return inflater.inflate(layoutId, null, false);
    }

    @Override
    protected BindPhonePresenter initPresenter() {
        UserInfo userInfo = null;
        Bundle bundle = getArguments();
        if (bundle != null) {
            userInfo = bundle.getParcelable(UserInfo.class.getName());
        }
        return new BindPhonePresenter(this, userInfo);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The timer is created per fragment instance, not per view, so it can tick before initView
        // or after the view is gone. That is why both callbacks check mCodeButton for null.
        mCountDownTimer = new CountDownTimer(COUNT_DOWN_IN_MILLS, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                if (mCodeButton != null) {
                    // The milliseconds are floored to whole seconds. For example, 45300 ms gives
                    // 45.3, which is floored to 45 and shown as the remaining-seconds label.
                    mCodeButton.setText("剩余" + (int) Math.floor((float) millisUntilFinished / 1000) + "s");
                    // The button is disabled and greyed for the whole countdown, and onFinish
                    // re-enables it with resend text.
                    mCodeButton.setEnabled(false);
                    mCodeButton.setTextColor(mCodeButton.getResources().getColor(ResUtils.getColor(mCodeButton.getContext(), "teltario_color_919499")));
                }
            }

            @Override
            public void onFinish() {
                if (mCodeButton != null) {
                    mCodeButton.setText("重新发送");
                    mCodeButton.setEnabled(true);
                    mCodeButton.setTextColor(mCodeButton.getResources().getColor(ResUtils.getColor(mCodeButton.getContext(), "teltario_color_219BFD")));
                }
            }
        };
    }

    @Override
    protected void initView(@NonNull View view) {
        super.initView(view);
        setToolbarTitle("绑定手机");
        mModifyContainer = view.findViewById(ResUtils.getId(view.getContext(), "teltario_bind_phone_modify_container"));
        mModifyButton = view.findViewById(ResUtils.getId(view.getContext(), "teltario_bind_phone_modify_button"));
        mModifyHint = view.findViewById(ResUtils.getId(view.getContext(), "teltario_bind_phone_modify_hint"));
        mBindContainer = view.findViewById(ResUtils.getId(view.getContext(), "teltario_bind_phone_bind_container"));
        mBindButton = view.findViewById(ResUtils.getId(view.getContext(), "teltario_bind_phone_bind_button"));
        mBindPhoneInput = view.findViewById(ResUtils.getId(view.getContext(), "teltario_bind_phone_number_input"));
        mBindCodeInput = view.findViewById(ResUtils.getId(view.getContext(), "teltario_bind_phone_code_input"));
        mSuccessContainer = view.findViewById(ResUtils.getId(view.getContext(), "teltario_bind_phone_success_container"));
        mSuccessButton = view.findViewById(ResUtils.getId(view.getContext(), "teltario_bind_phone_success_button"));
        mSuccessHint = view.findViewById(ResUtils.getId(view.getContext(), "teltario_bind_phone_success_hint"));
        mCodeButton = view.findViewById(ResUtils.getId(view.getContext(), "teltario_bind_phone_code_button"));
        mCodeLoading = view.findViewById(ResUtils.getId(view.getContext(), "teltario_bind_phone_code_loading"));

        mLoadingView = view.findViewById(ResUtils.getId(view.getContext(), "teltario_loading"));
        mErrorView = view.findViewById(ResUtils.getId(view.getContext(), "teltario_piece_error"));

        mModifyButton.setOnClickListener(this);
        mSuccessButton.setOnClickListener(this);

        // When the parent fragment implements the listener, it receives focus changes from both
        // inputs. Otherwise no focus listener is set.
        Fragment fragment = getParentFragment();
        if (fragment instanceof View.OnFocusChangeListener) {
            mBindPhoneInput.setOnFocusChangeListener((View.OnFocusChangeListener) fragment);
            mBindCodeInput.setOnFocusChangeListener((View.OnFocusChangeListener) fragment);
        }

        // Both watchers run the same rule, so the submit button's checked state is recomputed
        // after any edit to either field. The presenter's cached service token also goes into the
        // rule.
        mBindPhoneInput.addTextChangedListener(new SdkTextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                RuleHelper.updatePostButtonStatusByPhoneAndCode(mPresenter.cacheServiceToken,
                        mBindPhoneInput, mBindCodeInput, mBindButton);
            }
        });

        mBindCodeInput.addTextChangedListener(new SdkTextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                RuleHelper.updatePostButtonStatusByPhoneAndCode(mPresenter.cacheServiceToken,
                        mBindPhoneInput, mBindCodeInput, mBindButton);
            }
        });
    }

    private void showModifyContainer(String bindPhone) {
        mModifyContainer.setVisibility(View.VISIBLE);
        mBindContainer.setVisibility(View.GONE);
        mSuccessContainer.setVisibility(View.GONE);
        mModifyHint.setText("已绑定手机" + TextHelper.mosaicPhone(bindPhone));
    }

    /**
     * When isModify is true, the user enters the original number for verification. When it is
     * false, the panel either binds a new number or binds a first number, depending on whether the
     * presenter's user info already holds a mobile. Each call replaces both button listeners, so
     * the captured isModify and bindPhone always reflect the latest call.
     */
    private void showBindContainer(boolean isModify) {
        final String bindPhone = mPresenter.getUserInfo().getMobile();
        mModifyContainer.setVisibility(View.GONE);
        mBindContainer.setVisibility(View.VISIBLE);
        mSuccessContainer.setVisibility(View.GONE);

        // The code button is reset to its initial send state and enabled. A countdown still
        // running would overwrite this on its next tick.
        mCodeButton.setTextColor(getResources().getColor(ResUtils.getColor(mCodeButton.getContext(), "teltario_color_219BFD")));
        mCodeButton.setText("发送验证码");
        mCodeButton.setEnabled(true);

        // Clearing both inputs also fires the text watchers, so the submit button's state follows
        // the empty fields.
        mBindCodeInput.setText("");
        mBindPhoneInput.setText("");

        if (isModify) {
            mBindButton.setText("下一步");
            mBindPhoneInput.setHint("请输入原手机号");
        } else {
            mBindButton.setText("确认提交");
            if (!TextUtils.isEmpty(bindPhone)) {
                mBindPhoneInput.setHint("请输入新手机号");
            } else {
                mBindPhoneInput.setHint("请输入手机号");
            }
        }
        mBindPhoneInput.requestFocus();
        mBindButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Unchecked means the input rule did not accept the fields. Any message stored in
                // the button's tag is toasted, and with no tag the tap does nothing.
                if (!mBindButton.isChecked()) {
                    Object object = mBindButton.getTag();
                    if (object != null) RuntimeUtils.getInstance().toast(v.getContext(), object.toString());
                } else {
                    String phone = mBindPhoneInput.getText().toString();
                    String code = mBindCodeInput.getText().toString();
                    // Routing: in modify mode, the code for the current phone is checked.
                    // Otherwise, an existing mobile means the new phone and its code are checked,
                    // and no mobile means a first bind with only the code.
                    if (isModify) {
                        mPresenter.checkVerifyCodeByCurrentPhone(phone, code);
                    } else {
                        if (!TextUtils.isEmpty(bindPhone)) {
                            mPresenter.checkVerifyCodeByNewPhone(phone, code);
                        } else {
                            mPresenter.bindPhone(code);
                        }
                    }
                }
            }
        });
        mCodeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A code is requested only when this check returns false for the entered phone.
                if (!RuleHelper.checkPhoneByVerifyCode(mBindPhoneInput)) {
                    String phone = mBindPhoneInput.getText().toString();

                    // The spinner replaces the button until handleVerifyCodeCallBack restores it,
                    // which blocks repeated taps while a request is pending.
                    mCodeLoading.setVisibility(View.VISIBLE);
                    mCodeButton.setVisibility(View.GONE);

                    if (isModify) {
                        mPresenter.sendVerifyCodeByCurrentPhone(phone);
                    } else {
                        if (!TextUtils.isEmpty(bindPhone)) {
                            mPresenter.sendVerifyCodeByNewPhone(phone);
                        } else {
                            mPresenter.sendBindVerifyCode(phone);
                        }
                    }
                }
            }
        });
    }

    private void showSuccessContainer() {
        // PersonalFragment is sent an event before the success panel is shown.
        MainFragmentHelper.getInstance().sendEventToFragment(PersonalFragment.class);
        mModifyContainer.setVisibility(View.GONE);
        mBindContainer.setVisibility(View.GONE);
        mSuccessContainer.setVisibility(View.VISIBLE);
    }

    @Override
    public void onClick(View v) {
        // The modify button starts the step that verifies the old phone.
        if (v == mModifyButton) {
            showBindContainer(true);
        } else if (v == mSuccessButton) {
            onBackPressed();
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Canceling the timer stops further ticks and the finish callback, since they would
        // otherwise touch the views of a destroyed view hierarchy.
        if (mCountDownTimer != null) mCountDownTimer.cancel();
    }

    @Override
    public void sendVerifyCodeByCurrentPhoneCallBack(boolean flag) {
        handleVerifyCodeCallBack(flag);
    }

    @Override
    public void checkVerifyCodeByCurrentPhoneCallBack(boolean flag) {
        if (flag) {
            // The countdown from the old phone's code is stopped before the panel switches to the
            // new-phone step. Without this, the running timer would keep overwriting the freshly
            // reset code button.
            if (mCountDownTimer != null) mCountDownTimer.cancel();
            showBindContainer(false);
        }
    }

    @Override
    public void sendVerifyCodeByNewPhoneCallBack(boolean flag) {
        handleVerifyCodeCallBack(flag);
    }

    @Override
    public void checkVerifyCodeByNewPhoneCallBack(boolean flag) {
        if (flag) {
            showSuccessContainer();
        }
    }

    @Override
    public void sendVerifyCodeCallBack(boolean flag) {
        handleVerifyCodeCallBack(flag);
    }

    @Override
    public void checkVerifyCodeCallBack(boolean flag) {
        if (flag) {
            showSuccessContainer();
        }
    }

    @Override
    public void userInfoFieldsCallback(UserInfo userInfo) {
        mLoadingView.setVisibility(View.GONE);
        mErrorView.setVisibility(View.GONE);

        final String bindPhone = userInfo.getMobile();
        if (!TextUtils.isEmpty(bindPhone)) {
            showModifyContainer(bindPhone);
            // The success text is chosen now because the success panel is shared by both paths and
            // is shown later.
            mSuccessHint.setText("修改绑定成功");
        } else {
            showBindContainer(false);
            mSuccessHint.setText("绑定手机成功");
        }
        // Called after the panel is set up so the submit button's state matches the current
        // inputs.
        RuleHelper.updatePostButtonStatusByPhoneAndCode(mPresenter.cacheServiceToken,
                mBindPhoneInput, mBindCodeInput, mBindButton);
    }

    /**
     * All three send callbacks share this method. The countdown starts only on success, but the
     * spinner is hidden either way, so after a failure the button is back and usable at once.
     */
    private void handleVerifyCodeCallBack(boolean flag) {
        if (flag && mCountDownTimer != null) {
            mCountDownTimer.start();
        }
        mCodeLoading.setVisibility(View.GONE);
        mCodeButton.setVisibility(View.VISIBLE);
    }

    @Override
    public void showLoadingView() {
        mLoadingView.setVisibility(View.VISIBLE);
        mErrorView.setVisibility(View.GONE);
    }

    @Override
    public void showErrorView() {
        mLoadingView.setVisibility(View.GONE);
        mErrorView.setVisibility(View.VISIBLE);
    }

    @Override
    public void showEmptyView() {

    }

    /**
     * The UserInfo is stored under its class name, the same key that initPresenter reads, so a
     * null argument reaches the presenter as null.
     */
    public static BindPhoneFragment getInstance(UserInfo userInfo) {
        BindPhoneFragment bindPhoneFragment = new BindPhoneFragment();
        Bundle bundle = new Bundle();
        bundle.putParcelable(UserInfo.class.getName(), userInfo);
        bindPhoneFragment.setArguments(bundle);
        return bindPhoneFragment;
    }

}
