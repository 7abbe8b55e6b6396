/*
 * Sends the two new-password values as a JSON body to the phone-only password change call, with
 * the current user's access token, and reports the outcome to the view. The request runs
 * asynchronously. MainThreadCallBack delivers success or failure on the main thread, and the view
 * is called only if it is still attached.
 */
package com.teltario.sdk.view.main.personal.modifypassword.phone;

import com.teltario.sdk.common.helper.ErrorHelper;
import com.teltario.sdk.common.manager.UserManager;
import com.teltario.sdk.common.network.MainThreadCallBack;
import com.teltario.sdk.common.network.RetrofitUtils;
import com.teltario.sdk.mvp.BasePresenter;
import com.teltario.sdk.mvp.BaseView;

import java.util.HashMap;

import okhttp3.MediaType;
import okhttp3.RequestBody;
import okhttp3.ResponseBody;

import org.json.JSONObject;

import retrofit2.Call;

public class OnlyPhonePresenter extends BasePresenter<OnlyPhonePresenter.PhoneOnlyView> {

    public OnlyPhonePresenter(PhoneOnlyView mMvpView) {
        super(mMvpView);
    }

    public void modifyPassword(String newPassword, String newPasswordAgain) {
        // Inputs "abc" and "abc" give the body {"new_password":"abc","new_password_again":"abc"};
        // key order in the JSON is not fixed.
        HashMap<String, String> map = new HashMap<>();
        map.put("new_password", newPassword);
        map.put("new_password_again", newPasswordAgain);
        RequestBody requestBody = RequestBody.create(MediaType.parse("application/json"),
                new JSONObject(map).toString());
        Call<ResponseBody> call = RetrofitUtils.getApi().modifyPasswordOnlyPhone(
                UserManager.getSingleton().getAccessToken(), requestBody);
        call.enqueue(new MainThreadCallBack<ResponseBody>() {
            @Override
            public void onMainThreadSuccess(Call<ResponseBody> call, ResponseBody response) {
                super.onMainThreadSuccess(call, response);
                // The view may have gone while the call was in flight; this check keeps the
                // callback off a detached view.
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
                // Uses the application context and runs even when the view is detached, so the
                // error is still handled.
                ErrorHelper.handleErrorAuto(mApplicationContext, t);
            }
        });
    }

    /**
     * The fragment implements this contract: true means the request succeeded and false that it
     * failed.
     */
    public interface PhoneOnlyView extends BaseView {
        void modifyPasswordCallBack(boolean result);
    }
}
