/*
 * Sends an already serialized JSON log batch to a fixed logging endpoint with one shared OkHttp
 * client. init must run first to build the client; postCachedLog then posts synchronously and
 * turns every outcome into a boolean. LogPostUtils is the caller here, on its background executor.
 */
package com.teltario.sdk.common.utils;

import android.content.Context;

import com.melteren.sls.android.sdk.ResponseParsers;
import com.melteren.sls.android.sdk.request.PostCachedLogRequest;

import java.util.concurrent.TimeUnit;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * 日志服务客户端：把已序列化为JSON的日志POST到 {ENDPOINT}{project}/logstores/{logstore}
 */
public class LogHubUtils {

    private static final String ENDPOINT = "https://log.service.example/";

    /**
     * Created once by init and shared by all posts; until then postCachedLog reports failure
     * instead of sending.
     */
    private static OkHttpClient sClient;

    public static synchronized void init(Context context) {
        if (sClient == null) {
            sClient = new OkHttpClient.Builder()
                    .connectTimeout(10, TimeUnit.SECONDS)
                    .readTimeout(10, TimeUnit.SECONDS)
                    .build();
        }
    }

    /**
     * 同步上报（在子线程调用），成功返回true，任何失败返回false、不抛出
     */
    static boolean postCachedLog(PostCachedLogRequest request) {
        // Calling before init gives false, so the caller keeps its events cached for a later try.
        if (sClient == null) {
            return false;
        }
        Request httpRequest = new Request.Builder()
                .url(ENDPOINT + request.mProject + "/logstores/" + request.mLogStoreName)
                .post(RequestBody.create(MediaType.parse(request.logContentType), request.mJsonString))
                .build();
        Response response = null;
        try {
            response = sClient.newCall(httpRequest).execute();
            // The body goes through the response parser first; if parsing throws, the catch
            // returns false even when the HTTP status was a success.
            new ResponseParsers.PostCachedLogResponseParser().parse(response);
            return response.isSuccessful();
        } catch (Exception e) {
            LogUtils.log("post log failure=>" + e);
            return false;
        } finally {
            // The response is closed on every path, including the exceptional ones, so its
            // connection is released.
            if (response != null) {
                response.close();
            }
        }
    }
}
