/*
 * Shows a form for entering a new password twice, sends it through OnlyPhonePresenter, and
 * replaces the form with a success panel when the presenter reports success. initView binds every
 * view by resource name, applies the optional arguments and attaches the listeners, then sets the
 * submit button's first state. After that, each edit of either password field recomputes the
 * button's state through RuleHelper. The presenter is built in initPresenter and answers through
 * modifyPasswordCallBack. The success button hands control to ModifyPasswordContainerFragment.
 */
package com.teltario.sdk.view.main.personal.modifypassword.phone;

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
import com.teltario.sdk.view.main.personal.modifypassword.ModifyPasswordContainerFragment;

public class OnlyPhoneFragment extends MvpFragment<OnlyPhonePresenter> implements
        OnlyPhonePresenter.PhoneOnlyView {

    /**
     * Wraps the form; it is hidden once the change succeeds, and mSuccessContainer is shown in its
     * place.
     */
    private View mContentContainer;
    private TextView mAccountHint;
    private EditText mPasswordInput;
    private EditText mPasswordConfirmInput;
    /**
     * RuleHelper sets this button's state from the two inputs, and the click handler checks that
     * state before sending.
     */
    private CheckedTextView mPostButton;

    private View mSuccessContainer;
    private View mSuccessButton;

    @Override
    protected OnlyPhonePresenter initPresenter() {
        return new OnlyPhonePresenter(this);
    }

    @NonNull
    @Override
    protected View provideContentView(LayoutInflater mInflater) {
        // The layout is found by its name through ResUtils, so renaming the layout resource breaks
        // this lookup.
        final int layoutId = ResUtils.getLayout(mInflater.getContext(),
                "teltario_fragment_modify_password_only_phone");
        // Inflated with no parent and not attached, leaving attachment to the caller.
        return mInflater.inflate(layoutId, null, false);
    }

    @Override
    protected void initView(@NonNull View rootView) {
        super.initView(rootView);
        mContentContainer = rootView.findViewById(ResUtils.getId(rootView.getContext(),
                "teltario_only_phone_content_container"));

        mAccountHint = rootView.findViewById(ResUtils.getId(rootView.getContext(),
                "teltario_only_phone_account_hint"));

        mPasswordInput = rootView.findViewById(ResUtils.getId(rootView.getContext(),
                "teltario_only_phone_password_input"));
        mPasswordConfirmInput = rootView.findViewById(ResUtils.getId(rootView.getContext(),
                "teltario_only_phone_password_confirm_input"));
        mPostButton = rootView.findViewById(ResUtils.getId(rootView.getContext(),
                "teltario_only_phone_post_button"));
        mSuccessContainer = rootView.findViewById(ResUtils.getId(rootView.getContext(),
                "teltario_only_phone_success_container"));
        mSuccessButton = rootView.findViewById(ResUtils.getId(rootView.getContext(),
                "teltario_only_phone_success_button"));

        // Arguments are optional; without them, the account hint and the password hint keep what
        // the layout gives them.
        Bundle arguments = getArguments();
        if (arguments != null) {
            // A missing or empty name leaves the hint alone; otherwise it reads as the label plus
            // the name, e.g. "当前账号：user01".
            String userName = arguments.getString("USER_NAME_KEY");
            if (!TextUtils.isEmpty(userName)) {
                mAccountHint.setText("当前账号：" + userName);
            }
            // Defaults to false when the key is absent, so the hint view is only ever made visible
            // here, never hidden.
            boolean showPasswordHint = arguments.getBoolean("SHOW_PASSWORD_HINT", false);
            if (showPasswordHint) {
                View hintView = rootView.findViewById(ResUtils.getId(rootView.getContext(),
                        "teltario_only_phone_input_password_hint"));
                hintView.setVisibility(View.VISIBLE);
            }
        }

        // Focus changes of both fields go to the parent only when it implements
        // OnFocusChangeListener; otherwise no focus listener is set.
        Fragment parentFragment = getParentFragment();
        if (parentFragment instanceof View.OnFocusChangeListener) {
            mPasswordInput.setOnFocusChangeListener((View.OnFocusChangeListener) parentFragment);
            mPasswordConfirmInput.setOnFocusChangeListener((View.OnFocusChangeListener) parentFragment);
        }
        // Both watchers run the same rule, so the button state follows the current pair of values
        // whichever field changed.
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
        mPostButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // When RuleHelper.checkPostStatus reports true for the button, the click ends here
                // and nothing is sent.
                if (RuleHelper.checkPostStatus(mPostButton)) {
                    return;
                }
                // Both raw texts go to the presenter, which answers later through
                // modifyPasswordCallBack.
                mPresenter.modifyPassword(mPasswordInput.getText().toString(),
                        mPasswordConfirmInput.getText().toString());
            }
        });
        mSuccessButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // What follows success is decided by the container's static handler, which is
                // given this fragment.
                ModifyPasswordContainerFragment.handleModifyPasswordSuccessButton(OnlyPhoneFragment.this);
            }
        });

        // Run once after the watchers are attached, so the button matches the fields' initial
        // contents before any text change fires.
        RuleHelper.updatePostButtonStatusByPasswordAndConfirm(mPasswordInput, mPasswordConfirmInput, mPostButton);
    }

    /**
     * Nothing in this class shows the form again after this.
     */
    private void showSuccessContainer() {
        mContentContainer.setVisibility(View.GONE);
        mSuccessContainer.setVisibility(View.VISIBLE);
    }

    @Override
    public void modifyPasswordCallBack(boolean result) {
        // A false result changes nothing here: the form stays up for another try, and the
        // presenter reports the error itself.
        if (result) {
            showSuccessContainer();
        }
    }
}
