/*
 * Parses the raw ResponseBody into a JSONObject on the UI thread and passes it to the JSONObject
 * overload. An empty body becomes an empty object, and any read or parse error goes to
 * onMainThreadFailure.
 */
package com.teltario.sdk.common.network;

import android.text.TextUtils;

import okhttp3.ResponseBody;

import org.json.JSONObject;

import retrofit2.Call;

public class MainThreadJsonCallBack extends MainThreadCallBack<ResponseBody> {
    @Override
    public void onMainThreadSuccess(Call<ResponseBody> call, ResponseBody responseBody) {
        try {
            // string() reads the whole body and closes it, so the body can be read only once.
            String body = responseBody.string();
            if (!TextUtils.isEmpty(body)) {
                onMainThreadSuccess(call, new JSONObject(body));
            } else {
                onMainThreadSuccess(call, new JSONObject());
            }
        } catch (Exception e) {
            onMainThreadFailure(call, e);
        }
    }

    /**
     * @param responseBody json 返回数据
     */
    public void onMainThreadSuccess(Call<ResponseBody> call, JSONObject responseBody) {

    }
}
