/*
 * Runs two phone flows for the signed-in account against the server. Binding has two steps: send a
 * code, then submit it. Changing a phone has four steps: send a code to the current phone, verify
 * it, send a code to the new phone, verify that. Each request posts a JSON body with the access
 * token and a step number. The sending and first verifying steps store the returned service_token
 * in cacheServiceToken, and the next step sends it back, so the steps must run in order on one
 * presenter instance. Outcomes reach the attached view only as booleans through BindPhoneView,
 * apart from the user info loaded when the view is prepared.
 */
package com.teltario.sdk.view.main.personal.bindphone;

import android.text.TextUtils;

import com.teltario.sdk.common.helper.ErrorHelper;
import com.teltario.sdk.common.manager.UserManager;
import com.teltario.sdk.common.network.MainThreadCallBack;
import com.teltario.sdk.common.network.RetrofitUtils;
import com.teltario.sdk.common.utils.RuntimeUtils;
import com.teltario.sdk.data.UserInfo;
import com.teltario.sdk.mvp.BaseNetworkView;
import com.teltario.sdk.mvp.BasePresenter;

import java.io.IOException;
import java.util.HashMap;

import okhttp3.MediaType;
import okhttp3.RequestBody;
import okhttp3.ResponseBody;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;

/**
 * Every request callback checks isViewAttached before touching the view, so a response that
 * arrives after the view detaches is not delivered to it. Token updates still happen, because they
 * sit outside that check.
 */
public class BindPhonePresenter extends BasePresenter<BindPhonePresenter.BindPhoneView> {

    /**
     * Null when no info was passed to the constructor, until loadUserInfoFields succeeds while the
     * view is attached.
     */
    private UserInfo mUserInfo;
    // Token returned by the server and passed along to the next step of the bind / modify flow
    public String cacheServiceToken;

    public BindPhonePresenter(BindPhoneView mvpView, UserInfo userInfo) {
        super(mvpView);
        this.mUserInfo = userInfo;
    }

    @Override
    public void onViewPrepared() {
        super.onViewPrepared();
        // Info passed in is handed straight to the view with no request. Only a missing object
        // triggers a fetch.
        if (mUserInfo == null) {
            loadUserInfoFields();
        } else {
            getMvpView().userInfoFieldsCallback(mUserInfo);
        }
    }

    public void loadUserInfoFields() {
        // The loading view is shown only when attached, but the request below is sent either way.
        if (isViewAttached()) {
            getMvpView().showLoadingView();
        }
        // Asks for the user info fields, passing "mobile" as the field selector along with the
        // access token.
        RetrofitUtils.getApi().getUserInfoFields(UserManager.getSingleton().getAccessToken(), "mobile")
                .enqueue(new MainThreadCallBack<UserInfo>() {

                    @Override
                    public void onMainThreadSuccess(Call<UserInfo> call, UserInfo response) {
                        super.onMainThreadSuccess(call, response);
                        // mUserInfo is assigned only inside this check, so a response that lands
                        // after detach is dropped and getUserInfo keeps returning null.
                        if (isViewAttached()) {
                            mUserInfo = response;
                            getMvpView().userInfoFieldsCallback(mUserInfo);
                        }
                    }

                    @Override
                    public void onMainThreadFailure(Call<UserInfo> call, Throwable throwable) {
                        super.onMainThreadFailure(call, throwable);
                        if (isViewAttached()) {
                            // A failed fetch only swaps in the error view. No toast is shown here,
                            // unlike the send steps.
                            getMvpView().showErrorView();
                        }
                    }

                });
    }

    /**
     * Step 1 of changing the phone. The body is just {"mobile": phone} and carries no token, since
     * this call starts the chain.
     */
    public void sendVerifyCodeByCurrentPhone(String phone) {
        HashMap<String, String> dataMap = new HashMap<>();
        dataMap.put("mobile", phone);
        RequestBody body = RequestBody.create(MediaType.parse("application/json"),
                new JSONObject(dataMap).toString());
        RetrofitUtils.getApi().modifyPhone(UserManager.getSingleton().getAccessToken(), body, 1)
                .enqueue(new MainThreadCallBack<ResponseBody>() {

                    @Override
                    public void onMainThreadSuccess(Call<ResponseBody> call, ResponseBody response) {
                        super.onMainThreadSuccess(call, response);
                        // If reading or parsing the body fails, cacheServiceToken is left null,
                        // and the callback below reports false.
                        try {
                            cacheServiceToken = null;
                            // Example: a body of {} makes getString throw JSONException, so the
                            // token stays null and the view is told false even though the HTTP
                            // call succeeded.
                            cacheServiceToken = new JSONObject(response.string()).getString("service_token");
                        } catch (IOException | JSONException e) {
                            e.printStackTrace();
                        }
                        if (isViewAttached()) {
                            // TextUtils.isEmpty is true for both null and "", so an empty token
                            // string is reported as failure, the same as a missing one.
                            getMvpView().sendVerifyCodeByCurrentPhoneCallBack(!TextUtils.isEmpty(cacheServiceToken));
                        }
                    }

                    @Override
                    public void onMainThreadFailure(Call<ResponseBody> call, Throwable throwable) {
                        super.onMainThreadFailure(call, throwable);
                        if (isViewAttached()) {
                            getMvpView().sendVerifyCodeByCurrentPhoneCallBack(false);
                        }
                        // handleError's boolean decides the fallback: when it returns false, a
                        // generic "send failed, try again later" toast is shown.
                        if (!ErrorHelper.handleError(mApplicationContext, throwable)) {
                            RuntimeUtils.getInstance().toast(mApplicationContext, "发送失败，请稍后重试");
                        }
                    }

                });
    }

    /**
     * Step 2 sends the phone, the code and the token left by step 1. If step 1 never succeeded,
     * the field is null and that null goes into the map.
     */
    public void checkVerifyCodeByCurrentPhone(String phone, String verificationCode) {
        HashMap<String, String> dataMap = new HashMap<>();
        dataMap.put("mobile", phone);
        dataMap.put("code", verificationCode);
        dataMap.put("service_token", cacheServiceToken);
        RequestBody body = RequestBody.create(MediaType.parse("application/json"),
                new JSONObject(dataMap).toString());
        RetrofitUtils.getApi().modifyPhone(UserManager.getSingleton().getAccessToken(), body, 2)
                .enqueue(new MainThreadCallBack<ResponseBody>() {

                    @Override
                    public void onMainThreadSuccess(Call<ResponseBody> call, ResponseBody response) {
                        super.onMainThreadSuccess(call, response);
                        // The token parsed here is the one step 3 sends. The view is told true
                        // only if a non-empty token was read.
                        try {
                            cacheServiceToken = null;
                            cacheServiceToken = new JSONObject(response.string()).getString("service_token");
                        } catch (IOException | JSONException e) {
                            e.printStackTrace();
                        }
                        if (isViewAttached()) {
                            getMvpView().checkVerifyCodeByCurrentPhoneCallBack(!TextUtils.isEmpty(cacheServiceToken));
                        }
                    }

                    @Override
                    public void onMainThreadFailure(Call<ResponseBody> call, Throwable throwable) {
                        super.onMainThreadFailure(call, throwable);
                        if (isViewAttached()) {
                            getMvpView().checkVerifyCodeByCurrentPhoneCallBack(false);
                        }
                        // Verify failures go only to handleErrorAuto, with no fallback toast,
                        // unlike the three send methods.
                        ErrorHelper.handleErrorAuto(mApplicationContext, throwable);
                    }

                });
    }

    /**
     * Step 3 targets the new phone and must follow a successful step 2, whose token it sends.
     * Trace: step 1 stores t1, step 2 sends t1 and stores t2, and this step sends t2 and stores t3
     * for step 4.
     */
    public void sendVerifyCodeByNewPhone(String phone) {
        HashMap<String, String> dataMap = new HashMap<>();
        dataMap.put("mobile", phone);
        dataMap.put("service_token", cacheServiceToken);
        RequestBody body = RequestBody.create(MediaType.parse("application/json"),
                new JSONObject(dataMap).toString());
        RetrofitUtils.getApi().modifyPhone(UserManager.getSingleton().getAccessToken(), body, 3)
                .enqueue(new MainThreadCallBack<ResponseBody>() {

                    @Override
                    public void onMainThreadSuccess(Call<ResponseBody> call, ResponseBody response) {
                        super.onMainThreadSuccess(call, response);
                        try {
                            // Without this reset, a failed read or parse would leave the previous
                            // step's token in place and report true for this step.
                            cacheServiceToken = null;
                            cacheServiceToken = new JSONObject(response.string()).getString("service_token");
                        } catch (IOException | JSONException e) {
                            e.printStackTrace();
                        }
                        if (isViewAttached()) {
                            getMvpView().sendVerifyCodeByNewPhoneCallBack(!TextUtils.isEmpty(cacheServiceToken));
                        }
                    }

                    @Override
                    public void onMainThreadFailure(Call<ResponseBody> call, Throwable throwable) {
                        super.onMainThreadFailure(call, throwable);
                        if (isViewAttached()) {
                            getMvpView().sendVerifyCodeByNewPhoneCallBack(false);
                        }
                        if (!ErrorHelper.handleError(mApplicationContext, throwable)) {
                            RuntimeUtils.getInstance().toast(mApplicationContext, "发送失败，请稍后重试");
                        }
                    }

                });
    }

    /**
     * Final change step: sends the new phone, the code and the token from step 3.
     */
    public void checkVerifyCodeByNewPhone(String phone, String verificationCode) {
        HashMap<String, String> dataMap = new HashMap<>();
        dataMap.put("mobile", phone);
        dataMap.put("code", verificationCode);
        dataMap.put("service_token", cacheServiceToken);
        RequestBody body = RequestBody.create(MediaType.parse("application/json"),
                new JSONObject(dataMap).toString());
        RetrofitUtils.getApi().modifyPhone(UserManager.getSingleton().getAccessToken(), body, 4)
                .enqueue(new MainThreadCallBack<ResponseBody>() {

                    @Override
                    public void onMainThreadSuccess(Call<ResponseBody> call, ResponseBody response) {
                        super.onMainThreadSuccess(call, response);
                        // The response body is never read here. Any successful callback counts as
                        // success, and clearing the token ends the chain, so a repeated step 2, 3
                        // or 4 call would send null.
                        cacheServiceToken = null;
                        if (isViewAttached()) {
                            getMvpView().checkVerifyCodeByNewPhoneCallBack(true);
                        }
                    }

                    @Override
                    public void onMainThreadFailure(Call<ResponseBody> call, Throwable throwable) {
                        super.onMainThreadFailure(call, throwable);
                        if (isViewAttached()) {
                            getMvpView().checkVerifyCodeByNewPhoneCallBack(false);
                        }
                        ErrorHelper.handleErrorAuto(mApplicationContext, throwable);
                    }

                });
    }

    /**
     * Bind step 1 uses the bindPhone endpoint with step 1 and overwrites the same
     * cacheServiceToken the change flow uses. Running both flows at once on one presenter would
     * mix their tokens.
     */
    public void sendBindVerifyCode(String phone) {
        HashMap<String, String> dataMap = new HashMap<>();
        dataMap.put("mobile", phone);
        RequestBody body = RequestBody.create(MediaType.parse("application/json"),
                new JSONObject(dataMap).toString());
        RetrofitUtils.getApi().bindPhone(UserManager.getSingleton().getAccessToken(), body, 1)
                .enqueue(new MainThreadCallBack<ResponseBody>() {

                    @Override
                    public void onMainThreadSuccess(Call<ResponseBody> call, ResponseBody response) {
                        super.onMainThreadSuccess(call, response);
                        try {
                            cacheServiceToken = null;
                            cacheServiceToken = new JSONObject(response.string()).getString("service_token");
                        } catch (IOException | JSONException e) {
                            e.printStackTrace();
                        }
                        if (isViewAttached()) {
                            // Like the change steps, success here means a non-empty service_token
                            // was parsed from the body.
                            getMvpView().sendVerifyCodeCallBack(!TextUtils.isEmpty(cacheServiceToken));
                        }
                    }

                    @Override
                    public void onMainThreadFailure(Call<ResponseBody> call, Throwable throwable) {
                        super.onMainThreadFailure(call, throwable);
                        if (isViewAttached()) {
                            getMvpView().sendVerifyCodeCallBack(false);
                        }
                        if (!ErrorHelper.handleError(mApplicationContext, throwable)) {
                            RuntimeUtils.getInstance().toast(mApplicationContext, "发送失败，请稍后重试");
                        }
                    }

                });
    }

    /**
     * Bind step 2 sends only the code and the token from sendBindVerifyCode. The phone is not sent
     * again.
     */
    public void bindPhone(String verificationCode) {
        HashMap<String, String> dataMap = new HashMap<>();
        dataMap.put("code", verificationCode);
        dataMap.put("service_token", cacheServiceToken);
        RequestBody body = RequestBody.create(MediaType.parse("application/json"),
                new JSONObject(dataMap).toString());
        RetrofitUtils.getApi().bindPhone(UserManager.getSingleton().getAccessToken(), body, 2)
                .enqueue(new MainThreadCallBack<ResponseBody>() {

                    @Override
                    public void onMainThreadSuccess(Call<ResponseBody> call, ResponseBody response) {
                        super.onMainThreadSuccess(call, response);
                        // As with step 4 of the change flow, success is judged by the callback
                        // alone, and the token is cleared after the bind completes.
                        cacheServiceToken = null;
                        if (isViewAttached()) {
                            getMvpView().checkVerifyCodeCallBack(true);
                        }
                    }

                    @Override
                    public void onMainThreadFailure(Call<ResponseBody> call, Throwable throwable) {
                        super.onMainThreadFailure(call, throwable);
                        if (isViewAttached()) {
                            getMvpView().checkVerifyCodeCallBack(false);
                        }
                        // Same error handling as the other verify steps: handleErrorAuto only, no
                        // extra toast.
                        ErrorHelper.handleErrorAuto(mApplicationContext, throwable);
                    }

                });
    }

    /**
     * Each change step has its own result callback. The bind flow reports through
     * sendVerifyCodeCallBack and checkVerifyCodeCallBack, and userInfoFieldsCallback receives the
     * loaded or passed-in info.
     */
    public interface BindPhoneView extends BaseNetworkView {

        void userInfoFieldsCallback(UserInfo userInfo);

        void sendVerifyCodeCallBack(boolean isSuccess);

        void checkVerifyCodeCallBack(boolean isSuccess);

        void sendVerifyCodeByCurrentPhoneCallBack(boolean isSuccess);

        void checkVerifyCodeByCurrentPhoneCallBack(boolean isSuccess);

        void sendVerifyCodeByNewPhoneCallBack(boolean isSuccess);

        void checkVerifyCodeByNewPhoneCallBack(boolean isSuccess);

    }

    /**
     * Returns the constructor's info or the fetched one. It may be null before the fetch
     * completes, after it fails, or if the view was detached when it answered.
     */
    public UserInfo getUserInfo() {
        return mUserInfo;
    }

}
