/*
 * Tries a silent login with the most recently saved account token and routes the user on from
 * there. The constructor does this at once. With no saved account or an empty token, it sends the
 * user to the login container with a toast. Otherwise it calls LoginHelper.loginByToken with this
 * object as listener. On success, the sub-user settings and the SDK auto-login flag choose between
 * the sub-user choice page, a tip dialog, or an immediate sub-user login through loginSubUser. A
 * failed or cancelled token login returns to the login container without a toast.
 */
package com.teltario.sdk.view.login.auto;

import android.app.Activity;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.teltario.sdk.base.ActivityProxyBridgeImp;
import com.teltario.sdk.base.ProxyActivity;
import com.teltario.sdk.common.LoginPageType;
import com.teltario.sdk.common.SDKConfigManager;
import com.teltario.sdk.common.helper.LoginHelper;
import com.teltario.sdk.common.manager.UserManager;
import com.teltario.sdk.common.network.MainThreadJsonCallBack;
import com.teltario.sdk.common.network.RetrofitUtils;
import com.teltario.sdk.common.utils.RuntimeUtils;
import com.teltario.sdk.common.utils.TokenUtils;
import com.teltario.sdk.data.AccountInfo;
import com.teltario.sdk.data.ErrorEntity;
import com.teltario.sdk.data.SubUser;
import com.teltario.sdk.data.SubUserInfo;
import com.teltario.sdk.data.SubUserSettings;
import com.teltario.sdk.dialog.DialogHelper;
import com.teltario.sdk.dialog.SubUserTipHelper;
import com.teltario.sdk.view.login.LoggingDialog;
import com.teltario.sdk.view.login.LoginAutoDialog;
import com.teltario.sdk.view.login.LoginContainer;
import com.teltario.sdk.view.login.subuser.SubUserChoice;

import java.util.HashMap;

import okhttp3.MediaType;
import okhttp3.RequestBody;
import okhttp3.ResponseBody;

import org.json.JSONObject;

import retrofit2.Call;

public class LoginAuto extends ActivityProxyBridgeImp implements LoginHelper.OnLoginListener {

    private final Activity mActivity;
    /**
     * Only created when SDK auto-login is off, so it stays null on the silent path and on the
     * invalid-account paths.
     */
    @Nullable
    private LoginAutoDialog mLoginAutoDialog;

    public static void show(final Activity activity) {
        new LoginAuto(activity);
    }

    public LoginAuto(Activity activity) {
        if (activity instanceof ProxyActivity) {
            ((ProxyActivity) activity).getProxyActivityGhost().setProxyBridge(this);
        }
        mActivity = activity;

        //读取上次登录账号进行自动登录，有则登录，无直接跳转到登录页
        AccountInfo lastAccount = TokenUtils.getLastAccount();
        // A missing account and an empty token are handled the same way, both with the
        // expired-login toast.
        if (null == lastAccount) {
            IllegalAccountHandle(true);
        } else {
            String token = lastAccount.getToken();
            if (TextUtils.isEmpty(token)) {
                IllegalAccountHandle(true);
            } else {
                //登录对话框
                if (!SDKConfigManager.getSingleton().isAutoLogin()) {
                    mLoginAutoDialog = LoginAutoDialog.showLoginAutoDialog(mActivity);
                }
                //请求登录
                LoginHelper.getInstance().loginByToken(mActivity, LoginPageType.AUTO, token, lastAccount.getAccount(), this);
            }
        }

    }

    /**
     * Always opens the default login container. The flag only controls the expired-login toast,
     * which is shown for invalid saved accounts and failed sub-user logins but not for a failed or
     * cancelled token login.
     */
    private void IllegalAccountHandle(boolean isShowToast) {
        LoginContainer.show(mActivity);
        if (isShowToast) {
            RuntimeUtils.getInstance().toast(mActivity, "登录已失效，请重新登录");
        }
    }

    @Override
    public void onLoginSuccess(final SubUser subUser) {
        if (null != mLoginAutoDialog) {
            mLoginAutoDialog.dismiss();
        }
        // The sub-user settings and their last sub user are dereferenced without checks, so the
        // login result must carry both.
        SubUserSettings subUserSettings = subUser.getSubUserSettings();
        final SubUserInfo lastSubUser = subUserSettings.getLastSubUser();
        String status = lastSubUser.getStatus();
        String meta = lastSubUser.getMeta();
        boolean isCancelAutoLogin = subUserSettings.isCancelAutoLogin();
        boolean isAutoLogin = SDKConfigManager.getSingleton().isAutoLogin();

        //subUserSettings.isCancelAutoLogin()从subUser取的值需与SDKConfigManager.getSingleton().isAutoLogin()结合使用
        if (isCancelAutoLogin || !isAutoLogin) {
            SubUserChoice.show(mActivity, subUser);
        } else {
            // Only a last sub user with status normal and an empty meta is logged in directly. A
            // normal status with a non-empty meta, or any other status, gets the tip dialog first,
            // and its confirm button opens the choice page in its auto-login variant.
            if (("normal".equals(status)) && TextUtils.isEmpty(meta)) {
                loginSubUser(subUser, lastSubUser);
            } else {
                SubUserTipHelper.showSubUserTipDialog(mActivity, lastSubUser, new DialogHelper.OnPositiveListener() {
                    @Override
                    public void onPositive() {
                        SubUserChoice.showByAutoLoginAndSubUserIllegal(mActivity, subUser);
                    }
                });
            }
        }
    }

    @Override
    public void onLoginFailure(boolean isAutoLogin, ErrorEntity errorEntity) {
        if (null != mLoginAutoDialog) {
            mLoginAutoDialog.dismiss();
        }
        // Passing false means no toast is shown when the token login itself fails.
        IllegalAccountHandle(false);
    }

    @Override
    public void onLoginCancel() {
        if (null != mLoginAutoDialog) {
            mLoginAutoDialog.dismiss();
        }
        IllegalAccountHandle(false);
    }

    /**
     * Logs in as the given sub user by posting a JSON body holding sub_user_id with the current
     * access token. The session is finished only after the logging dialog has been dismissed.
     */
    public void loginSubUser(final SubUser subUser, final SubUserInfo subUserInfo) {
        final LoggingDialog loggingDialog = LoggingDialog.showLoggingDialog(mActivity);
        HashMap<String, String> map = new HashMap<>();
        map.put("sub_user_id", subUserInfo.getSubId());
        RequestBody requestBody = RequestBody.create(MediaType.parse("application/json"),
                (new JSONObject(map)).toString());
        RetrofitUtils.getApi().loginSub(UserManager.getSingleton().getAccessToken(), requestBody)
                .enqueue(new MainThreadJsonCallBack() {
                    @Override
                    public void onMainThreadSuccess(Call<ResponseBody> call, JSONObject jsonObject) {
                        super.onMainThreadSuccess(call, jsonObject);
                        LoggingDialog.handleDialogDismiss(loggingDialog, new LoggingDialog.OnDismissDoneListener() {
                            @Override
                            public void onDismissDone(boolean isManuallyCancel) {
                                // If the user cancelled the logging dialog by hand, no login
                                // happens even though the request succeeded.
                                if (!isManuallyCancel) {
                                    UserManager.getSingleton().login(mActivity, subUser, subUserInfo, subUserInfo.getSubName());
                                }
                            }
                        });
                    }

                    @Override
                    public void onMainThreadFailure(Call<ResponseBody> call, Throwable t) {
                        super.onMainThreadFailure(call, t);
                        LoggingDialog.handleDialogDismiss(loggingDialog, new LoggingDialog.OnDismissDoneListener() {
                            @Override
                            public void onDismissDone(boolean isManuallyCancel) {
                                // Unlike the success path, this runs whether or not the dialog was
                                // cancelled by hand, and it shows the expired-login toast.
                                IllegalAccountHandle(true);
                            }
                        });
                    }
                });
    }

    @Override
    public boolean onBackPressed() {
        // The back key is consumed and ignored, so the user cannot leave this screen with it.
        return true;
    }
}
