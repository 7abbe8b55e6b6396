/*
 * Holds the in-memory session: login data with tokens and user, the selected sub-user, and a
 * logged-in flag. Login data arrives through setLoginData or updateLoginData; login must come
 * after it, marks the session active and finishes the login activity. logout asks the server first
 * and then clears every field in handleLogoutSuccess. The token and name getters return "" instead
 * of null when no login data is held, which TokenManager checks with TextUtils.isEmpty. The fields
 * are not guarded by locks, although TokenManager updates them from a worker thread.
 */
package com.teltario.sdk.common.manager;

import android.app.Activity;

import com.teltario.sdk.TeltarioFloat;
import com.teltario.sdk.common.SDKConfigManager;
import com.teltario.sdk.common.helper.DataCheckHelper;
import com.teltario.sdk.common.helper.ErrorHelper;
import com.teltario.sdk.common.helper.ExceptionHelper;
import com.teltario.sdk.common.helper.PlayTimeHelper;
import com.teltario.sdk.common.network.MainThreadCallBack;
import com.teltario.sdk.common.network.RetrofitUtils;
import com.teltario.sdk.common.utils.RuntimeUtils;
import com.teltario.sdk.data.ErrorEntity;
import com.teltario.sdk.data.Login;
import com.teltario.sdk.data.SubUser;
import com.teltario.sdk.data.SubUserInfo;
import com.teltario.sdk.event.SDKEventKey;
import com.teltario.sdk.event.TeltarioEventManager;
import com.teltario.sdk.view.main.MainFragmentHelper;

import okhttp3.ResponseBody;

import retrofit2.Call;

public class UserManager {

    private Login mLogin;
    private SubUserInfo mSubUserInfo;
    private SubUser mSubUser;
    /**
     * Kept separate from mLogin: invalidLoginData clears only this flag, and isLoggedIn needs both
     * to be set.
     */
    private boolean mIsLoggedIn = false;
    private static class UserHolder {
        private static final UserManager INSTANCE = new UserManager();
    }

    public static UserManager getSingleton() {
        return UserHolder.INSTANCE;
    }

    public void setLoginData(Login loginData) {
        mLogin = loginData;
    }

    public SubUserInfo getSubUserInfo() {
        return mSubUserInfo;
    }

    public SubUser getSubUser() {
        return mSubUser;
    }

    public void setSubUser(SubUser mSubUser) {
        this.mSubUser = mSubUser;
    }

    /**
     * Requires mLogin to be set beforehand, since its access token is read here. State is assigned
     * before ON_LOGIN_SUCCESS is dispatched, so listeners already see the sub-user and an active
     * session.
     */
    public void login(Activity activity, SubUser subUser, SubUserInfo subUserInfo, String lastLoginSubName) {
        mIsLoggedIn = true;
        mSubUserInfo = subUserInfo;
        setSubUser(subUser);
        String accessToken = mLogin.getToken().getAccess().getValue();
        TeltarioEventManager.getInstance().onSDKEvent(SDKEventKey.ON_LOGIN_SUCCESS, accessToken);
        SDKConfigManager.getSingleton().setForceManualLogin(false);
        SDKConfigManager.getSingleton().setSwitchSubUserData(null);
        SDKConfigManager.getSingleton().setSwitchAccount(false);
        SDKConfigManager.getSingleton().setFirstLogin(false);
        DataCheckHelper.getInstance().check();
        TeltarioFloat.add();
        String subName = subUserInfo.getSubName();
        // drop the remark part after "-" for display
        try {
            // Keeps the text before the first dash: "Hero-main" becomes "Hero", and a name without
            // a dash is unchanged. A null name throws and stays null. "-" alone splits to an empty
            // array, throws, and stays "-".
            subName = subName.split("-")[0];
        } catch (Exception e) {
            e.printStackTrace();
        }
        // The toast shows only when the sub-user changed or its name is null, so logging in again
        // as the same sub-user is silent.
        if (subUserInfo.getSubName() == null || !subUserInfo.getSubName().equals(lastLoginSubName)) {
            if (SDKConfigManager.getSingleton().isAutoLogin()) {
                RuntimeUtils.getInstance().toast(activity, "下次启动游戏自动登录" + subName);
            } else {
                RuntimeUtils.getInstance().toast(activity, "进入" + subName + "成功");
            }
        }
        activity.finish();
    }

    /**
     * isForce skips the play-time stop record. Forced or switch-account logouts clear local state
     * even when the server call fails.
     */
    public void logout(Activity activity, boolean isSwitchAccount, boolean isForce) {
        if (!isForce) {
            PlayTimeHelper.getInstance().sendRecordPlayTimeEvent("stop", 0L);
        }
        // Sends the access token only for an active session, otherwise null.
        RetrofitUtils.getApi().userLogout(isLoggedIn() ? getAccessToken() : null).enqueue(new MainThreadCallBack<ResponseBody>() {
            @Override
            public void onMainThreadSuccess(Call<ResponseBody> call, ResponseBody body) {
                super.onMainThreadSuccess(call, body);
                handleLogoutSuccess(activity, isSwitchAccount);
            }

            @Override
            public void onMainThreadFailure(Call<ResponseBody> call, Throwable t) {
                super.onMainThreadFailure(call, t);
                // A plain logout that fails keeps the session, reports ON_LOGOUT_FAILURE and shows
                // the error.
                if (!isForce && !isSwitchAccount) {
                    ErrorEntity errorEntity = ErrorHelper.getErrorEntity(t);
                    TeltarioEventManager.getInstance().onSDKEvent(SDKEventKey.ON_LOGOUT_FAILURE, errorEntity.getErrorBody());
                    ErrorHelper.handleError(activity, errorEntity);
                    return;
                }
                handleLogoutSuccess(activity, isSwitchAccount);
            }
        });
    }

    /**
     * On a switch-account logout this sets the switch flag instead of showing a toast. It then
     * clears all session fields, hides the float and dismisses the main dialog.
     */
    private void handleLogoutSuccess(Activity activity, boolean isSwitchAccount) {
        if (isSwitchAccount) {
            SDKConfigManager.getSingleton().setSwitchAccount(true);
        } else {
            RuntimeUtils.getInstance().toast(activity, "退出成功");
        }
        TeltarioEventManager.getInstance().onSDKEvent(SDKEventKey.ON_LOGOUT_SUCCESS);
        mIsLoggedIn = false;
        mLogin = null;
        mSubUserInfo = null;
        mSubUser = null;
        TeltarioFloat.hide();
        SDKConfigManager.getSingleton().setForceManualLogin(true);
        MainFragmentHelper.getInstance().dismissMainDialog();
    }

    public boolean isLoggedIn() {
        // Repairs an inconsistent state, a flag set with no data, by clearing the flag. It raises
        // an exception in debug builds.
        if (mIsLoggedIn && mLogin == null) {
            mIsLoggedIn = false;
            ExceptionHelper.throwExceptionInDebug("登录状态出现异常");
        }
        return mLogin != null && mIsLoggedIn;
    }

    public void setIsLoggedIn(boolean isLoggedIn) {
        mIsLoggedIn = isLoggedIn;
    }

    /**
     * Can return null outside debug builds, so callers must check.
     */
    public Login getLoginData() {
        if (mLogin == null) {
            ExceptionHelper.throwExceptionInDebug("登录数据为空,请检查获取时机");
        }
        return mLogin;
    }

    public String getAccessToken() {
        String accessToken = "";
        // Returns "" rather than null when no login data exists; TokenManager treats that empty
        // value as having no token.
        if (mLogin != null) {
            accessToken = getLoginData().getToken().getAccess().getValue();
        } else {
            ExceptionHelper.throwExceptionInDebug("登录数据为空,无法获取AccessToken");
        }
        return accessToken;
    }

    public String getRefreshToken() {
        String refreshToken = "";
        if (mLogin != null) {
            refreshToken = getLoginData().getToken().getRefresh().getValue();
        } else {
            ExceptionHelper.throwExceptionInDebug("登录数据为空,无法获取RefreshToken");
        }
        return refreshToken;
    }

    public String getAccountName() {
        String userName = "";
        if (mLogin != null) {
            userName = getLoginData().getUser().getUsername();
        } else {
            ExceptionHelper.throwExceptionInDebug("登录数据为空,无法获取UserName");
        }
        return userName;
    }

    public void updateLoginData(Login loginData) {
        try {
            // A null is reported and ignored, and the previous mLogin stays in place.
            if (loginData == null) {
                throw new IllegalStateException("登录数据为空???");
            }
            mLogin = loginData;
        } catch (Exception e) {
            ExceptionHelper.throwExceptionInDebugOrPostSentry(e);
        }
    }

    public void invalidLoginData() {
        // Keeps mLogin, so the refresh token stays available; TokenManager then sends "keep_login"
        // instead of "keep_alive".
        mIsLoggedIn = false;
    }
}
