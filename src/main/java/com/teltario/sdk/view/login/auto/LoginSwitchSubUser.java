/*
 * Refreshes the access token, then loads the account's sub-user list and opens the choice page in
 * its switch variant. A progress dialog is shown in the constructor and kept in a final field.
 * Each outcome dismisses it on the UI thread. A failed token refresh and a failed sub-list request
 * both end at the login container with the expired-login toast.
 */
package com.teltario.sdk.view.login.auto;

import android.app.Activity;

import com.teltario.sdk.base.ActivityProxyBridgeImp;
import com.teltario.sdk.base.ProxyActivity;
import com.teltario.sdk.common.manager.TokenManager;
import com.teltario.sdk.common.manager.UserManager;
import com.teltario.sdk.common.network.MainThreadCallBack;
import com.teltario.sdk.common.network.RetrofitUtils;
import com.teltario.sdk.common.utils.RuntimeUtils;
import com.teltario.sdk.data.SubUser;
import com.teltario.sdk.view.login.LoginAutoDialog;
import com.teltario.sdk.view.login.LoginContainer;
import com.teltario.sdk.view.login.subuser.SubUserChoice;

import retrofit2.Call;

/**
 * 登录跳转子账号选择页面，先刷新token再拉取子账号列表
 */
public class LoginSwitchSubUser extends ActivityProxyBridgeImp {

    private final Activity mActivity;
    /**
     * Created in the constructor before any request starts, so it is never null inside the
     * callbacks.
     */
    private final LoginAutoDialog mLoginAutoDialog;

    public static void show(final Activity activity) {
        new LoginSwitchSubUser(activity);
    }

    public LoginSwitchSubUser(Activity activity) {
        if (activity instanceof ProxyActivity) {
            ((ProxyActivity) activity).getProxyActivityGhost().setProxyBridge(this);
        }
        mActivity = activity;
        mLoginAutoDialog = LoginAutoDialog.showLoginAutoDialog(mActivity);
        //需刷新token再进行登录
        TokenManager.getSingleton().refreshToken(null, new TokenManager.IRefreshTokenCallBack() {
            @Override
            public void onSuccess(String accessToken) {
                RuntimeUtils.getInstance().runInUiThread(new Runnable() {
                    @Override
                    public void run() {
                        loadSubList();
                    }
                });
            }

            @Override
            public void onFailure(String exception) {
                RuntimeUtils.getInstance().runInUiThread(new Runnable() {
                    @Override
                    public void run() {
                        mLoginAutoDialog.dismiss();
                        IllegalAccountHandle();
                    }
                });
            }
        });
    }

    /**
     * Public, but it expects the dialog already shown by the constructor. On success the whole
     * SubUser response is passed to the choice page.
     */
    public void loadSubList() {
        RetrofitUtils.getApi().getSubList(UserManager.getSingleton().getAccessToken())
                .enqueue(new MainThreadCallBack<SubUser>() {
                    @Override
                    public void onMainThreadSuccess(Call<SubUser> call, SubUser response) {
                        super.onMainThreadSuccess(call, response);
                        mLoginAutoDialog.dismiss();
                        SubUserChoice.showBySwitchSubUser(mActivity, response);
                    }

                    @Override
                    public void onMainThreadFailure(Call<SubUser> call, Throwable t) {
                        super.onMainThreadFailure(call, t);
                        mLoginAutoDialog.dismiss();
                        IllegalAccountHandle();
                    }
                });
    }

    /**
     * Always shows the expired-login toast, unlike the LoginAuto version, which takes a flag.
     */
    private void IllegalAccountHandle() {
        LoginContainer.show(mActivity);
        RuntimeUtils.getInstance().toast(mActivity, "登录已失效，请重新登录");
    }

    @Override
    public boolean onBackPressed() {
        return true;
    }
}
