/*
 * Builds the account-and-password login screen by inflating a layout and finding views by resource
 * name, then prefills it from the first saved token account. Text watchers on both inputs rerun
 * updateLoginButtonStatus, which stores a validation message in the login button's tag and swaps
 * its background. A login click starts either a password login or a saved-token login through
 * LoginHelper, with this view as the listener. The password box's tag carries that saved token,
 * and any edit to either box drops it. The listener callbacks take the button out of its busy
 * state, and two token failure codes clear the saved credentials from the form.
 */
package com.teltario.sdk.view.login.password;

import android.app.Activity;
import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;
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
import com.teltario.sdk.common.helper.RuleHelper;
import com.teltario.sdk.common.utils.PackageUtils;
import com.teltario.sdk.common.utils.ResUtils;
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
import com.teltario.sdk.view.password.FindPassword;

import java.util.ArrayList;

/**
 * 账号密码登录
 */
public class PasswordLoginView extends FrameLayout implements View.OnClickListener, LoginHelper.OnLoginListener {

    private View mUsernameInputContainer;
    private EditText mUsernameInput;
    private ImageView mExpandView;
    private View mDeleteView;
    private EditText mPasswordInput;
    private TextView mForgotPassword;
    private View mLoginButton;
    private View mLoginLoading;
    private TextView mLoginTv;
    private TextView mRetrieveAccount;
    private TextView mLoginNoticeHint;
    private LoginNoticeInfo mLoginNoticeData;
    private View mSwitchAuthLogin;

    /**
     * Saved accounts loaded from TokenUtils. The first one drives the prefill, the whole list
     * feeds the expand popup, and the list is reloaded after a rejected token login.
     */
    private ArrayList<AccountInfo> mAccountList;

    public PasswordLoginView(@NonNull Context context) {
        super(context);
        initView();
    }

    public PasswordLoginView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    /**
     * Both constructors call this, so every view is looked up once when the view is built. Layouts
     * and ids are resolved by resource name through ResUtils rather than by generated constants.
     */
    protected void initView() {
        LayoutInflater inflater = LayoutInflater.from(getContext());
        int layoutId = ResUtils.getLayout(inflater.getContext(), "teltario_login_password_layout");
        inflater.inflate(layoutId, this);
        mUsernameInputContainer = findViewById(ResUtils.getId(getContext(), "teltario_login_password_username_input_container"));
        mUsernameInput = (EditText) findViewById(ResUtils.getId(getContext(), "teltario_login_password_username_input"));
        mExpandView = (ImageView) findViewById(ResUtils.getId(getContext(), "teltario_login_password_expand"));
        mDeleteView = findViewById(ResUtils.getId(getContext(), "teltario_login_password_delete"));
        mPasswordInput = (EditText) findViewById(ResUtils.getId(getContext(), "teltario_login_password_password_input"));
        mForgotPassword = (TextView) findViewById(ResUtils.getId(getContext(), "teltario_login_password_forget_password"));
        mLoginButton = findViewById(ResUtils.getId(getContext(), "teltario_login_password_login_button"));
        mLoginLoading = findViewById(ResUtils.getId(getContext(), "teltario_login_password_login_loading"));
        mLoginTv = (TextView) findViewById(ResUtils.getId(getContext(), "teltario_login_password_login_tv"));
        mRetrieveAccount = (TextView) findViewById(ResUtils.getId(getContext(), "teltario_login_retrieve_account"));
        mLoginNoticeHint = (TextView) findViewById(ResUtils.getId(getContext(), "teltario_login_password_hint"));
        mSwitchAuthLogin = findViewById(ResUtils.getId(getContext(), "teltario_login_password_switch_auth_login"));
        mUsernameInput.setOnFocusChangeListener(new OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // The clear button shows only while the username box has focus and is not empty.
                mDeleteView.setVisibility(hasFocus && !TextUtils.isEmpty(mUsernameInput.getText()) ? View.VISIBLE : View.GONE);
            }
        });
        mUsernameInput.addTextChangedListener(new SdkTextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                mDeleteView.setVisibility(!TextUtils.isEmpty(mUsernameInput.getText()) ? View.VISIBLE : View.GONE);
                // Passing true drops any saved token, so typing in either box after prefill turns
                // the next login into a password login.
                updateLoginButtonStatus(true);
            }
        });
        mPasswordInput.addTextChangedListener(new SdkTextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                updateLoginButtonStatus(true);
            }
        });
        //加载token
        mAccountList = TokenUtils.loadDirToken();
        // Only the first saved account prefills the form. Its phone number is shown instead of the
        // account name when the number is non-empty and getMobile() is true.
        if (!mAccountList.isEmpty()) {
            AccountInfo accountInfo = mAccountList.get(0);
            String appendAccount;
            String accountPhone = accountInfo.getPhone();
            if (!TextUtils.isEmpty(accountPhone) && accountInfo.getMobile()) {
                appendAccount = accountPhone;
            } else {
                appendAccount = accountInfo.getAccount();
            }
            mUsernameInput.setText(appendAccount);
            String token = accountInfo.getToken();
            if (!TextUtils.isEmpty(token)) {
                // The text is set before the tag on purpose. setText fires the watcher, which
                // clears any tag, so reversing the order would wipe the token at once. The ten
                // asterisks also pass the six-character password rule, so the button starts out
                // active.
                mPasswordInput.setText("**********");
                mPasswordInput.setTag(token);
            }
        }
        mSwitchAuthLogin.setVisibility(PackageUtils.canAppAuthLogin(getContext()) ? View.VISIBLE : View.GONE);
        // The expand arrow is hidden when there are no saved accounts, since the popup would have
        // nothing to list.
        mExpandView.setVisibility(mAccountList.isEmpty() ? View.GONE : View.VISIBLE);
        mLoginNoticeData = NoticeHelper.getInstance().getNoticeData();
        // Without notice data the hint keeps its layout text and gets no click listener, so the
        // notice branch in onClick cannot run.
        if (mLoginNoticeData != null) {
            mLoginNoticeHint.setText(mLoginNoticeData.getContent());
            mLoginNoticeHint.setTextColor(getResources().getColor(ResUtils.getColor(getContext(), "teltario_color_219BFD")));
            mLoginNoticeHint.setOnClickListener(this);
        }
        mRetrieveAccount.setOnClickListener(this);
        mLoginButton.setOnClickListener(this);
        mForgotPassword.setOnClickListener(this);
        mDeleteView.setOnClickListener(this);
        mSwitchAuthLogin.setOnClickListener(this);
        mExpandView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                LoginExpandWindow.showLoginExpandWindow(v.getContext(),
                        mUsernameInputContainer, mUsernameInput, mPasswordInput, mExpandView, mDeleteView, mAccountList);
            }
        });
        // Passing false sets the button's first state while keeping the token just placed in the
        // tag.
        updateLoginButtonStatus(false);

    }

    /**
     * The checks run in order and the first failure wins, with its message stored as the button
     * tag. A null tag means every check passed. For example, the username abc12 has 5 characters
     * and stops at the length rule whatever the password is.
     */
    private void updateLoginButtonStatus(boolean isContentChange) {
        if (isContentChange) {
            //当token登录时，密码框是登录的token
            // 内容变化的时候，我们就要重置这个值
            Object passwordTag = mPasswordInput.getTag();
            // Clearing the text here re-enters this method through the password watcher. The tag
            // is already null by then, so the recursion ends after one pass.
            if (passwordTag != null) {
                mPasswordInput.setTag(null);
                mPasswordInput.setText("");
            }
        }
        final String username = mUsernameInput.getText().toString();
        final String password = mPasswordInput.getText().toString();
        if (TextUtils.isEmpty(username)) {
            mLoginButton.setTag("请输入手机号或账号");
            mLoginButton.setBackgroundResource(ResUtils.getDrawable(getContext(), "teltario_bind_phone_uncheck_background"));
        } else if (username.length() < 6 || username.length() > 18) {
            mLoginButton.setTag("账号长度在 6-18 位");
            mLoginButton.setBackgroundResource(ResUtils.getDrawable(getContext(), "teltario_bind_phone_uncheck_background"));
        } else if (TextUtils.isEmpty(password)) {
            mLoginButton.setTag("密码不能为空");
            mLoginButton.setBackgroundResource(ResUtils.getDrawable(getContext(), "teltario_bind_phone_uncheck_background"));
        } else if (password.length() < 6) {
            mLoginButton.setTag("密码至少 6 位");
            mLoginButton.setBackgroundResource(ResUtils.getDrawable(getContext(), "teltario_bind_phone_uncheck_background"));
        } else {
            mLoginButton.setTag(null);
            mLoginButton.setBackgroundResource(ResUtils.getDrawable(getContext(), "teltario_bind_phone_check_background"));
        }
    }

    @Override
    public void onClick(View v) {
        if (v == mDeleteView) {
            //清除账号
            mUsernameInput.setText("");
        } else if (v == mForgotPassword) {
            Context context = getContext();
            // Forgot-password opens only when the view is hosted in a ProxyActivity; in any other
            // host the click does nothing.
            if (context instanceof ProxyActivity) {
                FindPassword.show((Activity) context);
            }
        } else if (v == mRetrieveAccount) {
            //找回账号
            WebActivity.startFindAccountActivity(getContext());
        } else if (v == mLoginButton) {
            // The button tag holds the message set by updateLoginButtonStatus. A true result from
            // checkPostStatus ends the click before any request is sent.
            if (RuleHelper.checkPostStatus(mLoginButton)) return;
            // Disabling the button blocks repeat taps until a listener callback calls
            // resetLoginButton.
            updateLoginButtonToLogging();
            String username = mUsernameInput.getText().toString();
            String token = "";
            //读取保存的token
            Object passwordTag = mPasswordInput.getTag();
            if (passwordTag instanceof String) {
                token = (String) passwordTag;
            }
            // A String tag means the form still holds a saved token, and it takes priority over
            // the masked password text. Both calls cast the context, so the view must be hosted in
            // an Activity.
            if (TextUtils.isEmpty(token)) {
                String password = mPasswordInput.getText().toString();
                LoginHelper.getInstance().loginByPassword((Activity) getContext(), LoginPageType.PASSWORD, username, password, this);
            } else {
                LoginHelper.getInstance().loginByToken((Activity) getContext(), LoginPageType.PASSWORD, token, username, this);
            }
        } else if (v == mLoginNoticeHint) {
            DialogHelper.showLoginNoticeCommonDialog(getContext(), mLoginNoticeData);
        } else if (v == mSwitchAuthLogin) {
            Context context = getContext();
            // Switching to app authorization is also limited to a ProxyActivity host.
            if (context instanceof ProxyActivity) {
                LoginAuth.show((Activity) context);
            }
        }
    }

    private void updateLoginButtonToLogging() {
        mLoginTv.setText("登录中...");
        mLoginButton.setEnabled(false);
        mLoginLoading.setVisibility(View.VISIBLE);
    }

    /**
     * Undoes updateLoginButtonToLogging. Each of the three listener callbacks calls it, so the
     * button is enabled again after any result.
     */
    private void resetLoginButton() {
        mLoginTv.setText("立即登录");
        mLoginButton.setEnabled(true);
        mLoginLoading.setVisibility(View.GONE);
    }

    @Override
    public void onLoginSuccess(SubUser subUser) {
        resetLoginButton();
        SubUserChoice.show((Activity) getContext(), subUser);
    }

    @Override
    public void onLoginFailure(boolean isLoginByToken, ErrorEntity errorEntity) {
        int code = errorEntity.getCode();
        // The saved token is dropped from the form and the account list reloaded only when a token
        // login fails with one of these two codes. setText also clears the tag through the watcher
        // before the explicit setTag(null). Any other failure leaves the inputs as they are.
        if (isLoginByToken
                && (code == 4010012
                || code == 4010006)) {
            mPasswordInput.setText("");
            mPasswordInput.setTag(null);
            mPasswordInput.requestFocus();
            mAccountList = TokenUtils.loadDirToken();
        }
        resetLoginButton();
    }

    @Override
    public void onLoginCancel() {
        resetLoginButton();
    }
}
