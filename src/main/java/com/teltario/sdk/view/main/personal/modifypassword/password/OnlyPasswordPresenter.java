/*
 * Sends the password change for the original-password form as a JSON body with original_password,
 * new_password and new_password_again, authorized with the current access token. The result
 * reaches the attached view as a boolean. On failure the error is also shown to the user, either
 * by a toast or through the generic error handler.
 */
package com.teltario.sdk.view.main.personal.modifypassword.password;

import com.teltario.sdk.common.helper.ErrorHelper;
import com.teltario.sdk.common.manager.UserManager;
import com.teltario.sdk.common.network.MainThreadCallBack;
import com.teltario.sdk.common.network.RetrofitUtils;
import com.teltario.sdk.common.utils.RuntimeUtils;
import com.teltario.sdk.data.ErrorEntity;
import com.teltario.sdk.mvp.BasePresenter;
import com.teltario.sdk.mvp.BaseView;

import java.util.HashMap;

import okhttp3.MediaType;
import okhttp3.RequestBody;
import okhttp3.ResponseBody;

import org.json.JSONObject;

import retrofit2.Call;

public class OnlyPasswordPresenter extends BasePresenter<OnlyPasswordPresenter.PasswordOnlyView> {

    public OnlyPasswordPresenter(PasswordOnlyView mvpView) {
        super(mvpView);
    }

    public void modifyPassword(String oldPassword, String password, String passwordConfirm) {
        HashMap<String,String> params = new HashMap<>();
        params.put("original_password",oldPassword);
        params.put("new_password", password);
        params.put("new_password_again", passwordConfirm);
        // The map is serialized with org.json, so quotes or other special characters in a password
        // are escaped inside the JSON body.
        RequestBody body = RequestBody.create(MediaType.parse("application/json"), new JSONObject(params).toString());
        RetrofitUtils.getApi().modifyPasswordOnlyPassword(UserManager.getSingleton().getAccessToken(), body).enqueue(new MainThreadCallBack<ResponseBody>() {
            @Override
            public void onMainThreadSuccess(Call<ResponseBody> call, ResponseBody response) {
                super.onMainThreadSuccess(call, response);
                if (isViewAttached()) {
                    getMvpView().modifyPasswordCallBack(true);
                }
            }

            @Override
            public void onMainThreadFailure(Call<ResponseBody> call, Throwable throwable) {
                super.onMainThreadFailure(call, throwable);
                if (isViewAttached()) {
                    getMvpView().modifyPasswordCallBack(false);
                }
                // Error reporting uses the application context and runs even when the view is
                // detached. A code of 4000392 gets the fixed "原密码错误" toast, and any other code
                // goes to ErrorHelper.handleError.
                ErrorEntity error = ErrorHelper.getErrorEntity(throwable);
                if (error.getCode() == 4000392) {
                    RuntimeUtils.getInstance().toast(mApplicationContext,"原密码错误");
                } else {
                    ErrorHelper.handleError(mApplicationContext,error);
                }
            }
        });
    }

    public interface PasswordOnlyView extends BaseView {
        void modifyPasswordCallBack(boolean isSuccess);
    }
}
