/*
 * Posts JSON device data, built by DeviceInfo.toJson, to the gid service synchronously on the
 * calling thread, through one shared OkHttp client. post() returns the body only for a successful
 * response. Each public method catches every exception and prints it only when GidHelper.DEBUG is
 * set. Whether to send is decided by the allowRequestInternet argument for supplement, and by
 * deviceInfo.isAllowInternet for generate and merge.
 */
package com.gh.gid.network;

import android.content.Context;
import android.text.TextUtils;

import com.gh.gid.DeviceInfo;
import com.gh.gid.GidHelper;
import com.gh.gid.LogUtils;

import org.json.JSONObject;

import java.util.concurrent.TimeUnit;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * gid 服务请求，均为同步请求，由 GidHelper 在子线程中调用；未允许网络请求时不发送
 */
public class NetworkHelper {
    private static final String GID_API_HOST = "https://app.service.example/v5d3/";
    private static final MediaType JSON = MediaType.parse("application/json; charset=utf-8");

    /**
     * One client with a 5-second connect timeout and a 10-second read timeout serves every
     * request.
     */
    private final OkHttpClient mClient = new OkHttpClient.Builder()
            .connectTimeout(5, TimeUnit.SECONDS)
            .readTimeout(10, TimeUnit.SECONDS)
            .build();

    /**
     * 向服务器补充 gid 对应的设备信息
     */
    public void supplementGidInfo(Context context, String gid, boolean allowRequestInternet) {
        if (!allowRequestInternet) {
            return;
        }
        try {
            // Builds a separate DeviceInfo with allowInternet true only to produce the body; the
            // gid is then added to it.
            JSONObject body = new DeviceInfo(context, true).toJson();
            body.put("gid", gid);
            post("gids:supplement", body);
        } catch (Exception e) {
            if (GidHelper.DEBUG) e.printStackTrace();
        }
    }

    /**
     * 根据设备信息向服务器请求生成 gid
     */
    public void requestGenerateGid(DeviceInfo deviceInfo, GidGenerateCallback callback) {
        // Starting from "" means each of these ends in onFailure: no network permission, a null
        // response, an exception, or a response without "gid" (optString gives ""). Every call
        // gets exactly one callback.
        String gid = "";
        try {
            String response = deviceInfo.isAllowInternet() ? post("gids", deviceInfo.toJson()) : null;
            if (response != null) {
                gid = new JSONObject(response).optString("gid");
            }
        } catch (Exception e) {
            if (GidHelper.DEBUG) e.printStackTrace();
        }
        if (TextUtils.isEmpty(gid)) {
            callback.onFailure();
        } else {
            callback.onSuccess(gid);
        }
    }

    /**
     * 将 fromGid 合并到 toGid，成功时回调服务器返回的 json
     */
    public void requestMergeGid(String fromGid, String toGid, DeviceInfo deviceInfo, GidMergeCallback callback) {
        // Without network permission, the method returns without calling the callback at all,
        // unlike requestGenerateGid.
        if (!deviceInfo.isAllowInternet()) {
            return;
        }
        String response = null;
        try {
            JSONObject body = deviceInfo.toJson();
            body.put("from_gid", fromGid);
            body.put("to_gid", toGid);
            response = post("gids:merge", body);
        } catch (Exception e) {
            if (GidHelper.DEBUG) e.printStackTrace();
        }
        // The callback runs only with a non-null response; a failed request or an exception
        // produces no callback.
        if (response != null) {
            callback.onSuccess(response);
        }
    }

    /**
     * @return 请求成功时的响应内容，否则 null
     */
    private String post(String path, JSONObject body) throws Exception {
        // The path is appended to the base host, for example "gids:merge".
        Request request = new Request.Builder()
                .url(GID_API_HOST + path)
                .post(RequestBody.create(JSON, body.toString()))
                .build();
        // Try-with-resources closes the response even after the body is read; a network failure
        // makes execute() throw, and the callers catch it.
        try (Response response = mClient.newCall(request).execute()) {
            LogUtils.log(path + " response code=>" + response.code());
            // A non-2xx status, or a missing body, falls through to return null.
            if (response.isSuccessful() && response.body() != null) {
                return response.body().string();
            }
        }
        return null;
    }

    public static NetworkHelper getInstance() {
        return NetworkHelperHolder.INSTANCE;
    }

    /**
     * The holder class is loaded on the first getInstance() call, and Java's class initialization
     * creates the single instance thread-safely.
     */
    private static class NetworkHelperHolder {
        private static final NetworkHelper INSTANCE = new NetworkHelper();
    }
}
