/*
 * Builds the registration page of the login flow: account and password fields, a switch between
 * manual entry and server-generated one-key credentials, an agreement checkbox and a jump to phone
 * login. It serves as the presenter's view: switching to one-key mode calls registerOneKey, and
 * registerOneKeyCallBack fills in the fields or flags them. Text watchers re-run validation, which
 * stores an error message as the register button's tag or clears it. Pressing register shows a
 * loading state and hands off to LoginHelper. Its success, failure and cancel callbacks each
 * restore the button; success also saves a screenshot and opens the sub-user chooser.
 */
package com.teltario.sdk.view.login.register;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.view.ViewPager;
import android.text.InputType;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.KeyListener;
import android.text.method.LinkMovementMethod;
import android.text.method.NumberKeyListener;
import android.text.method.PasswordTransformationMethod;
import android.text.style.ClickableSpan;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.teltario.sdk.common.LoginPageType;
import com.teltario.sdk.common.helper.LoginHelper;
import com.teltario.sdk.common.helper.RealNameSettingHelper;
import com.teltario.sdk.common.helper.RuleHelper;
import com.teltario.sdk.common.utils.BitmapUtils;
import com.teltario.sdk.common.utils.ResUtils;
import com.teltario.sdk.common.utils.RuntimeUtils;
import com.teltario.sdk.common.utils.SdkTextWatcher;
import com.teltario.sdk.data.ErrorEntity;
import com.teltario.sdk.data.Login;
import com.teltario.sdk.data.SubUser;
import com.teltario.sdk.view.WebActivity;
import com.teltario.sdk.view.login.LoginContainer;
import com.teltario.sdk.view.login.subuser.SubUserChoice;
import com.teltario.sdk.widget.CheckableImageView;

public class RegisterLoginView extends FrameLayout implements RegisterLoginPresenter.RegisterLoginView,
        View.OnClickListener, LoginHelper.OnLoginListener {

    /**
     * Created in initView and attached to this view's context; it holds the one-key Login that is
     * read when registering.
     */
    private RegisterLoginPresenter mPresenter;
    //跳转到手机号登录
    private View mSwitchPhoneLogin;
    //输入的账号
    private EditText mUsernameInput;
    //一键注册账号获取失败提示
    private View mRegisterUsernameFailure;
    //输入的密码
    private EditText mPasswordInput;
    //一键注册密码获取失败提示
    private View mRegisterPasswordFailure;
    //注册并进入游戏按钮
    private View mRegisterButton;
    //注册并进入游戏的提示文字
    private TextView mRegisterTv;
    //正在注册loading
    private View mRegisterLoading;
    //用户协议
    private TextView mProtocolView;
    //协议是否勾选
    private CheckableImageView mProtocolCheckbox;
    //一键注册与手动输入
    private TextView mSwitchRegister;

    //一键注册
    private static final String REGISTER_ONE_KEY_NAME = "一键注册";
    //手动输入
    private static final String REGISTER_MANUAL_NAME = "手动输入";

    public RegisterLoginView(@NonNull Context context) {
        super(context);
        initView();
    }

    public RegisterLoginView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    private void initPresenter() {
        mPresenter = new RegisterLoginPresenter(this);
        mPresenter.onAttachContext(getContext());
    }

    protected void initView() {
        // The presenter is created first, so it is set for onViewPrepared at the end and for any
        // later click.
        initPresenter();

        LayoutInflater inflater = LayoutInflater.from(getContext());
        int id = ResUtils.getLayout(inflater.getContext(), "teltario_login_register_layout");
        // The layout and every view id are looked up by name through ResUtils, so these names must
        // match the packaged resources.
        inflater.inflate(id, this);

        // 跳转到手机号登录页面
        mSwitchPhoneLogin = findViewById(ResUtils.getId(getContext(), "teltario_login_register_switch_phone"));
        mUsernameInput = findViewById(ResUtils.getId(getContext(), "teltario_login_register_username_input"));
        mPasswordInput = findViewById(ResUtils.getId(getContext(), "teltario_login_register_password_input"));
        mRegisterButton = findViewById(ResUtils.getId(getContext(), "teltario_login_register_register_button"));
        mRegisterLoading = findViewById(ResUtils.getId(getContext(), "teltario_login_register_login_loading"));
        mRegisterTv = findViewById(ResUtils.getId(getContext(), "teltario_login_register_login_tv"));
        mSwitchRegister = findViewById(ResUtils.getId(getContext(), "teltario_login_register_switch_register"));
        mRegisterUsernameFailure = findViewById(ResUtils.getId(getContext(), "teltario_login_register_username_failure"));
        mRegisterPasswordFailure = findViewById(ResUtils.getId(getContext(), "teltario_login_register_password_failure"));
        mProtocolView = findViewById(ResUtils.getId(getContext(), "teltario_login_phone_protocol"));
        mProtocolCheckbox = findViewById(ResUtils.getId(getContext(), "teltario_login_phone_protocol_checkbox"));
        //协议默认勾选状态取自实名设置
        boolean userAgreement = RealNameSettingHelper.getInstance().getRealNameSetting().isUserAgreement();
        mProtocolCheckbox.setChecked(userAgreement);

        //账号输入框
        mUsernameInput.addTextChangedListener(new SdkTextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Each change, including text set by registerOneKeyCallBack or cleared on a mode
                // switch, re-runs validation so the button tag stays current.
                updateRegisterButtonStatus();
            }
        });

        //密码输入框
        mPasswordInput.addTextChangedListener(new SdkTextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                updateRegisterButtonStatus();
            }
        });
        // The label shows the mode a click switches to, so starting with REGISTER_ONE_KEY_NAME
        // means manual entry is active; onClick and registerOneKeyCallBack read this text as the
        // mode flag.
        mSwitchRegister.setText(REGISTER_ONE_KEY_NAME);
        mSwitchRegister.setOnClickListener(this);

        mRegisterButton.setOnClickListener(this);
        mProtocolView.setOnClickListener(this);
        mProtocolCheckbox.setOnClickListener(this);
        mSwitchPhoneLogin.setOnClickListener(this);

        setProtocolView();
        setPasswordInputType();
        mPresenter.onViewPrepared();
    }

    //设置密码输入
    private void setPasswordInputType() {
        // 设置为密码输入，显示为小黑点
        mPasswordInput.setInputType(InputType.TYPE_TEXT_VARIATION_PASSWORD);
        // setKeyListener comes last because setInputType installs its own key listener; the
        // character filter in mKeyListener must be the one left in place.
        mPasswordInput.setTransformationMethod(PasswordTransformationMethod.getInstance());
        mPasswordInput.setKeyListener(mKeyListener);
    }

    /**
     * Created by a field initializer, which runs before the constructor body calls initView, so it
     * is already set when setPasswordInputType uses it. Only characters from the string resource
     * are accepted, and that list is read again on each call.
     */
    private final KeyListener mKeyListener = new NumberKeyListener() {
        protected char[] getAcceptedChars() {
            String keys = getResources().getString(ResUtils.getString(getContext(),
                    "teltario_input_number_and_alphabet_digits"));
            return keys.toCharArray();
        }

        @Override
        public int getInputType() {
            // When this listener is installed, the field takes over this plain text input class.
            return InputType.TYPE_CLASS_TEXT;
        }
    };

    // 协议 - 文本内容
    private void setProtocolView() {
        SpannableStringBuilder privacyHintText = new SpannableStringBuilder("我已阅读并同意《用户协议》、《隐私政策》");
        // The text is 20 characters: 7 of lead-in, 《用户协议》 at 7 to 12, the separator 、 at 13, and
        // 《隐私政策》 at 14 to 19. So length-13 to length-7 (7 to 13) and length-6 to length (14 to 20)
        // pick out the two titles; changing the wording means changing these offsets.
        privacyHintText.setSpan(
                new ClickableSpan() {
                    @Override
                    public void updateDrawState(@NonNull TextPaint ds) {
                        super.updateDrawState(ds);
                        // super runs first so the default link styling is applied and then
                        // overridden with a fixed blue and no underline.
                        ds.setColor(Color.parseColor("#219BFD"));
                        ds.setUnderlineText(false);
                    }

                    @Override
                    public void onClick(@NonNull View widget) {
                        WebActivity.startUserProtocolActivity(getContext());
                    }
                },
                privacyHintText.length() - 13, privacyHintText.length() - 7,
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        privacyHintText.setSpan(
                new ClickableSpan() {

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
                },
                privacyHintText.length() - 6, privacyHintText.length(),
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        mProtocolView.setText(privacyHintText);
        // LinkMovementMethod is needed for the ClickableSpans to receive taps.
        mProtocolView.setMovementMethod(new LinkMovementMethod());
    }

    /**
     * 更新"注册并进入游戏"按钮点击状态
     */
    private void updateRegisterButtonStatus() {
        //获取输入框的账号以及密码
        String account = mUsernameInput.getText().toString();
        String password = mPasswordInput.getText().toString();
        // The first failing rule wins, and its message is stored as the button tag; a null tag
        // marks valid input. E.g. account "abc" yields 账号至少6位 whatever the password is.
        if (TextUtils.isEmpty(account)) {
            mRegisterButton.setTag("账号不能为空");
            mRegisterButton.setBackgroundResource(ResUtils.getDrawable(getContext(), "teltario_bind_phone_uncheck_background"));
        } else if (account.length() < 6) {
            mRegisterButton.setTag("账号至少6位");
            mRegisterButton.setBackgroundResource(ResUtils.getDrawable(getContext(), "teltario_bind_phone_uncheck_background"));
        } else if (password.length() < 6) {
            mRegisterButton.setTag("密码至少6位");
            mRegisterButton.setBackgroundResource(ResUtils.getDrawable(getContext(), "teltario_bind_phone_uncheck_background"));
        } else if (TextUtils.isEmpty(password)) {
            mRegisterButton.setTag("密码不能为空");
            mRegisterButton.setBackgroundResource(ResUtils.getDrawable(getContext(), "teltario_bind_phone_uncheck_background"));
        } else {
            mRegisterButton.setTag(null);
            // Only this branch clears the tag and shows the active background.
            mRegisterButton.setBackgroundResource(ResUtils.getDrawable(getContext(), "teltario_bind_phone_check_background"));
        }
    }

    //获取一键注册账号还有密码的回调
    @Override
    public void registerOneKeyCallBack(String username, String password) {
        // Results apply only while one-key mode is still active (label shows
        // REGISTER_MANUAL_NAME); a reply that arrives after the user switched back to manual entry
        // is ignored.
        if (REGISTER_MANUAL_NAME == mSwitchRegister.getText()) {
            if (!TextUtils.isEmpty(username) && !TextUtils.isEmpty(password)) {
                mRegisterUsernameFailure.setVisibility(GONE);
                mRegisterPasswordFailure.setVisibility(GONE);
                // Setting the text fires the watchers, so the generated credentials are validated
                // like typed ones.
                mUsernameInput.setText(username);
                mPasswordInput.setText(password);
            } else {
                // Empty or null values, as sent after a network failure, show both failure hints
                // and leave the fields as they are.
                mRegisterUsernameFailure.setVisibility(VISIBLE);
                mRegisterPasswordFailure.setVisibility(VISIBLE);
            }
        }
    }

    //控制点击事件
    @Override
    public void onClick(View v) {
        String account;
        String password;
        //如果是更换注册的方式
        if(v == mSwitchRegister){
            // The label REGISTER_MANUAL_NAME means one-key mode is active, so this branch returns
            // to manual entry.
            if (REGISTER_MANUAL_NAME == mSwitchRegister.getText()) {
                mSwitchRegister.setText(REGISTER_ONE_KEY_NAME);
                // 切换注册方式，账号密码置空
                mUsernameInput.setText("");
                mPasswordInput.setText("");
                // 切换注册方式，账号密码交互状态启用
                mUsernameInput.setEnabled(true);
                mPasswordInput.setEnabled(true);
                // Restores masking and the character filter that the one-key branch replaced.
                setPasswordInputType();
            } else {
                mSwitchRegister.setText(REGISTER_MANUAL_NAME);
                // The fields are disabled because their contents come from the presenter; setting
                // the transformation to null shows the password unmasked.
                mPresenter.registerOneKey();
                // 当用户使用一键注册，账号密码交互状态禁用
                mUsernameInput.setEnabled(false);
                mPasswordInput.setEnabled(false);
                mPasswordInput.setInputType(InputType.TYPE_CLASS_TEXT);
                mPasswordInput.setTransformationMethod(null);
            }

            // Hints are hidden on every switch; in one-key mode registerOneKeyCallBack shows them
            // again if fetching fails.
            mRegisterUsernameFailure.setVisibility(GONE);
            mRegisterPasswordFailure.setVisibility(GONE);
        }else if(v == mRegisterButton){
            //注册逻辑
            // button tag 不为空，代表账号、密码输入不合规
            if(!RuleHelper.checkPostStatus(mRegisterButton)) {
                // 是否勾选用户协议
                if (!mProtocolCheckbox.isChecked()) {
                    // The agreement is checked before the loading state, so this early return
                    // leaves the button usable.
                    int protocolMsg = ResUtils.getString(v.getContext(), "teltario_protocol_uncheck_hint");
                    RuntimeUtils.getInstance().toast(v.getContext(), v.getContext().getString(protocolMsg));
                    return;
                }
                // From here the button stays disabled and shows loading until resetLoginButton
                // runs, either just below or from a LoginHelper callback.
                updateLoginButtonToLogging();
                Login cache = mPresenter.cacheRegisterOneKey;
                //一键注册模式下需已获取注册信息
                if (REGISTER_MANUAL_NAME == mSwitchRegister.getText() && cache == null) {
                    resetLoginButton();
                    RuntimeUtils.getInstance().toast(getContext(), "一键注册失败");
                    return;
                }

                account = mUsernameInput.getText().toString();
                if (REGISTER_MANUAL_NAME == mSwitchRegister.getText()) {
                    // getContext() must be an Activity for these casts; one-key mode sends the
                    // cached Login, while manual mode sends the typed account and password.
                    LoginHelper.getInstance().registerOneKeyCheck((Activity) getContext(), cache, this);
                } else {
                    password = mPasswordInput.getText().toString();
                    LoginHelper.getInstance().registerManual((Activity) getContext(), account, password, this);
                }
            }
        }else if(v == mProtocolCheckbox || v == mProtocolView){
            // A tap on either the checkbox or the agreement text flips the checked state.
            mProtocolCheckbox.setChecked(mProtocolCheckbox.isChecked() ? false : true);
        }else if(v == mSwitchPhoneLogin){
            Context context = getContext();
            if (context instanceof Activity) {
                Activity activity = (Activity) context;
                // The ViewPager belongs to the host Activity, so it is looked up there; if the
                // context is not an Activity or the pager is absent, the tap does nothing.
                ViewPager viewPager = activity.findViewById(ResUtils.getId(activity, "teltario_login_viewpager"));
                if (viewPager != null) {
                    viewPager.setCurrentItem(LoginContainer.getPagePositionByLoginType(LoginPageType.PHONE));
                }
            }
        }
    }

    /**
     * 设置注册按钮不可点击，并展示注册loading
     */
    private void updateLoginButtonToLogging() {
        // Paired with resetLoginButton, which restores the label, re-enables the button and hides
        // the spinner.
        mRegisterTv.setText("登录中...");
        mRegisterButton.setEnabled(false);
        mRegisterLoading.setVisibility(VISIBLE);
    }

    /**
     * 重置注册按钮
     */
    private void resetLoginButton() {
        mRegisterTv.setText("注册并进入游戏");
        mRegisterButton.setEnabled(true);
        mRegisterLoading.setVisibility(GONE);
    }

    //截图保存进图库
    private void saveScreenshot() {
        Context context = getContext();
        if (context instanceof Activity) {
            Activity activity = (Activity) context;
            // Nothing is saved and no toast is shown unless the host is an Activity that contains
            // this container.
            View contentContainer = activity.findViewById(ResUtils.getId(context, "teltario_login_content_container"));
            if (contentContainer != null) {
                BitmapUtils.screenshot(getContext().getContentResolver(), contentContainer);
                RuntimeUtils.getInstance().toast(getContext(), "截图已保存到手机相册");
            }
        }
    }

    @Override
    public void onLoginSuccess(SubUser subUser) {
        // Every LoginHelper outcome resets the button. Success also saves the screenshot before
        // the sub-user chooser opens, and it needs an Activity context for that call.
        resetLoginButton();
        saveScreenshot();
        SubUserChoice.show((Activity) getContext(), subUser);
    }

    @Override
    public void onLoginFailure(boolean tokenLogin, ErrorEntity errorEntity) {
        resetLoginButton();
    }

    @Override
    public void onLoginCancel() {
        resetLoginButton();
    }
}
