/*
 * Requests a login verification code for a mobile number and reports the outcome to the attached
 * view. sendVerifyCode posts a JSON body to the API together with the configured game id. On
 * success the returned service token is stored in cacheServiceToken and a toast confirms the send;
 * on failure the error goes to ErrorHelper. Both paths check that the view is still attached
 * before calling sendVerifyCodeCallBack.
 */
package com.teltario.sdk.view.login.phone;

import com.teltario.sdk.common.Config;
import com.teltario.sdk.common.helper.ErrorHelper;
import com.teltario.sdk.common.manager.SentryManager;
import com.teltario.sdk.common.network.MainThreadJsonCallBack;
import com.teltario.sdk.common.network.RetrofitUtils;
import com.teltario.sdk.common.utils.RuntimeUtils;
import com.teltario.sdk.data.ErrorEntity;
import com.teltario.sdk.mvp.BasePresenter;
import com.teltario.sdk.mvp.BaseView;

import java.util.HashMap;

import okhttp3.MediaType;
import okhttp3.RequestBody;
import okhttp3.ResponseBody;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;

public class PhoneLoginPresenter extends BasePresenter<PhoneLoginPresenter.PhoneLoginView> {

    /**
     * Set from the service_token field of the last successful code request. It stays null until
     * then and is not cleared when a request fails.
     */
    public String cacheServiceToken;


    public PhoneLoginPresenter(PhoneLoginView mvpView) {
        super(mvpView);
    }

    /**
     * 发送验证码
     *
     * @param account 手机号
     */
    public void sendVerifyCode(String account) {
        HashMap<String, String> hashMap = new HashMap<>();
        hashMap.put("mobile", account);
        // The body holds only the mobile key, mapped to the given account string.
        JSONObject jsonObject = new JSONObject(hashMap);
        RequestBody requestBody = RequestBody.create(MediaType.parse("application/json"), jsonObject.toString());
        RetrofitUtils.getApi().getVerifyCodeByLogin(Config.sGameId, requestBody).enqueue(new MainThreadJsonCallBack() {
            @Override
            public void onMainThreadSuccess(Call<ResponseBody> call, JSONObject responseJson) {
                super.onMainThreadSuccess(call, responseJson);
                try {
                    cacheServiceToken = responseJson.getString("service_token");
                    RuntimeUtils.getInstance().toast(mApplicationContext, "验证码已发送");
                } catch (JSONException e) {
                    e.printStackTrace();
                    // A missing or non-string service_token is reported along with the endpoint
                    // path. The view is still told true below, and cacheServiceToken keeps its
                    // previous value.
                    SentryManager.getInstance().onJsonExceptionEvent(e, "/users:login-use-mobile-code",
                            responseJson);
                }
                // The view may detach while the request is in flight, and in that case the
                // callback is skipped.
                if (isViewAttached()) {
                    getMvpView().sendVerifyCodeCallBack(true);
                }
            }

            @Override
            public void onMainThreadFailure(Call<ResponseBody> call, Throwable t) {
                super.onMainThreadFailure(call, t);
                ErrorEntity errorEntity = ErrorHelper.getErrorEntity(t);
                ErrorHelper.handleErrorAuto(mApplicationContext, errorEntity);
                if (isViewAttached()) {
                    getMvpView().sendVerifyCodeCallBack(false);
                }
            }
        });
    }

    /**
     * isSuccess is true exactly when the request reached the success callback, whether or not the
     * token could be read.
     */
    public interface PhoneLoginView extends BaseView {

        void sendVerifyCodeCallBack(boolean isSuccess);

    }
}
