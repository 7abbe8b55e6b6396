/*
 * check sends two independent requests. The first is a payment configuration check, whose HTTP 400
 * error message is written to the log. The second is a member check, whose result this class
 * leaves to the default RetrofitCallBack.
 */
package com.teltario.sdk.common.helper;

import android.util.Log;

import com.teltario.sdk.common.manager.UserManager;
import com.teltario.sdk.common.network.RetrofitCallBack;
import com.teltario.sdk.common.network.RetrofitUtils;

import java.io.IOException;

import okhttp3.ResponseBody;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.HttpException;

public class DataCheckHelper {

    public void check() {
        checkPay();
        checkZyMember();
    }

    // 检查支付
    private void checkPay() {
        // The platform string "android" is the only argument sent.
        RetrofitUtils.getApi().checkPay("android").enqueue(new RetrofitCallBack<ResponseBody>() {
            @Override
            public void onSuccess(Call<ResponseBody> call, ResponseBody response) {
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable throwable) {
                // Only an HttpException with status 400 is handled: its error body is parsed as
                // JSON and its msg field is logged between separator lines under the tag BR_SDK.
                // Other failures are ignored, and a body that can't be read or parsed only prints
                // a stack trace.
                if (throwable instanceof HttpException) {
                    HttpException exception = (HttpException) throwable;
                    if (exception.code() == 400) {
                        try {
                            String msg = exception.response().errorBody().string();
                            Log.e("BR_SDK", "================================");
                            Log.e("BR_SDK", "支付方式配置错误:\u3000" + new JSONObject(msg).getString("msg"));
                            Log.e("BR_SDK", "================================");
                        } catch (IOException | JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
        });
    }

    // 检查会员
    public void checkZyMember() {
        // The access token is read from UserManager at the moment of the call, and the plain
        // RetrofitCallBack means this class takes no action on the outcome.
        RetrofitUtils.getApi().checkZyMember(UserManager.getSingleton().getAccessToken())
                .enqueue(new RetrofitCallBack<>());
    }

    public static DataCheckHelper getInstance() {
        return DataCheckHolder.INSTANCE;
    }

    private static class DataCheckHolder {
        private static final DataCheckHelper INSTANCE = new DataCheckHelper();
    }

}
