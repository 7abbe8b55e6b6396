/*
 * Hosts the password-change flow. It reads an optional UserInfo and a hint flag from its
 * arguments, asks ModifyPasswordContainerPresenter to load data, and toggles the loading and error
 * views while the presenter works. When userInfoCallBack arrives, it picks one of three child
 * fragments based on whether the account has a mobile number and a password. It passes that child
 * the user name, mobile and hint flag, then swaps it into the inner container. Back presses go
 * first to whichever ToolBarFragment sits in that container, and the static helpers build
 * instances and route the success button back to the personal page.
 */
package com.teltario.sdk.view.main.personal.modifypassword;

import android.app.Fragment;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;

import com.teltario.sdk.base.BaseFragment;
import com.teltario.sdk.base.ToolBarFragment;
import com.teltario.sdk.common.utils.ResUtils;
import com.teltario.sdk.data.UserInfo;
import com.teltario.sdk.mvp.MvpFragment;
import com.teltario.sdk.view.main.MainFragmentHelper;
import com.teltario.sdk.view.main.MainNavigationFragment;
import com.teltario.sdk.view.main.personal.PersonalFragment;
import com.teltario.sdk.view.main.personal.modifypassword.password.OnlyPasswordFragment;
import com.teltario.sdk.view.main.personal.modifypassword.phone.OnlyPhoneFragment;
import com.teltario.sdk.view.main.personal.modifypassword.phoneandpassword.PhoneAndPasswordFragment;

import java.util.List;

public class ModifyPasswordContainerFragment extends MvpFragment<ModifyPasswordContainerPresenter> implements ModifyPasswordContainerPresenter.ModifyPasswordContainerView {

    /**
     * Public so the child fragments can read the arguments this class builds in userInfoCallBack;
     * SHOW_PASSWORD_HINT_KEY is also the key for this fragment's own arguments.
     */
    public static final String USER_NAME_KEY = "USER_NAME_KEY";
    public static final String SHOW_PASSWORD_HINT_KEY = "SHOW_PASSWORD_HINT";
    private static final String PHONE_NUMBER_KEY = "PHONE_NUMBER_KEY";

    private View mLoadingView;
    private View mErrorView;

    @Override
    protected ModifyPasswordContainerPresenter initPresenter() {
        return new ModifyPasswordContainerPresenter(this);
    }

    @NonNull
    @Override
    protected View provideContentView(LayoutInflater inflater) {
        int layoutRes = ResUtils.getLayout(inflater.getContext(), "teltario_fragment_modify_password");
        return inflater.inflate(layoutRes, null, false);
    }

    @Override
    protected void initView(@NonNull View view) {
        super.initView(view);
        mLoadingView = view.findViewById(ResUtils.getId(view.getContext(), "teltario_loading"));
        mErrorView = view.findViewById(ResUtils.getId(view.getContext(), "teltario_piece_error"));
        // Tapping the error view reruns loadData, which repeats whichever request failed: user
        // info when none is held yet, otherwise the hint request.
        mErrorView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mPresenter.loadData();
            }
        });
        Bundle bundle = getArguments();
        if (bundle != null) {
            // Bundle.getParcelable returns null when the key is absent, as with
            // getPasswordHintInstance, and a null UserInfo makes the presenter fetch it from the
            // network.
            UserInfo userInfo = bundle.getParcelable(UserInfo.class.getName());
            mPresenter.initData(userInfo);
            boolean showPasswordHint = bundle.getBoolean(SHOW_PASSWORD_HINT_KEY, false);
            // Only for the hint entry point, the "user_tag" section is selected in the navigation;
            // this is skipped when no navigation fragment is registered.
            if (showPasswordHint) {
                MainNavigationFragment mainNavigationFragment = MainFragmentHelper.getInstance().getMainNavigationFragment();
                if (mainNavigationFragment != null) {
                    mainNavigationFragment.selectedSectionMenuByTag("user_tag", false);
                }
            }
        }
        // Loading starts only after initData, so the presenter already knows whether it must fetch
        // user info first.
        mPresenter.loadData();
    }

    @Override
    public boolean handleBackPressed() {
        // Looks up the child currently in the inner container; if it is a ToolBarFragment its own
        // handleBackPressed result decides, otherwise this fragment's default handling applies.
        int containerId = ResUtils.getId(mRootView.getContext(), "teltario_modify_password_container");
        Fragment fragment = getFragmentManager().findFragmentById(containerId);
        if (fragment instanceof ToolBarFragment) {
            return ((ToolBarFragment) fragment).handleBackPressed();
        }
        return super.handleBackPressed();
    }

    @Override
    public void showLoadingView() {
        // The loading and error views are kept mutually exclusive here, and userInfoCallBack hides
        // both once content is ready.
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

    @Override
    public void userInfoCallBack(UserInfo userInfo, boolean showPasswordHint) {
        mLoadingView.setVisibility(View.GONE);
        mErrorView.setVisibility(View.GONE);

        Fragment fragment;
        // Worked cases: mobile "" gives OnlyPasswordFragment titled "修改密码"; a mobile with
        // isSetPassword true gives OnlyPhoneFragment titled "设置密码"; a mobile with isSetPassword
        // false gives PhoneAndPasswordFragment titled "修改密码".
        if (!TextUtils.isEmpty(userInfo.getMobile())
                && userInfo.isSetPassword()) {
            setToolbarTitle("设置密码");
            fragment = new OnlyPhoneFragment();
        } else {
            setToolbarTitle("修改密码");
            if (TextUtils.isEmpty(userInfo.getMobile())) {
                fragment = new OnlyPasswordFragment();
            } else {
                fragment = new PhoneAndPasswordFragment();
            }
        }
        // Every child gets the same three arguments, and the hint flag here comes from the server
        // response rather than from this fragment's own arguments.
        Bundle bundle = new Bundle();
        bundle.putString(USER_NAME_KEY, userInfo.getUserName());
        bundle.putString(PHONE_NUMBER_KEY,userInfo.getMobile());
        bundle.putBoolean(SHOW_PASSWORD_HINT_KEY, showPasswordHint);
        fragment.setArguments(bundle);
        int containerId = ResUtils.getId(mRootView.getContext(), "teltario_modify_password_container");
        // This runs after asynchronous network calls, possibly once the activity has saved its
        // state, where a plain commit would throw IllegalStateException; commitAllowingStateLoss
        // avoids that at the cost of the transaction not being restored.
        getFragmentManager().beginTransaction().replace(containerId, fragment).commitAllowingStateLoss();
    }

    /**
     * 跳转到个人信息界面
     */
    public static void handleModifyPasswordSuccessButton(ToolBarFragment fragment){
        // Checks index 0 of the main stack: if it is a PersonalFragment the caller just goes back
        // via onBackPressed, otherwise a new PersonalFragment is added and the "user_tag" section
        // selected.
        List<BaseFragment> stackFragments = MainFragmentHelper.getInstance().getStackFragments();
        if (stackFragments.size() > 0
                && stackFragments.get(0).getClass() == PersonalFragment.class) {
            fragment.onBackPressed();
        } else {
            MainFragmentHelper.getInstance().addFragmentToMainStack(fragment.getActivity(), fragment.getFragmentManager(),
                    new PersonalFragment(), true);
            MainNavigationFragment mainNavigationFragment = MainFragmentHelper.getInstance().getMainNavigationFragment();
            if (mainNavigationFragment != null) {
                mainNavigationFragment.selectedSectionMenuByTag("user_tag",false);
            }
        }
    }

    /**
     * Entry point with known user data, so the presenter skips the user-info request and only
     * loads the hint.
     */
    public static ModifyPasswordContainerFragment getInstance(UserInfo userInfo) {
        ModifyPasswordContainerFragment fragment = new ModifyPasswordContainerFragment();
        Bundle bundle = new Bundle();
        bundle.putParcelable(UserInfo.class.getName(), userInfo);
        fragment.setArguments(bundle);
        return fragment;
    }

    /**
     * Entry point without user data: the presenter fetches user info first, and initView selects
     * the "user_tag" section.
     */
    public static ModifyPasswordContainerFragment getPasswordHintInstance() {
        ModifyPasswordContainerFragment fragment = new ModifyPasswordContainerFragment();
        Bundle bundle = new Bundle();
        bundle.putBoolean(SHOW_PASSWORD_HINT_KEY, true);
        fragment.setArguments(bundle);
        return fragment;
    }

}
