/*
 * Shows the real-name form inside the main panel and drives it through a RealNamePresenter. The
 * user info passed in through getInstance's arguments, or fetched by the presenter when none was
 * given, decides whether the form is editable or locked with masked values. Typing in either field
 * recomputes the submit button state. A click runs local checks, disables the button and starts
 * the bind, and the presenter's callbacks then switch between the input, success and failure
 * containers. On success it also sends events to PersonalFragment and MainNavigationFragment.
 */
package com.teltario.sdk.view.main.personal.realname;

import android.app.Fragment;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckedTextView;
import android.widget.EditText;
import android.widget.TextView;

import com.teltario.sdk.common.helper.RealNameSettingHelper;
import com.teltario.sdk.common.helper.RuleHelper;
import com.teltario.sdk.common.helper.TextHelper;
import com.teltario.sdk.common.utils.NetworkUtils;
import com.teltario.sdk.common.utils.ResUtils;
import com.teltario.sdk.common.utils.RuntimeUtils;
import com.teltario.sdk.common.utils.SdkTextWatcher;
import com.teltario.sdk.data.UserInfo;
import com.teltario.sdk.dialog.FragmentDialogGhostHelper;
import com.teltario.sdk.dialog.FragmentGhostDialog;
import com.teltario.sdk.mvp.MvpFragment;
import com.teltario.sdk.view.main.MainFragmentHelper;
import com.teltario.sdk.view.main.MainNavigationFragment;
import com.teltario.sdk.view.main.personal.PersonalFragment;

public class RealNameFragment extends MvpFragment<RealNamePresenter> implements RealNamePresenter.RealNameView {
    private EditText mNameInput;
    private EditText mIdInput;
    private CheckedTextView mPostButton;
    private View mSuccessContainer;
    private View mSuccessButton;
    private View mFailureContainer;
    private View mFailureButton;
    private View mInputContainer;
    private View mLoadingView;
    private View mErrorView;

    @NonNull
    @Override
    protected RealNamePresenter initPresenter() {
        // userInfo stays null when there are no arguments or no entry under UserInfo's class name,
        // and that makes the presenter fetch it.
        UserInfo userInfo = null;
        Bundle mArguments = getArguments();
        if (mArguments != null) {
            userInfo = mArguments.getParcelable(UserInfo.class.getName());
        }
        return new RealNamePresenter(this, userInfo);
    }

    @Override
    @NonNull
    protected View provideContentView(LayoutInflater inflater) {
        // The layout, and every view id below, is looked up by resource name at runtime through
        // ResUtils.
        int layoutId = ResUtils.getLayout(inflater.getContext(), "teltario_fragment_realname");
        return inflater.inflate(layoutId, null, false);
    }

    @Override
    protected void initView(@NonNull View rootView) {
        super.initView(rootView);
        setToolbarTitle("实名认证");

        // 输入部分
        mInputContainer = rootView.findViewById(ResUtils.getId(rootView.getContext(), "teltario_real_name_input_container"));
        mNameInput = rootView.findViewById(ResUtils.getId(rootView.getContext(), "teltario_real_name_name_input"));
        mIdInput = rootView.findViewById(ResUtils.getId(rootView.getContext(), "teltario_real_name_id_input"));
        mPostButton = rootView.findViewById(ResUtils.getId(rootView.getContext(), "teltario_real_name_post_button"));

        // 成功部分
        mSuccessContainer = rootView.findViewById(ResUtils.getId(rootView.getContext(), "teltario_real_name_success_container"));
        mSuccessButton = rootView.findViewById(ResUtils.getId(rootView.getContext(), "teltario_real_name_success_button"));

        // 失败部分
        mFailureContainer = rootView.findViewById(ResUtils.getId(rootView.getContext(), "teltario_real_name_failure_container"));
        mFailureButton = rootView.findViewById(ResUtils.getId(rootView.getContext(), "teltario_real_name_failure_button"));

        // 加载/错误
        mLoadingView = rootView.findViewById(ResUtils.getId(rootView.getContext(), "teltario_loading"));
        mErrorView = rootView.findViewById(ResUtils.getId(rootView.getContext(), "teltario_piece_error"));

        // The top tip keeps its layout text unless the real-name setting supplies non-empty
        // content.
        TextView topTipView = rootView.findViewById(ResUtils.getId(rootView.getContext(), "teltario_real_name_top_tip"));
        String realNameTopContent = RealNameSettingHelper.getInstance().getRealNameSetting().getRealNameTopContent();
        if (!TextUtils.isEmpty(realNameTopContent)) {
            topTipView.setText(realNameTopContent);
        }

        // 设置焦点与文本监听
        Fragment parentFragment = getParentFragment();
        // Focus changes are forwarded to the parent fragment only when it implements
        // OnFocusChangeListener; otherwise no focus listener is set.
        if (parentFragment instanceof View.OnFocusChangeListener) {
            mNameInput.setOnFocusChangeListener((View.OnFocusChangeListener) parentFragment);
            mIdInput.setOnFocusChangeListener((View.OnFocusChangeListener) parentFragment);
        }
        // Both watchers call the same rule with both fields, so the button reflects the pair no
        // matter which field changed.
        mNameInput.addTextChangedListener(new SdkTextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                RuleHelper.updatePostButtonStatusByRealName(mNameInput, mIdInput, mPostButton);
            }
        });
        mIdInput.addTextChangedListener(new SdkTextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                RuleHelper.updatePostButtonStatusByRealName(mNameInput, mIdInput, mPostButton);
            }
        });

        // # 提交按钮
        mPostButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // getUserInfo is null until info is supplied or fetched, for example while the
                // loading view is showing or after the fetch failed.
                UserInfo userInfo = mPresenter.getUserInfo();
                if (userInfo == null) {
                    RuntimeUtils.getInstance().toast(v.getContext(), "userInfo is null");
                    return;
                }

                String idStatus = userInfo.getIdStatus();
                // Already-verified users get no response at all, and pending ones get a toast;
                // neither sends a request.
                if ("success".equals(idStatus)) {
                    return;
                } else if ("processing".equals(idStatus)) {
                    RuntimeUtils.getInstance().toast(v.getContext(), "认证结果会在24小时之内刷新");
                    return;
                }

                // A true result from RuleHelper.checkPostStatus ends the click before the network
                // check.
                if (RuleHelper.checkPostStatus(mPostButton)) {
                    return;
                }

                if (!NetworkUtils.isNetworkConnected(v.getContext())) {
                    RuntimeUtils.getInstance().toast(v.getContext(), "网络错误，请检查后重试");
                    return;
                }
                // From here the button stays unchecked and disabled until
                // postRealNameAndIdCallBack(false) or the limit dialog's dismiss listener restores
                // it; after a success it stays disabled.
                mPostButton.setText("正在提交");
                mPostButton.setChecked(false);
                mPostButton.setEnabled(false);
                mPresenter.postRealNameAndId(mNameInput.getText().toString(), mIdInput.getText().toString(), BaseRealNamePresenter.REAL_NAME_ACTION_USER);
            }
        });
        // 成功按钮的点击
        mSuccessButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        // 失败的按钮点击
        mFailureButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Returns from the failure screen to the form, keeping the typed values and the
                // button that the failure callback re-enabled.
                mInputContainer.setVisibility(View.VISIBLE);
                mFailureContainer.setVisibility(View.GONE);
            }
        });
    }

    @Override
    public void postRealNameAndIdCallBack(boolean success) {
        // The form is hidden in both outcomes, so the success or failure container takes its
        // place.
        mInputContainer.setVisibility(View.GONE);
        // On success PersonalFragment gets its default event, and MainNavigationFragment gets
        // event code 113 with a null payload.
        if (success) {
            mSuccessContainer.setVisibility(View.VISIBLE);
            /** 刷新PersonalFragment信息 **/
            MainFragmentHelper.getInstance().sendEventToFragment(PersonalFragment.class);
            /** 刷新Navigation状态 **/
            MainFragmentHelper.getInstance().sendEventToFragment(MainNavigationFragment.class, 113, null);
        } else {
            // Undoes the disabled, unchecked state set by the submit click so the user can retry
            // from the failure screen.
            mPostButton.setText("确认提交");
            mPostButton.setChecked(true);
            mPostButton.setEnabled(true);
            mFailureContainer.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void showIdCardLimitDialog() {
        // Both dialog strings are resolved by resource name, as the layout ids are.
        String content = getResources().getString(ResUtils.getString(mRootView.getContext(), "teltario_id_card_limit_tip_content"));
        String title = getResources().getString(ResUtils.getString(mRootView.getContext(), "teltario_id_card_limit_tip_title"));
        FragmentGhostDialog dialog = FragmentDialogGhostHelper.showTitleCommonDialog(this, title, content, null, "知道了", null, null);
        // Dismissing clears both fields, and each setText("") fires the text watchers
        // synchronously. The explicit button settings after them run last, so they override
        // whatever the watchers set.
        dialog.setOnDismissListener(new FragmentGhostDialog.OnDismissListener() {
            @Override
            public void onDismiss() {
                mNameInput.setText("");
                mIdInput.setText("");
                mPostButton.setText("确认提交");
                mPostButton.setChecked(true);
                mPostButton.setEnabled(true);
            }
        });
    }

    @Override
    public void userInfoFieldsCallback(UserInfo userInfo) {
        // Reached either directly with the user info from the arguments or after a successful
        // fetch; in both cases loading and error views are hidden and the form is shown.
        mLoadingView.setVisibility(View.GONE);
        mErrorView.setVisibility(View.GONE);
        mInputContainer.setVisibility(View.VISIBLE);

        // A null status becomes an empty string, because switching on a null String throws; an
        // empty string falls to the default branch.
        String idStatus = userInfo.getIdStatus() == null ? "" : userInfo.getIdStatus();
        int successResource = ResUtils.getDrawable(mErrorView.getContext(), "teltario_real_name_success_background");
        switch (idStatus) {
            // Verified and pending users see masked values in disabled fields and a button with
            // the success background. The button's enabled state is left as is, and the click
            // handler returns early for both statuses.
            case "success":
                mNameInput.setText(TextHelper.mosaicRealName(userInfo.getRealName()));
                mIdInput.setText(TextHelper.mosaicIdCard(userInfo.getIdCard()));
                mNameInput.setEnabled(false);
                mIdInput.setEnabled(false);
                mPostButton.setText("已认证");
                mPostButton.setBackgroundResource(successResource);
                break;
            case "processing":
                mNameInput.setText(TextHelper.mosaicRealName(userInfo.getRealName()));
                mIdInput.setText(TextHelper.mosaicIdCard(userInfo.getIdCard()));
                mNameInput.setEnabled(false);
                mIdInput.setEnabled(false);
                mPostButton.setText("认证中");
                mPostButton.setBackgroundResource(successResource);
                break;
            default:
                // Any other status, including an empty one, leaves the fields editable and sets
                // the button from their current contents.
                RuleHelper.updatePostButtonStatusByRealName(mNameInput, mIdInput, mPostButton);
        }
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

    /**
     * The user info is stored as a Parcelable under UserInfo's class name, the same key
     * initPresenter reads. A null value is allowed and leads to a fetch.
     */
    public static RealNameFragment getInstance(UserInfo userInfo) {
        RealNameFragment realNameFragment = new RealNameFragment();
        Bundle bundle = new Bundle();
        bundle.putParcelable(UserInfo.class.getName(), userInfo);
        realNameFragment.setArguments(bundle);
        return realNameFragment;
    }
}
