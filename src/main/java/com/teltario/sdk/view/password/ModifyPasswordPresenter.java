/*
 * Sends the new password as step 4 of the same findPassword endpoint, with the service token and
 * both password entries in one JSON body. It reports a plain success flag back to
 * ModifyPasswordView. The flag reflects only whether the request succeeded; the response body is
 * never read.
 */
package com.teltario.sdk.view.password;

import com.teltario.sdk.common.helper.ErrorHelper;
import com.teltario.sdk.common.network.MainThreadJsonCallBack;
import com.teltario.sdk.common.network.RetrofitUtils;
import com.teltario.sdk.mvp.BasePresenter;
import com.teltario.sdk.mvp.BaseView;

import java.util.HashMap;

import okhttp3.MediaType;
import okhttp3.RequestBody;
import okhttp3.ResponseBody;

import org.json.JSONObject;

import retrofit2.Call;

public class ModifyPasswordPresenter extends BasePresenter<ModifyPasswordPresenter.ModifyPasswordView> {

    public ModifyPasswordPresenter(ModifyPasswordView mvpView) {
        super(mvpView);
    }

    /** ModifyPasswordPresenter-ModifyPasswordView */
    public interface ModifyPasswordView extends BaseView {
        /**
         * Receives true after a successful reply and false after a failure.
         */
        void modifyPasswordCallback(boolean success);
    }

    /** METHODS */
    public void modifyPassword(String serviceToken, String password, String passwordAgain) {
        // The body becomes a JSON object with the keys service_token, password and password_again.
        HashMap<String, String> params = new HashMap<>();
        params.put("service_token", serviceToken);
        params.put("password", password);
        params.put("password_again", passwordAgain);
        RequestBody body = RequestBody.create(MediaType.parse("application/json"), new JSONObject(params).toString());
        RetrofitUtils.getApi()
                .findPassword(4, body)
                .enqueue(new MainThreadJsonCallBack() {
                    @Override
                    public void onMainThreadSuccess(Call<ResponseBody> call, JSONObject response) {
                        super.onMainThreadSuccess(call, response);

                        if (isViewAttached()) {
                            // The parsed response is not inspected; reaching this callback alone
                            // counts as success.
                            getMvpView().modifyPasswordCallback(true);
                        }
                    }

                    @Override
                    public void onMainThreadFailure(Call<ResponseBody> call, Throwable throwable) {
                        super.onMainThreadFailure(call, throwable);

                        // The error goes to ErrorHelper before the view is told false.
                        ErrorHelper.handleErrorAuto(mApplicationContext, throwable);

                        if (isViewAttached()) {
                            getMvpView().modifyPasswordCallback(false);
                        }
                    }
                });
    }
}
