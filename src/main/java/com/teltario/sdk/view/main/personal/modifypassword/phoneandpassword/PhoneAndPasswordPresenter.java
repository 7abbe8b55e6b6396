/*
 * Drives a three-step password change over one endpoint. sendVerifyCode requests an SMS code for a
 * phone number, checkVerifyCode submits that number with the code, and modifyPassword submits the
 * new password twice. The three calls differ in their JSON body and in the third argument, which
 * is 1, 2 and 3. The first two success handlers store the service_token from the response in
 * cacheServiceToken, and the next request sends it, so the steps must run in that order. Each
 * result reaches the attached view as a boolean, and failed calls are also passed to ErrorHelper.
 */
package com.teltario.sdk.view.main.personal.modifypassword.phoneandpassword;

import android.text.TextUtils;

import com.teltario.sdk.common.helper.ErrorHelper;
import com.teltario.sdk.common.manager.UserManager;
import com.teltario.sdk.common.network.MainThreadCallBack;
import com.teltario.sdk.common.network.RetrofitUtils;
import com.teltario.sdk.mvp.BasePresenter;
import com.teltario.sdk.mvp.BaseView;

import java.io.IOException;
import java.util.HashMap;

import okhttp3.MediaType;
import okhttp3.RequestBody;
import okhttp3.ResponseBody;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;

public class PhoneAndPasswordPresenter extends BasePresenter<PhoneAndPasswordPresenter.PhoneAndPasswordView> {

    /**
     * Token handed from one step to the next. The success handlers of the first two steps write
     * it, and the bodies of the last two steps read it. It is null before the first response and
     * after any response that lacks the key.
     */
    public String cacheServiceToken;


    public PhoneAndPasswordPresenter(PhoneAndPasswordView mvpView) {
        super(mvpView);
    }

    /**
     * 发送短信
     */
    public void sendVerifyCode(String phoneNum) {
        final HashMap<String, String> hashMap = new HashMap<>();
        hashMap.put("mobile", phoneNum);
        // The map is serialized as one JSON object with content type application/json and sent
        // together with the current access token.
        RequestBody body = RequestBody.create(MediaType.parse("application/json"), new JSONObject(hashMap).toString());
        RetrofitUtils.getApi().modifyPasswordPhoneAndPassword(UserManager.getSingleton().getAccessToken(), body, 1).enqueue(new MainThreadCallBack<ResponseBody>() {
            @Override
            public void onMainThreadSuccess(Call<ResponseBody> call, ResponseBody response) {
                super.onMainThreadSuccess(call, response);
                try {
                    cacheServiceToken = null;
                    JSONObject jsonObject = new JSONObject(response.string());
                    // A missing key or an unreadable body only logs the exception and leaves the
                    // field cleared.
                    cacheServiceToken = jsonObject.getString("service_token");
                } catch (IOException | JSONException e) {
                    e.printStackTrace();
                }
                // The view is called only while attached. The response has already been consumed
                // and the token stored either way, so a later step can still use it.
                if (isViewAttached()) {
                    // Success here means the response carried a non-empty service_token, not
                    // merely that the call completed.
                    getMvpView().sendVerifyCodeByCallBack(!TextUtils.isEmpty(cacheServiceToken));
                }
            }

            @Override
            public void onMainThreadFailure(Call<ResponseBody> call, Throwable t) {
                super.onMainThreadFailure(call, t);
                if (isViewAttached()) {
                    // A failed call reports false but leaves cacheServiceToken as it was, unlike a
                    // parsed response that lacks the key.
                    getMvpView().sendVerifyCodeByCallBack(false);
                }
                // Error handling runs whether or not the view is attached, and it uses the
                // application context rather than the view.
                ErrorHelper.handleErrorAuto(mApplicationContext, t);
            }
        });
    }

    /**
     * 检查验证码
     */
    public void checkVerifyCode(String phoneNum, String verifyCode) {
        final HashMap<String, String> hashMap = new HashMap<>();
        hashMap.put("mobile", phoneNum);
        hashMap.put("code", verifyCode);
        // Sends the token stored by sendVerifyCode. If that step has not produced one, this value
        // is null.
        hashMap.put("service_token", cacheServiceToken);
        RequestBody body = RequestBody.create(MediaType.parse("application/json"), new JSONObject(hashMap).toString());
        RetrofitUtils.getApi().modifyPasswordPhoneAndPassword(UserManager.getSingleton().getAccessToken(), body, 2).enqueue(new MainThreadCallBack<ResponseBody>() {
            @Override
            public void onMainThreadSuccess(Call<ResponseBody> call, ResponseBody response) {
                super.onMainThreadSuccess(call, response);
                try {
                    // Clearing first means a body that fails to parse or lacks service_token does
                    // not leave step one's token in place. The view then gets false, and
                    // modifyPassword would send null.
                    cacheServiceToken = null;
                    JSONObject jsonObject = new JSONObject(response.string());
                    cacheServiceToken = jsonObject.getString("service_token");
                } catch (IOException | JSONException e) {
                    e.printStackTrace();
                }
                if (isViewAttached()) {
                    getMvpView().checkVerifyCodeByCallBack(!TextUtils.isEmpty(cacheServiceToken));
                }
            }

            @Override
            public void onMainThreadFailure(Call<ResponseBody> call, Throwable t) {
                super.onMainThreadFailure(call, t);
                if (isViewAttached()) {
                    getMvpView().checkVerifyCodeByCallBack(false);
                }
                ErrorHelper.handleErrorAuto(mApplicationContext, t);
            }
        });
    }

    /**
     * 密码更新
     */
    public void modifyPassword(String newPassword, String newPasswordAgain) {
        final HashMap<String, String> hashMap = new HashMap<>();
        hashMap.put("password", newPassword);
        hashMap.put("password_again", newPasswordAgain);
        // This is the token returned by checkVerifyCode, because that handler replaced the one
        // from sendVerifyCode.
        hashMap.put("service_token", cacheServiceToken);
        RequestBody body = RequestBody.create(MediaType.parse("application/json"), new JSONObject(hashMap).toString());
        RetrofitUtils.getApi().modifyPasswordPhoneAndPassword(UserManager.getSingleton().getAccessToken(), body, 3).enqueue(new MainThreadCallBack<ResponseBody>() {
            @Override
            public void onMainThreadSuccess(Call<ResponseBody> call, ResponseBody response) {
                // Reports true for any completed call without reading the body, and leaves the
                // stored token unchanged.
                super.onMainThreadSuccess(call, response);
                if (isViewAttached()) {
                    getMvpView().modifyPasswordCallBack(true);
                }
            }

            @Override
            public void onMainThreadFailure(Call<ResponseBody> call, Throwable t) {
                super.onMainThreadFailure(call, t);
                if (isViewAttached()) {
                    getMvpView().modifyPasswordCallBack(false);
                }
                ErrorHelper.handleErrorAuto(mApplicationContext, t);
            }
        });
    }


    /**
     * Callbacks the presenter invokes on the view, one per step, each taking whether that step
     * succeeded.
     */
    public interface PhoneAndPasswordView extends BaseView {

        /**
         * 发送验证码
         *
         * @param success 成功or失败
         */
        void sendVerifyCodeByCallBack(boolean success);

        /**
         * 检验验证码
         *
         * @param success 成功or失败
         */
        void checkVerifyCodeByCallBack(boolean success);

        /**
         * 修改密码
         *
         * @param success 成功or失败
         */
        void modifyPasswordCallBack(boolean success);
    }
}
