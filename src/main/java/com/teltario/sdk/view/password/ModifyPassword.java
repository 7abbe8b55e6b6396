/*
 * Shows the set-new-password screen after the code check. It holds the service token from step 3
 * and sends it with both password fields through ModifyPasswordPresenter. The submit button's
 * state follows RuleHelper on every edit of either field, and a successful reply moves to
 * ModifyPasswordSuccess. Back, from the toolbar or a ProxyActivity host, returns to
 * LoginContainer.
 */
package com.teltario.sdk.view.password;

import android.app.Activity;
import android.view.View;
import android.widget.CheckedTextView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.teltario.sdk.base.OnGoBackListener;
import com.teltario.sdk.base.ProxyActivity;
import com.teltario.sdk.common.helper.RuleHelper;
import com.teltario.sdk.common.utils.ResUtils;
import com.teltario.sdk.common.utils.SdkTextWatcher;
import com.teltario.sdk.view.login.LoginContainer;

public class ModifyPassword implements OnGoBackListener, ModifyPasswordPresenter.ModifyPasswordView {

    private final Activity mActivity;
    private final ImageView mToolbarBack;
    private final TextView mToolbarTitle;
    private final TextView mPasswordHint;
    private final EditText mPasswordInput;
    private final EditText mConfirmPasswordInput;
    private final CheckedTextView mPostButton;
    private ModifyPasswordPresenter mPresenter;
    /**
     * The step-3 token received by show, sent unchanged with the password request.
     */
    private final String mServiceToken;

    public static void show(Activity activity, String serviceToken) {
        new ModifyPassword(activity, serviceToken);
    }

    private ModifyPassword(final Activity activity, String serviceToken) {
        // Only a ProxyActivity host routes its back action to goBack.
        if (activity instanceof ProxyActivity) {
            ((ProxyActivity) activity).setOnGoBackListener(this);
        }

        mActivity = activity;
        mServiceToken = serviceToken;

        // init mPresenter
        initPresenter();

        mActivity.setContentView(ResUtils.getLayout(mActivity, "teltario_activity_password_modify"));
        mPasswordHint = activity.findViewById(ResUtils.getId(mActivity, "teltario_modify_password_hint"));
        mPasswordInput = activity.findViewById(ResUtils.getId(mActivity, "teltario_modify_password_input"));
        mConfirmPasswordInput = activity.findViewById(ResUtils.getId(mActivity, "teltario_modify_password_confirm_input"));
        mPostButton = activity.findViewById(ResUtils.getId(mActivity, "teltario_modify_password_post_button"));
        mToolbarBack = activity.findViewById(ResUtils.getId(mActivity, "teltario_toolbar_back"));
        mToolbarTitle = activity.findViewById(ResUtils.getId(mActivity, "teltario_toolbar_title"));
        mToolbarTitle.setText("忘记密码");

        // init views events
        mPasswordInput.addTextChangedListener(new SdkTextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                RuleHelper.updatePostButtonStatusByPasswordAndConfirm(mPasswordInput, mConfirmPasswordInput, mPostButton);
            }
        });
        mConfirmPasswordInput.addTextChangedListener(new SdkTextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                RuleHelper.updatePostButtonStatusByPasswordAndConfirm(mPasswordInput, mConfirmPasswordInput, mPostButton);
            }
        });
        mToolbarBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                goBack();
            }
        });
        mPostButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Acts only when checkPostStatus returns false; both fields are sent as typed, the
                // second as password_again.
                if (!RuleHelper.checkPostStatus(mPostButton)) {
                    String password = mPasswordInput.getText().toString();
                    String confirmPassword = mConfirmPasswordInput.getText().toString();
                    mPresenter.modifyPassword(mServiceToken, password, confirmPassword);
                }
            }
        });
    }

    private void initPresenter() {
        // The screen is the presenter's view, and onAttachContext hands it the activity.
        mPresenter = new ModifyPasswordPresenter(this);
        mPresenter.onAttachContext(mActivity);
    }


    /**
     * OnGoBackListener的方法
     */
    @Override
    public void goBack() {
        // LoginContainer is shown on the same activity.
        LoginContainer.show(mActivity);
    }

    /**
     * ModifyPasswordView的方法
     * @param success
     */
    @Override
    public void modifyPasswordCallback(boolean success) {
        // Failure does nothing here, because the presenter has already passed the error to
        // ErrorHelper; the user stays on this screen and can submit again.
        if (success) {
            ModifyPasswordSuccess.show(mActivity);
        }
    }
}
