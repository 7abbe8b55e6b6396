/*
 * Runs the server side of password recovery as numbered steps of findPassword: step 1 checks the
 * phone, step 2 sends the verification code, and step 3 checks the code. After each success, the
 * returned service_token is stored in cacheServiceToken so the next step can send it. checkPhone
 * chains straight into sendVerifyCode, so the view hears back once per code request. Results reach
 * the view through FindPasswordView callbacks on the main thread, and only while isViewAttached is
 * true.
 */
package com.teltario.sdk.view.password;

import com.teltario.sdk.common.helper.ErrorHelper;
import com.teltario.sdk.common.manager.SentryManager;
import com.teltario.sdk.common.network.MainThreadJsonCallBack;
import com.teltario.sdk.common.network.RetrofitUtils;
import com.teltario.sdk.common.utils.RuntimeUtils;
import com.teltario.sdk.mvp.BasePresenter;
import com.teltario.sdk.mvp.BaseView;

import java.util.HashMap;

import okhttp3.MediaType;
import okhttp3.RequestBody;
import okhttp3.ResponseBody;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;

public class FindPasswordPresenter extends BasePresenter<FindPasswordPresenter.FindPasswordView> {

    public FindPasswordPresenter(FindPasswordView mvpView) {
        super(mvpView);
    }

    /** FindPasswordPresenter-FindPasswordView */
    public interface FindPasswordView extends BaseView {
        /**
         * Receives false when step 1 or step 2 fails or step 1's token cannot be read, and true
         * after step 2 succeeds.
         */
        void sendVerifyCodeCallBack(boolean success);

        /**
         * Receives the token from step 3, or null when that step fails or returns no token.
         */
        void checkVerifyCodeCallBack(String serviceToken);
    }

    /** service_token returned by the latest find-password step */
    public String cacheServiceToken;

    /** METHODS */
    public void checkPhone(String phone) {
        // The body is a one-key JSON object, {"mobile": phone}, sent as application/json.
        HashMap<String, String> params = new HashMap<>();
        params.put("mobile", phone);
        RequestBody body = RequestBody.create(MediaType.parse("application/json"), new JSONObject(params).toString());
        RetrofitUtils.getApi()
                .findPassword(1, body)
                .enqueue(new MainThreadJsonCallBack() {
                    @Override
                    public void onMainThreadSuccess(Call<ResponseBody> call, JSONObject response) {
                        super.onMainThreadSuccess(call, response);
                        try {
                            // Step 2 needs this token. If the key is missing, the JSONException is
                            // reported to Sentry with the endpoint path and the response, the view
                            // is told false, and sendVerifyCode never runs.
                            cacheServiceToken = response.getString("service_token");

                            // No view callback happens at this point; sendVerifyCode reports the
                            // outcome of the whole code request.
                            sendVerifyCode();
                        } catch (JSONException e) {
                            SentryManager.getInstance().onJsonExceptionEvent(e, "/users:find-password", response);
                            e.printStackTrace();
                            if (isViewAttached()) {
                                getMvpView().sendVerifyCodeCallBack(false);
                            }
                        }
                    }

                    @Override
                    public void onMainThreadFailure(Call<ResponseBody> call, Throwable e) {
                        super.onMainThreadFailure(call, e);
                        // Failures are passed to ErrorHelper first, then the view is told false so
                        // it can restore its code button.
                        ErrorHelper.handleErrorAuto(mApplicationContext, e);
                        if (isViewAttached()) {
                            getMvpView().sendVerifyCodeCallBack(false);
                        }
                    }
                });
    }

    public void sendVerifyCode() {
        HashMap<String, String> params = new HashMap<>();
        // Sends the token cached by step 1.
        params.put("service_token", cacheServiceToken);
        RequestBody body = RequestBody.create(MediaType.parse("application/json"), new JSONObject(params).toString());
        RetrofitUtils.getApi()
                .findPassword(2, body)
                .enqueue(new MainThreadJsonCallBack() {
                    @Override
                    public void onMainThreadSuccess(Call<ResponseBody> call, JSONObject response) {
                        super.onMainThreadSuccess(call, response);

                        // The success toast is shown before the reply is parsed.
                        RuntimeUtils.getInstance().toast(mApplicationContext, "验证码发送成功");

                        try {
                            // A missing token here is only logged: the step-1 token stays cached
                            // and the view is still told true.
                            cacheServiceToken = response.getString("service_token");
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                        if (isViewAttached()) {
                            getMvpView().sendVerifyCodeCallBack(true);
                        }
                    }

                    @Override
                    public void onMainThreadFailure(Call<ResponseBody> call, Throwable throwable) {
                        super.onMainThreadFailure(call, throwable);

                        ErrorHelper.handleErrorAuto(mApplicationContext, throwable);

                        if (isViewAttached()) {
                            getMvpView().sendVerifyCodeCallBack(false);
                        }
                    }
                });
    }

    public void checkVerifyCode(String code) {
        HashMap<String, String> params = new HashMap<>();
        // Sends the token from step 2 along with the code the user typed.
        params.put("service_token", cacheServiceToken);
        params.put("code", code);
        RequestBody body = RequestBody.create(MediaType.parse("application/json"), new JSONObject(params).toString());
        RetrofitUtils.getApi()
                .findPassword(3, body)
                .enqueue(new MainThreadJsonCallBack() {
                    @Override
                    public void onMainThreadSuccess(Call<ResponseBody> call, JSONObject response) {
                        super.onMainThreadSuccess(call, response);

                        try {
                            // If step 3 returns no token, the view gets null and the method
                            // returns, so the earlier cached token is never passed on as if it
                            // came from this step.
                            cacheServiceToken = response.getString("service_token");
                        } catch (JSONException e) {
                            e.printStackTrace();
                            if (isViewAttached()) {
                                getMvpView().checkVerifyCodeCallBack(null);
                            }
                            return;
                        }

                        if (isViewAttached()) {
                            // The freshly cached token is handed to the view, which passes it on
                            // to ModifyPassword.
                            getMvpView().checkVerifyCodeCallBack(cacheServiceToken);
                        }
                    }

                    @Override
                    public void onMainThreadFailure(Call<ResponseBody> call, Throwable throwable) {
                        super.onMainThreadFailure(call, throwable);

                        ErrorHelper.handleErrorAuto(mApplicationContext, throwable);

                        if (isViewAttached()) {
                            // A null token tells the view to enable its next button again without
                            // leaving the screen.
                            getMvpView().checkVerifyCodeCallBack(null);
                        }
                    }
                });
    }
}
