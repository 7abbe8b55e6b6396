/*
 * Phone-number and SMS-code login screen: it inflates its layout, prefills the first saved phone
 * account, and uses text watchers to keep the login button's tag and background in step with the
 * two inputs. Sending a code goes through PhoneLoginPresenter, which reports back through
 * sendVerifyCodeCallBack to start a 60-second resend countdown. Login is handed to LoginHelper
 * along with the presenter's cached service token. As OnLoginListener, this view restores the
 * button on every outcome and opens sub-user choice on success. The hosting Context is cast to
 * Activity for login and for sub-user choice, so this view must live in an Activity.
 */
package com.teltario.sdk.view.login.phone;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.os.CountDownTimer;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.teltario.sdk.base.ProxyActivity;
import com.teltario.sdk.common.LoginPageType;
import com.teltario.sdk.common.helper.LoginHelper;
import com.teltario.sdk.common.helper.NoticeHelper;
import com.teltario.sdk.common.helper.RealNameSettingHelper;
import com.teltario.sdk.common.helper.RuleHelper;
import com.teltario.sdk.common.utils.PackageUtils;
import com.teltario.sdk.common.utils.ResUtils;
import com.teltario.sdk.common.utils.RuntimeUtils;
import com.teltario.sdk.common.utils.SdkTextWatcher;
import com.teltario.sdk.common.utils.TokenUtils;
import com.teltario.sdk.data.AccountInfo;
import com.teltario.sdk.data.ErrorEntity;
import com.teltario.sdk.data.LoginNoticeInfo;
import com.teltario.sdk.data.SubUser;
import com.teltario.sdk.dialog.DialogHelper;
import com.teltario.sdk.view.WebActivity;
import com.teltario.sdk.view.login.LoginExpandWindow;
import com.teltario.sdk.view.login.auth.LoginAuth;
import com.teltario.sdk.view.login.subuser.SubUserChoice;
import com.teltario.sdk.widget.CheckableImageView;

import java.util.ArrayList;

/**
 * 手机登录界面
 */
public class PhoneLoginView extends FrameLayout implements PhoneLoginPresenter.PhoneLoginView, View.OnClickListener, LoginHelper.OnLoginListener {

    /**
     * Length of the resend lockout in milliseconds; with the 1000 ms tick interval the button
     * counts down from about 60 seconds.
     */
    private final int COUNT_DOWN_IN_MILLS = 60 * 1000;
    /**
     * Created in initPresenter before the layout is inflated; it holds cacheServiceToken, which
     * must be non-empty before the login click goes ahead.
     */
    private PhoneLoginPresenter mPresenter;

    /**
     * Built once per view in initCountDownTimer, started after each successful code request, and
     * cancelled when the view detaches.
     */
    private CountDownTimer mCountDownTimer;
    private EditText mPhoneInput;
    private EditText mCodeInput;
    private View mDeleteView;
    private TextView mCodeButton;
    private View mLoginButton;
    private View mPhoneInputContainer;
    private TextView mProtocolView;
    private CheckableImageView mProtocolCheckbox;
    private View mCodeLoading;
    private TextView mLoginNoticeHint;
    /**
     * Notice shown in mLoginNoticeHint; when NoticeHelper returns null the hint gets no click
     * listener, so onClick never receives it.
     */
    private LoginNoticeInfo mLoginNoticeData;
    private View mSwitchAuthLogin;
    private TextView mLoginTv;
    private View mLoginLoading;
    private ImageView mExpandView;

    public PhoneLoginView(@NonNull Context context) {
        super(context);
        initView();
    }

    public PhoneLoginView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    /**
     * Each tick shows the remaining whole seconds and keeps the code button disabled; onFinish
     * re-enables it with the resend label and the other colour.
     */
    private void initCountDownTimer() {
        mCountDownTimer = new CountDownTimer(COUNT_DOWN_IN_MILLS, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                if (mCodeButton != null) {
                    // Rounds down: with 59400 ms left, 59400 / 1000F is 59.4, floored to 59,
                    // giving "剩余59s".
                    mCodeButton.setText("剩余" + (int) Math.floor(millisUntilFinished / 1000F) + "s");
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

    private void initPresenter() {
        mPresenter = new PhoneLoginPresenter(this);
        // The presenter receives the context here, before onViewPrepared is called at the end of
        // initView.
        mPresenter.onAttachContext(getContext());
    }

    /**
     * The presenter and timer are created before any listener can fire, and every view is looked
     * up by resource name through ResUtils after inflating into this FrameLayout. It ends by
     * computing the initial button state and telling the presenter the view is ready.
     */
    protected void initView() {
        initPresenter();
        initCountDownTimer();
        LayoutInflater inflater = LayoutInflater.from(getContext());
        int layoutId = ResUtils.getLayout(inflater.getContext(), "teltario_login_phone_layout");
        inflater.inflate(layoutId, this);
        mPhoneInputContainer = findViewById(ResUtils.getId(getContext(), "teltario_login_phone_input_container"));
        mPhoneInput = (EditText) findViewById(ResUtils.getId(getContext(), "teltario_login_phone_input"));
        mExpandView = (ImageView) findViewById(ResUtils.getId(getContext(), "teltario_login_phone_expand"));
        mDeleteView = findViewById(ResUtils.getId(getContext(), "teltario_login_phone_delete"));
        mCodeInput = (EditText) findViewById(ResUtils.getId(getContext(), "teltario_login_phone_code_input"));
        mCodeButton = (TextView) findViewById(ResUtils.getId(getContext(), "teltario_login_phone_code_button"));
        mLoginButton = findViewById(ResUtils.getId(getContext(), "teltario_login_phone_login_button"));
        mLoginLoading = findViewById(ResUtils.getId(getContext(), "teltario_login_phone_login_loading"));
        mLoginTv = (TextView) findViewById(ResUtils.getId(getContext(), "teltario_login_phone_login_tv"));
        mProtocolView = (TextView) findViewById(ResUtils.getId(getContext(), "teltario_login_phone_protocol"));
        mCodeLoading = findViewById(ResUtils.getId(getContext(), "teltario_login_phone_code_loading"));
        mLoginNoticeHint = (TextView) findViewById(ResUtils.getId(getContext(), "teltario_login_phone_hint"));
        mSwitchAuthLogin = findViewById(ResUtils.getId(getContext(), "teltario_login_switch_auth_login"));
        mProtocolCheckbox = (CheckableImageView) findViewById(ResUtils.getId(getContext(), "teltario_login_phone_protocol_checkbox"));
        // The initial agreement state comes from the real-name settings; after that, clicks on the
        // checkbox or the protocol text toggle it locally.
        mProtocolCheckbox.setChecked(RealNameSettingHelper.getInstance().getRealNameSetting().isUserAgreement());
        //添加事件监听
        mPhoneInput.setOnFocusChangeListener(new OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // The clear button shows only while the phone field is focused and non-empty.
                mDeleteView.setVisibility(hasFocus && !TextUtils.isEmpty(mPhoneInput.getText()) ? VISIBLE : GONE);
            }
        });
        mPhoneInput.addTextChangedListener(new SdkTextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // This ignores focus, so text set in code also shows the clear button and updates
                // the login button; that includes the prefilled phone below, because this watcher
                // is added first.
                mDeleteView.setVisibility(!TextUtils.isEmpty(mPhoneInput.getText()) ? VISIBLE : GONE);
                updatePostButtonStatusByPhoneAndCode(mPhoneInput, mCodeInput, mLoginButton);
            }
        });
        mCodeInput.addTextChangedListener(new SdkTextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                updatePostButtonStatusByPhoneAndCode(mPhoneInput, mCodeInput, mLoginButton);
            }
        });
        // Saved phone accounts: the first entry prefills the input, and the same list backs the
        // expand dropdown, which is hidden when the list is empty.
        final ArrayList<AccountInfo> accountList = TokenUtils.getPhoneAccountList();
        if (!accountList.isEmpty()) {
            AccountInfo accountInfo = accountList.get(0);
            mPhoneInput.setText(accountInfo.getPhone());
        }
        // The quick-login entry is shown only when PackageUtils reports that app-auth login is
        // possible.
        mSwitchAuthLogin.setVisibility(PackageUtils.canAppAuthLogin(getContext()) ? VISIBLE : GONE);
        mExpandView.setVisibility(accountList.isEmpty() ? GONE : VISIBLE);
        mLoginNoticeData = NoticeHelper.getInstance().getNoticeData();
        if (mLoginNoticeData != null) {
            mLoginNoticeHint.setText(mLoginNoticeData.getContent());
            mLoginNoticeHint.setTextColor(getResources().getColor(ResUtils.getColor(getContext(), "teltario_color_219BFD")));
            mLoginNoticeHint.setOnClickListener(this);
        }
        setProtocolView();
        //init event
        mDeleteView.setOnClickListener(this);
        mCodeButton.setOnClickListener(this);
        mLoginButton.setOnClickListener(this);
        mSwitchAuthLogin.setOnClickListener(this);
        mProtocolCheckbox.setOnClickListener(this);
        mProtocolView.setOnClickListener(this);
        mExpandView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The popup receives the account list that was read during initView.
                LoginExpandWindow.showLoginExpandWindow(v.getContext(), mPhoneInputContainer, mPhoneInput, null, mExpandView, mDeleteView, accountList);
            }
        });
        // Needed when no phone was prefilled, because then no watcher has fired and nothing has
        // set the button's tag or background yet.
        updatePostButtonStatusByPhoneAndCode(mPhoneInput, mCodeInput, mLoginButton);
        mPresenter.onViewPrepared();
    }

    /**
     * 更新登录按钮的状态
     *
     * @param phoneInput  手机号输入框
     * @param codeInput   验证码输入框
     * @param postButton  登录按钮
     */
    private void updatePostButtonStatusByPhoneAndCode(EditText phoneInput, EditText codeInput, View postButton) {
        // The checks run in order and stop at the first failure, so the tag holds the first
        // problem found: empty phone, then a phone not matching RuleHelper.PATTERN_PHONE, then
        // empty code. For example, phone "123" with any code gets "手机号格式错误". A null tag with the
        // checked background marks the form as ready. The button stays clickable either way, and
        // the click handler decides through RuleHelper.checkPostStatus.
        String phone = phoneInput.getText().toString();
        String code = codeInput.getText().toString();
        if (TextUtils.isEmpty(phone)) {
            postButton.setTag("请输入手机号");
            postButton.setBackgroundResource(ResUtils.getDrawable(getContext(), "teltario_bind_phone_uncheck_background"));
        } else if (!RuleHelper.PATTERN_PHONE.matcher(phone).matches()) {
            postButton.setTag("手机号格式错误");
            postButton.setBackgroundResource(ResUtils.getDrawable(getContext(), "teltario_bind_phone_uncheck_background"));
        } else if (TextUtils.isEmpty(code)) {
            postButton.setTag("请输入验证码");
            postButton.setBackgroundResource(ResUtils.getDrawable(getContext(), "teltario_bind_phone_uncheck_background"));
        } else {
            postButton.setTag(null);
            postButton.setBackgroundResource(ResUtils.getDrawable(getContext(), "teltario_bind_phone_check_background"));
        }
    }

    /**
     * Builds the agreement sentence with two clickable ranges; their offsets are counted from the
     * end of the text so each falls on one of the two bracketed titles.
     */
    private void setProtocolView() {
        SpannableStringBuilder privacyHintText = new SpannableStringBuilder("我已阅读并同意《用户协议》、《隐私政策》");
        // On the 20-character sentence, length-13 to length-7 is 7 to 13, exactly "《用户协议》";
        // tapping it opens the user agreement page.
        privacyHintText.setSpan(new ClickableSpan() {
            @Override
            public void updateDrawState(@NonNull TextPaint ds) {
                super.updateDrawState(ds);
                ds.setColor(Color.parseColor("#219BFD"));
                ds.setUnderlineText(false);
            }

            @Override
            public void onClick(@NonNull View widget) {
                WebActivity.startUserProtocolActivity(getContext());
            }

        }, privacyHintText.length() - 13, privacyHintText.length() - 7, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        // length-6 to the end is 14 to 20, "《隐私政策》", which opens the privacy page; the "、" at
        // index 13 is not linked.
        privacyHintText.setSpan(new ClickableSpan() {
            @Override
            public void updateDrawState(@NonNull TextPaint ds) {
                super.updateDrawState(ds);
                ds.setColor(Color.parseColor("#219BFD"));
                ds.setUnderlineText(false);
            }

            @Override
            public void onClick(@NonNull View widget) {
                WebActivity.startPrivacyActivity(getContext());
            }
        }, privacyHintText.length() - 6, privacyHintText.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        mProtocolView.setText(privacyHintText);
        // Without a LinkMovementMethod the ClickableSpans would not receive taps.
        mProtocolView.setMovementMethod(new LinkMovementMethod());
    }

    /**
     * One handler for every view registered with this; the expand view has its own listener.
     */
    @Override
    public void onClick(View v) {
        if (v == mDeleteView) {
            //删除
            mPhoneInput.setText("");
        } else if (v == mCodeButton) {
            //发送验证码
            sendVerifyCode();
        } else if (v == mLoginButton) {
            //验证码登录
            if (!RuleHelper.checkPostStatus(mLoginButton)) {
                // Reached only when checkPostStatus returns false; login then also needs the
                // agreement box checked and a non-empty presenter token, and each failed step
                // stops with a toast.
                if (!mProtocolCheckbox.isChecked()) {
                    int stringId = ResUtils.getString(v.getContext(), "teltario_protocol_uncheck_hint");
                    RuntimeUtils.getInstance().toast(v.getContext(), v.getContext().getString(stringId));
                } else {
                    // An empty cacheServiceToken is shown to the user as a code error, and the
                    // button is not switched to the in-progress state.
                    if (TextUtils.isEmpty(mPresenter.cacheServiceToken)) {
                        RuntimeUtils.getInstance().toast(v.getContext(), "验证码错误");
                        return;
                    }
                    // Disables the button before the request so a second tap cannot start another
                    // login; each of the three listener callbacks below re-enables it.
                    updateLoginButtonToLogging();
                    String phone = mPhoneInput.getText().toString();
                    String code = mCodeInput.getText().toString();
                    // The cast requires the hosting context to be an Activity; otherwise it throws
                    // ClassCastException.
                    LoginHelper.getInstance().loginByCode((Activity) getContext(), LoginPageType.PHONE, code, phone, mPresenter.cacheServiceToken, this);
                }
            }
        } else if (v == mLoginNoticeHint) {
            DialogHelper.showLoginNoticeCommonDialog(getContext(), mLoginNoticeData);
        } else if (v == mSwitchAuthLogin) {
            //快速登录
            Context activity = getContext();
            // Quick login opens only inside ProxyActivity; in any other host the tap does nothing.
            if (activity instanceof ProxyActivity) {
                LoginAuth.show((Activity) activity);
            }
        } else if (v == mProtocolCheckbox || v == mProtocolView) {
            // Tapping either the icon or the protocol text flips the agreement box.
            mProtocolCheckbox.setChecked(!mProtocolCheckbox.isChecked());
        }
    }

    /**
     * Shows the in-progress label and spinner; only resetLoginButton undoes this.
     */
    private void updateLoginButtonToLogging() {
        mLoginTv.setText("登录中...");
        mLoginButton.setEnabled(false);
        mLoginLoading.setVisibility(VISIBLE);
    }

    /**
     * Called from each login callback, so success, failure and cancel all leave the button usable
     * again.
     */
    private void resetLoginButton() {
        mLoginTv.setText("立即登录");
        mLoginButton.setEnabled(true);
        mLoginLoading.setVisibility(GONE);
    }

    private void sendVerifyCode() {
        // A request goes out only when checkPhoneByVerifyCode returns false; the code button is
        // swapped for a spinner until sendVerifyCodeCallBack arrives.
        if (!RuleHelper.checkPhoneByVerifyCode(mPhoneInput)) {
            String phone = mPhoneInput.getText().toString();
            mCodeLoading.setVisibility(VISIBLE);
            mCodeButton.setVisibility(GONE);
            mPresenter.sendVerifyCode(phone);
        }
    }

    /**
     * Only success starts the countdown. On failure the button comes back with its previous label
     * so the user can retry at once. Both cases undo the spinner swap.
     */
    @Override
    public void sendVerifyCodeCallBack(boolean success) {
        if (success) {
            if (mCountDownTimer != null) {
                // CountDownTimer.start restarts from the full duration, even if a countdown is
                // already running.
                mCountDownTimer.start();
            }
        }
        mCodeLoading.setVisibility(GONE);
        mCodeButton.setVisibility(VISIBLE);
    }

    /**
     * Presents SubUserChoice for the returned sub-user; its Activity cast has the same hosting
     * requirement as login.
     */
    @Override
    public void onLoginSuccess(SubUser subUser) {
        resetLoginButton();
        //登录成功
        //显示分身选择界面
        SubUserChoice.show((Activity) getContext(), subUser);
    }

    /**
     * Neither parameter is used here; a failure only restores the button, and this view shows no
     * message for it.
     */
    @Override
    public void onLoginFailure(boolean tokenLogin, ErrorEntity errorEntity) {
        //登录失败
        resetLoginButton();
    }

    @Override
    public void onLoginCancel() {
        resetLoginButton();
    }

    /**
     * Cancelling stops pending ticks, so they no longer touch the button after the view leaves the
     * window.
     */
    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if (mCountDownTimer != null) {
            mCountDownTimer.cancel();
            // Restore the send button so a later attach can request a code again.
            mCountDownTimer.onFinish();
        }
    }

}
