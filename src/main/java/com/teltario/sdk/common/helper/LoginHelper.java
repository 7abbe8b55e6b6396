/*
 * Runs the SDK login sequence on a singleton. Each public entry point packs its fields into a JSON
 * body, builds a Retrofit call and passes it to login(). On success the token is saved and the
 * flow continues in strict order through checkBlackList, initRealNameSetting, checkMinorLimit and
 * getSubList. Each step starts only from the previous step's callback, and only getSubList calls
 * onLoginSuccess. Errors go to onLoginFailure, except cancelled calls, blacklist exit codes and
 * the minor dialog's switch-account choice; mLastLoginErrorCode is shared across attempts to spot
 * repeated errors.
 */
package com.teltario.sdk.common.helper;

import android.app.Activity;
import android.support.annotation.Nullable;

import com.gh.gid.GidHelper;
import com.teltario.sdk.common.Config;
import com.teltario.sdk.common.LoginPageType;
import com.teltario.sdk.common.LoginType;
import com.teltario.sdk.common.SDKConfigManager;
import com.teltario.sdk.common.manager.UserManager;
import com.teltario.sdk.common.network.MainThreadCallBack;
import com.teltario.sdk.common.network.MainThreadJsonCallBack;
import com.teltario.sdk.common.network.RetrofitUtils;
import com.teltario.sdk.common.utils.LogPostUtils;
import com.teltario.sdk.common.utils.RuntimeUtils;
import com.teltario.sdk.common.utils.TokenUtils;
import com.teltario.sdk.common.utils.TrackingUtils;
import com.teltario.sdk.data.ErrorEntity;
import com.teltario.sdk.data.Login;
import com.teltario.sdk.data.MinorLimit;
import com.teltario.sdk.data.RealNameSetting;
import com.teltario.sdk.data.SubUser;
import com.teltario.sdk.data.SubUserInfo;
import com.teltario.sdk.dialog.OfflineDialogHelper;
import com.teltario.sdk.dialog.SingletonOfflineDialogHelper;

import java.util.ArrayList;
import java.util.HashMap;

import okhttp3.MediaType;
import okhttp3.RequestBody;
import okhttp3.ResponseBody;

import org.json.JSONObject;

import retrofit2.Call;

@SuppressWarnings("ResultOfMethodCallIgnored")
public class LoginHelper {

    /**
     * Error code of the most recent failed login, 0 before any failure. A first 4000458 is handled
     * by ErrorHelper.handleErrorAuto, while an immediately following 4000458 shows the dedicated
     * toast instead. Successful logins do not reset it.
     */
    private int mLastLoginErrorCode = 0;

    /**
     * Holder idiom: the JVM initialises LoginHolder lazily and thread-safely on the first call, so
     * every caller shares one instance and one mLastLoginErrorCode.
     */
    public static LoginHelper getInstance() {
        return LoginHelper.LoginHolder.INSTANCE;
    }

    private static class LoginHolder {
        private static final LoginHelper INSTANCE = new LoginHelper();
    }

    public void loginByAppAuth(final Activity activity, String code, final OnLoginListener
            loginListener) {
        HashMap<String, String> params = new HashMap<>();
        params.put("code", code);
        // Auth-code login sends only the code, with no channel, and passes a null account name, so
        // the stored-token cleanup in login() never applies to it.
        RequestBody body = RequestBody.create(MediaType.parse("application/json"),
                new JSONObject(params).toString());
        Call<Login> loginByCode = RetrofitUtils.getApi().loginByAppAuth(body);
        login(activity, LoginPageType.AUTH, loginByCode, false, null, loginListener);
    }

    public void registerManual(Activity activity, final String username, String password,
                               OnLoginListener loginListener) {
        HashMap<String, String> params = new HashMap<>();
        params.put("username", username);
        params.put("password", password);
        RequestBody body = RequestBody.create(MediaType.parse("application/json"),
                new JSONObject(params).toString());
        Call<Login> registerManualCall = RetrofitUtils.getApi().registerManual(body);
        // The REGISTER page type makes login() post the register activation on success, whatever
        // the server's action field says.
        login(activity, LoginPageType.REGISTER, registerManualCall, false, username, loginListener);
    }

    /**
     * Takes a Login that was already obtained, so no login request is sent: the token is stored as
     * USERNAME and the flow jumps straight to checkBlackList. postActiveRegister runs right after
     * the blacklist request is enqueued, not after that request completes.
     */
    public void registerOneKeyCheck(Activity activity, Login login, OnLoginListener loginListener) {
        TokenUtils.saveToken(Config.applicationContext, login, LoginType.USERNAME);
        checkBlackList(activity, false, loginListener);
        ActiveHelper.getInstance().postActiveRegister();
    }

    public void loginByToken(Activity activity, LoginPageType loginPageType, String token,
                             String tokenID, OnLoginListener loginListener) {
        HashMap<String, String> params = new HashMap<>();
        params.put("refresh_token", token);
        params.put("action", "login");
        params.put("channel", Config.sChannel);
        RequestBody body = RequestBody.create(MediaType.parse("application/json"),
                new JSONObject(params).toString());
        // tokenLogin true forces LoginType.TOKEN on success, and tokenID becomes the account name
        // whose stored token is removed when the refresh fails with 4010012 or 4010006.
        login(activity, loginPageType, RetrofitUtils.getApi().refreshToken(body), true, tokenID, loginListener);
    }

    @Deprecated
    public void loginByMobile(Activity activity, LoginPageType loginPageType, String mobile, String code, OnLoginListener
            loginListener) {
        HashMap<String, String> params = new HashMap<>();
        params.put("mobile", mobile);
        // For this endpoint the code value is sent under the password key.
        params.put("password", code);
        params.put("channel", Config.sChannel);
        RequestBody body = RequestBody.create(MediaType.parse("application/json"),
                new JSONObject(params).toString());
        Call<Login> loginByPhone = RetrofitUtils.getApi().loginByPhone(body);
        login(activity, loginPageType, loginByPhone, false, mobile, loginListener);
    }

    public void loginByPassword(Activity activity, LoginPageType loginPageType, String username, String password,
                                OnLoginListener loginListener) {
        HashMap<String, String> params = new HashMap<>();
        params.put("username", username);
        params.put("password", password);
        params.put("channel", Config.sChannel);
        RequestBody body = RequestBody.create(MediaType.parse("application/json"),
                new JSONObject(params).toString());
        Call<Login> loginByPassword = RetrofitUtils.getApi().loginByPassword(body);
        login(activity, loginPageType, loginByPassword, false, username, loginListener);
    }

    public void loginByCode(Activity activity, LoginPageType loginPageType, String code, String mobile,
                            String serviceToken, OnLoginListener loginListener) {
        HashMap<String, String> params = new HashMap<>();
        params.put("mobile", mobile);
        params.put("code", code);
        params.put("service_token", serviceToken);
        params.put("channel", Config.sChannel);
        RequestBody body = RequestBody.create(MediaType.parse("application/json"),
                new JSONObject(params).toString());
        // This endpoint also takes Config.sGameId next to the body; the mobile number is passed on
        // as the account name.
        Call<Login> loginByCode = RetrofitUtils.getApi().loginByCode(Config.sGameId, body);
        login(activity, loginPageType, loginByCode, false, mobile, loginListener);
    }

    private void login(Activity activity, final LoginPageType loginPageType, final Call<Login>
            loginObservable, final boolean tokenLogin, @Nullable final String accountName,
                       final OnLoginListener loginListener) {
        loginObservable.enqueue(new MainThreadCallBack<Login>() {
            @Override
            public void onMainThreadSuccess(Call<Login> call, Login response) {
                super.onMainThreadSuccess(call, response);
                // login method 是登录成功后服务器返回的字段，用来判断登录帐号类型
                boolean isMobile = "mobile".equals(response.getLoginMethod());
                LoginType loginType;
                // Chooses how the token is stored: TOKEN for refresh logins, PHONE when the page
                // was the phone page or the server reports the login method mobile, USERNAME
                // otherwise. For example, a password login whose response says mobile is stored as
                // PHONE.
                if (tokenLogin) {
                    loginType = LoginType.TOKEN;
                } else {
                    loginType = (loginPageType == LoginPageType.PHONE || isMobile) ?
                            LoginType.PHONE : LoginType.USERNAME;
                }
                // The token is saved before the follow-up requests, which all send UserManager's
                // access token.
                TokenUtils.saveToken(Config.applicationContext, response, loginType);
                LogPostUtils.postLoginSuccess();

                if (Config.sOpenReyun) {
                    String username = response.getUser().getUsername();
                    TrackingUtils.setLoginSuccessBusiness(username);
                }
                // 一般注册成功后会返回 action: register 字段
                if ("register".equals(response.getAction())
                        || loginPageType == LoginPageType.REGISTER) {
                    // Either signal is enough, so a login from a non-register page whose response
                    // carries action register also posts the activation.
                    ActiveHelper.getInstance().postActiveRegister();
                }
                // Login is not finished yet; the listener hears only at the end of the chain that
                // starts with checkBlackList.
                checkBlackList(activity, tokenLogin, loginListener);
            }

            @Override
            public void onMainThreadFailure(Call<Login> call, Throwable error) {
                super.onMainThreadFailure(call, error);
                // A cancelled call ends without any toast or listener callback.
                if (call.isCanceled()) {
                    return;
                }
                ErrorEntity errorEntity = ErrorHelper.getErrorEntity(error);
                int code = errorEntity.getCode();
                // Only token logins with a known id remove the stored token, and only for these
                // two codes; any other error keeps the token.
                if (accountName != null && tokenLogin) {
                    if (code == 4010012 || code == 4010006) {
                        TokenUtils.removeTokenWithId(accountName);
                    }
                }
                boolean isHandle = false;
                // The dedicated toasts appear only when the same code repeats back to back; a
                // first occurrence falls through to ErrorHelper.handleErrorAuto below. Because the
                // field starts at 0, the very first failure never matches a listed code.
                if (code == mLastLoginErrorCode) {
                    switch (mLastLoginErrorCode) {
                        case 4000458:
                            isHandle = true;
                            RuntimeUtils.getInstance().toast(activity, "手机号或密码错误，如有疑问，请尝试找回账号");
                            break;
                        case 4000457:
                            isHandle = true;
                            RuntimeUtils.getInstance().toast(activity, "该手机号未绑定账号，如有疑问，请尝试找回账号");
                            break;
                        case 4000394:
                            isHandle = true;
                            RuntimeUtils.getInstance().toast(activity, "该账号不存在，如有疑问，请尝试找回账号");
                            break;
                        default:
                            break;
                    }
                }
                // Updated before the branch, so 4000488 also becomes the remembered code.
                mLastLoginErrorCode = code;
                // This code shows the delete-user dialog instead of reporting at once; the
                // listener is called only after the user chooses.
                if (code == 4000488) {
                    // 取消注销
                    SingletonOfflineDialogHelper.showDeleteUserDialog(activity, errorEntity, new
                            OnRecallDeleteSuccessListener() {
                                @Override
                                public void onSuccess() {
                                    // A Retrofit Call can be executed only once, so the retry runs
                                    // a clone of the original request with the same parameters and
                                    // listener.
                                    login(activity, loginPageType, loginObservable.clone(), tokenLogin,
                                            accountName, loginListener);
                                }

                                @Override
                                public void onFailure() {
                                    loginListener.onLoginFailure(tokenLogin, errorEntity);
                                }
                            });
                } else {
                    if (!isHandle) {
                        ErrorHelper.handleErrorAuto(activity, errorEntity);
                    }
                    // Reported for every other code, whether or not a dedicated toast was shown
                    // above.
                    loginListener.onLoginFailure(tokenLogin, errorEntity);
                }
            }
        });
    }

    /**
     * Sends imei, gid and android_id with the user's access token. Any error outside the four
     * listed codes still continues to initRealNameSetting, so a failed check does not stop the
     * login.
     */
    private void checkBlackList(Activity activity, boolean tokenLogin, OnLoginListener loginListener) {
        HashMap<String, String> params = new HashMap<>();
        params.put("imei", Config.sImei);
        GidHelper gidHelper = GidHelper.getInstance(activity.getApplicationContext());
        params.put("gid", gidHelper.getGid());
        params.put("android_id", Config.sAndroidId);
        RequestBody requestBody = RequestBody.create(
                MediaType.parse("application/json"),
                new JSONObject(params).toString());
        Call<ResponseBody> checkBlackListCall = RetrofitUtils.getApi().checkBlackList(
                UserManager.getSingleton().getAccessToken(),
                requestBody);
        checkBlackListCall.enqueue(new MainThreadJsonCallBack() {
            @Override
            public void onMainThreadSuccess(Call<ResponseBody> call, JSONObject response) {
                super.onMainThreadSuccess(call, response);
                initRealNameSetting(activity, tokenLogin, loginListener);
            }

            @Override
            public void onMainThreadFailure(Call<ResponseBody> call, Throwable error) {
                super.onMainThreadFailure(call, error);
                if (call.isCanceled()) {
                    return;
                }
                ErrorEntity errorEntity = ErrorHelper.getErrorEntity(error);
                String username = UserManager.getSingleton().getAccountName();
                // Four codes end the session through exitSDK and never reach the listener; the
                // mapping is not in numeric order, since 4030002 gives 105 and 4030003 gives 104.
                switch (errorEntity.getCode()) {
                    case 4030001:
                        exitSDK(activity, username, "103");
                        break;
                    case 4030002:
                        exitSDK(activity, username, "105");
                        break;
                    case 4030003:
                        exitSDK(activity, username, "104");
                        break;
                    case 4030004:
                        exitSDK(activity, username, "106");
                        break;
                    default:
                        initRealNameSetting(activity, tokenLogin, loginListener);
                        break;
                }
            }
        });
    }

    /**
     * Removes the stored token for the current account, shows the exit code as a toast, and after
     * 1000 ms calls SDKConfigManager's exitSDK with true; the delay lets the toast appear before
     * the exit.
     */
    private void exitSDK(Activity activity, String username, String exitCode) {
        TokenUtils.removeTokenWithId(username);
        RuntimeUtils.getInstance().toast(activity, exitCode);
        RuntimeUtils.getInstance().runInUiThread(new Runnable() {
            @Override
            public void run() {
                SDKConfigManager.getSingleton().exitSDK(true);
            }
        }, 1000L);
    }

    private void initRealNameSetting(Activity activity, boolean tokenLogin, OnLoginListener loginListener) {
        RealNameSettingHelper.getInstance().initRealNameSettings(new RealNameSettingHelper.OnRealNameSettingCallBack() {
            @Override
            public void onSuccess(RealNameSetting realNameSetting) {
                // The returned setting is not read here; a success only moves the chain on to
                // checkMinorLimit.
                checkMinorLimit(activity, tokenLogin, loginListener);
            }

            @Override
            public void onFailure(Throwable error) {
                ErrorEntity errorEntity = ErrorHelper.getErrorEntity(error);
                ErrorHelper.handleErrorAuto(activity, errorEntity);
                // A real-name setting failure ends the attempt after the error has been shown.
                loginListener.onLoginFailure(tokenLogin, errorEntity);
            }
        });
    }

    /**
     * 未成年判断
     */
    private void checkMinorLimit(Activity activity, boolean tokenLogin,
                                 OnLoginListener loginListener) {
        // Asks the server for the account's minor limit, passing the fixed values start and
        // logging.
        Call<MinorLimit> minorLimitCall = RetrofitUtils.getApi().checkMinorLimit(
                UserManager.getSingleton().getAccessToken(),
                "start", "logging");
        minorLimitCall.enqueue(new MainThreadCallBack<MinorLimit>() {
            @Override
            public void onMainThreadSuccess(Call<MinorLimit> call,
                                            MinorLimit response) {
                super.onMainThreadSuccess(call, response);
                // The dialog path is taken when login is refused or when the reason is
                // tourist_mode, even if isCanLogin is true.
                if (!response.isCanLogin() || "tourist_mode"
                        .equals(response.getReason())) {
                    OfflineDialogHelper.handleMinorLimit(
                            activity, response,
                            UserManager.getSingleton().getAccountName(),
                            new OfflineDialogHelper.OnMinorLimitListener() {
                                @Override
                                public void onCancel() {
                                    // Closing the dialog still lets the login finish through
                                    // getSubList.
                                    getSubList(activity, tokenLogin, loginListener);
                                }

                                @Override
                                public void onRealNameSuccess(boolean isMinor) {
                                    // A minor who has just passed real-name verification goes
                                    // through checkMinorLimit again, because the new status can
                                    // still block login; an adult continues to the sub-user list.
                                    if (isMinor) {
                                        checkMinorLimit(activity, tokenLogin, loginListener);
                                    } else {
                                        getSubList(activity, tokenLogin, loginListener);
                                    }
                                }

                                @Override
                                public void onIllegal(String msg) {
                                    // Only the message is filled in, and unlike the other failures
                                    // handleErrorAuto is not called here.
                                    ErrorEntity errorEntity = new ErrorEntity();
                                    errorEntity.setExceptionMsg(msg);
                                    loginListener.onLoginFailure(tokenLogin, errorEntity);
                                }

                                @Override
                                public void onSwitchAccount() {
                                    // Switching account ends the attempt with onLoginCancel
                                    // instead of a failure.
                                    loginListener.onLoginCancel();
                                }
                            },
                            "login"
                    );
                } else {
                    getSubList(activity, tokenLogin, loginListener);
                }
            }

            @Override
            public void onMainThreadFailure(Call<MinorLimit> call,
                                            Throwable error) {
                super.onMainThreadFailure(call, error);
                if (call.isCanceled()) {
                    return;
                }
                ErrorEntity errorEntity = ErrorHelper.getErrorEntity(error);
                ErrorHelper.handleErrorAuto(activity, errorEntity);
                loginListener.onLoginFailure(tokenLogin, errorEntity);
            }
        });
    }

    /**
     * Final step: only a non-empty sub-user list counts as success, and the whole SubUser response
     * is passed to the listener.
     */
    private void getSubList(Activity activity, boolean tokenLogin, OnLoginListener loginListener) {
        Call<SubUser> subListCall = RetrofitUtils.getApi().getSubList(UserManager.getSingleton().getAccessToken());
        subListCall.enqueue(new MainThreadCallBack<SubUser>() {
            @Override
            public void onMainThreadFailure(Call<SubUser> call, Throwable error) {
                super.onMainThreadFailure(call, error);
                if (call.isCanceled()) {
                    return;
                }
                ErrorEntity errorEntity = ErrorHelper.getErrorEntity(error);
                ErrorHelper.handleErrorAuto(activity, errorEntity);
                loginListener.onLoginFailure(tokenLogin, errorEntity);
            }

            @Override
            public void onMainThreadSuccess(Call<SubUser> call, SubUser response) {
                super.onMainThreadSuccess(call, response);
                ArrayList<SubUserInfo> subUserList = response.getSubUsers();
                // A null or empty list becomes a failure built from an IllegalStateException and
                // is handled like any other error.
                if (subUserList == null || subUserList.isEmpty()) {
                    ErrorEntity errorEntity = ErrorHelper.getErrorEntity(new IllegalStateException
                            ("sub user is empty"));
                    ErrorHelper.handleErrorAuto(activity, errorEntity);
                    loginListener.onLoginFailure(tokenLogin, errorEntity);
                    return;
                }
                loginListener.onLoginSuccess(response);
            }
        });
    }

    /**
     * Cancelled requests and the four blacklist exit codes reach none of these methods.
     */
    public interface OnLoginListener {

        void onLoginSuccess(SubUser subUser);

        void onLoginFailure(boolean tokenLogin, ErrorEntity errorEntity);

        void onLoginCancel();
    }

    /**
     * Passed to the delete-user dialog for error 4000488: onSuccess re-runs the same login, and
     * onFailure reports the original error to the login listener.
     */
    public interface OnRecallDeleteSuccessListener {

        void onSuccess();

        void onFailure();
    }
}
