/*
 * Provides a form for changing the password by entering the original password plus a new one typed
 * twice, used when the account has no mobile number. Every keystroke reruns updateInputStatus,
 * which stores a message on the post button's tag and sets its checked state. A tap submits
 * through OnlyPasswordPresenter only when RuleHelper.checkPostStatus returns false for the button.
 * A successful change swaps the form for a success panel, whose button returns to the personal
 * page through the container.
 */
package com.teltario.sdk.view.main.personal.modifypassword.password;

import android.app.Fragment;
import android.os.Bundle;
import android.support.annotation.NonNull;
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
import com.teltario.sdk.view.main.MainFragmentHelper;
import com.teltario.sdk.view.main.personal.modifypassword.ModifyPasswordContainerFragment;

public class OnlyPasswordFragment extends MvpFragment<OnlyPasswordPresenter> implements OnlyPasswordPresenter.PasswordOnlyView {


    private TextView mAccountHint;
    private EditText mPasswordInput;
    private EditText mPasswordConfirmInput;
    private CheckedTextView mPostButton;
    private View mSuccessContainer;
    private View mSuccessButton;
    private View mContentContainer;
    private EditText mOriginalPasswordInput;

    @Override
    protected OnlyPasswordPresenter initPresenter() {
        return new OnlyPasswordPresenter(this);
    }

    @NonNull
    @Override
    protected View provideContentView(LayoutInflater inflater) {
        int layoutRes = ResUtils.getLayout(inflater.getContext(), "teltario_fragment_modify_password_only_password");
        return inflater.inflate(layoutRes, null, false);
    }

    @Override
    protected void initView(@NonNull View view) {
        super.initView(view);
        mContentContainer = view.findViewById(ResUtils.getId(view.getContext(), "teltario_only_password_content_container"));
        mAccountHint = view.findViewById(ResUtils.getId(view.getContext(), "teltario_only_password_account_hint"));
        mOriginalPasswordInput  = view.findViewById(ResUtils.getId(view.getContext(), "teltario_only_password_original_password_input"));
        mPasswordInput = view.findViewById(ResUtils.getId(view.getContext(), "teltario_only_password_password_input"));
        mPasswordConfirmInput = view.findViewById(ResUtils.getId(view.getContext(), "teltario_only_password_password_confirm_input"));
        mPostButton = view.findViewById(ResUtils.getId(view.getContext(), "teltario_only_password_post_button"));
        mSuccessContainer = view.findViewById(ResUtils.getId(view.getContext(), "teltario_only_password_success_container"));
        mSuccessButton = view.findViewById(ResUtils.getId(view.getContext(), "teltario_only_password_success_button"));

        // Arguments come from ModifyPasswordContainerFragment.userInfoCallBack; an empty user name
        // leaves the layout's own account hint text unchanged.
        Bundle bundle = getArguments();
        if (bundle != null) {
            String userName = bundle.getString(ModifyPasswordContainerFragment.USER_NAME_KEY);
            if (!TextUtils.isEmpty(userName)) {
                mAccountHint.setText("当前账号："+userName);
            }
            boolean showPasswordHint = bundle.getBoolean(ModifyPasswordContainerFragment.SHOW_PASSWORD_HINT_KEY, false);
            // The hint panel is only ever made visible here and is never hidden again by this
            // class.
            if (showPasswordHint) {
                View passwordHintPage = view.findViewById(ResUtils.getId(view.getContext(), "teltario_only_password_page_input_password_hint"));
                passwordHintPage.setVisibility(View.VISIBLE);
            }
        }

        // getParentFragment returns null when this fragment is not nested; the instanceof check
        // then fails and these listeners are skipped.
        Fragment parentFragment = getParentFragment();
        if (parentFragment instanceof View.OnFocusChangeListener) {
            mPasswordInput.setOnFocusChangeListener((View.OnFocusChangeListener) parentFragment);
            mPasswordConfirmInput.setOnFocusChangeListener((View.OnFocusChangeListener) parentFragment);
            mOriginalPasswordInput.setOnFocusChangeListener((View.OnFocusChangeListener) parentFragment);
        }
        // All three watchers funnel into updateInputStatus, so the button state always reflects
        // the three fields together rather than just the one edited.
        mPasswordInput.addTextChangedListener(new SdkTextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                updateInputStatus();
            }
        });

        mPasswordConfirmInput.addTextChangedListener(new SdkTextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                updateInputStatus();
            }
        });

        mOriginalPasswordInput.addTextChangedListener(new SdkTextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                updateInputStatus();
            }
        });

        mPostButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // RuleHelper.checkPostStatus sees the checked state and tag that updateInputStatus
                // set; the raw field text then goes to the presenter, which builds the request
                // from it.
                if (!RuleHelper.checkPostStatus(mPostButton)) {
                    String oldPassword = mOriginalPasswordInput.getText().toString();
                    String password = mPasswordInput.getText().toString();
                    String passwordConfirm = mPasswordConfirmInput.getText().toString();
                    mPresenter.modifyPassword(oldPassword, password, passwordConfirm);
                }
            }
        });

        mSuccessButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ModifyPasswordContainerFragment.handleModifyPasswordSuccessButton(OnlyPasswordFragment.this);
            }
        });

        // A view keeps a single focus listener, so these calls replace any listener from the
        // parent fragment set above.
        mPasswordInput.setOnFocusChangeListener(MainFragmentHelper.getInstance().getMainDialogFragment());
        mOriginalPasswordInput.setOnFocusChangeListener(MainFragmentHelper.getInstance().getMainDialogFragment());
        mPasswordConfirmInput.setOnFocusChangeListener(MainFragmentHelper.getInstance().getMainDialogFragment());
        // Run once up front so the button starts in the empty-form state: unchecked, with the
        // "请输入原密码" tag.
        updateInputStatus();
    }

    /**
     * Checks run in order and the first failing one wins. Example: original "abc" with new and
     * confirm "12345" passes the emptiness checks, then fails on length with tag "密码长度至少6位" and
     * checked true. New "123456" with confirm "123457" gives "两次输入密码不一致", and matching passwords
     * of six or more characters clear the tag. Only empty fields leave the button unchecked.
     */
    private void updateInputStatus(){
        String oldPassword = mOriginalPasswordInput.getText().toString();
        String password = mPasswordInput.getText().toString();
        String passwordConfirm = mPasswordConfirmInput.getText().toString();

        // The original password is only checked for being non-empty; its length is not checked.
        if (TextUtils.isEmpty(oldPassword)) {
            mPostButton.setTag("请输入原密码");
            mPostButton.setChecked(false);
        }else
        if (TextUtils.isEmpty(password)
                || TextUtils.isEmpty(passwordConfirm)) {
            mPostButton.setTag("请输入新密码");
            mPostButton.setChecked(false);
        } else if (password.length() < 6
                || passwordConfirm.length() < 6) {
            mPostButton.setTag("密码长度至少6位");
            mPostButton.setChecked(true);
        } else if (!password.equals(passwordConfirm)) {
            mPostButton.setTag("两次输入密码不一致");
            mPostButton.setChecked(true);
        } else {
            mPostButton.setTag(null);
            mPostButton.setChecked(true);
        }
    }

    private void showSuccessContainer() {
        mContentContainer.setVisibility(View.GONE);
        mSuccessContainer.setVisibility(View.VISIBLE);
    }

    @Override
    public void modifyPasswordCallBack(boolean isSuccess) {
        // A failure leaves the form showing, since the presenter reports the error to the user
        // separately.
        if (isSuccess) {
            showSuccessContainer();
        }
    }
}
