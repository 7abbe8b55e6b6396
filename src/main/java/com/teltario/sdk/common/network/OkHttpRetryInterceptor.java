/*
 * Wraps each call with token upkeep and retries. Before sending, a logged-in user's expired access
 * token triggers a refresh. The request is then sent, and a null result from doRequest, meaning
 * any exception, is sent again. A 400 or 401 is first offered to SingletonOfflineDialogHelper,
 * which can end handling there. A remaining 401 asks TokenManager for a new token: its success
 * callback resends with that token, and its failure callback replaces the body with the message.
 */
package com.teltario.sdk.common.network;

import android.text.TextUtils;

import com.teltario.sdk.common.Config;
import com.teltario.sdk.common.manager.TokenManager;
import com.teltario.sdk.common.manager.UserManager;
import com.teltario.sdk.common.utils.TimeUtils;
import com.teltario.sdk.data.Login;
import com.teltario.sdk.dialog.SingletonOfflineDialogHelper;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.MediaType;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

class OkHttpRetryInterceptor implements Interceptor {

    /**
     * Counts sends after the first, so there are up to four sends in all.
     */
    private static final int MAX_RETRY_COUNT = 3;

    @Override
    public Response intercept(Chain chain) throws IOException {
        // 不是renew请求并且已登录
        if (!chain.request().url().toString().contains("renew") && UserManager.getSingleton().isLoggedIn()) {
            Login.AccessToken access = UserManager.getSingleton().getLoginData().getToken().getAccess();
            if (!TextUtils.isEmpty(access.getValue())
                && access.getExpire() < TimeUtils.getTime(Config.applicationContext)) {
                TokenManager.getSingleton().refreshToken(access.getValue(), null);
            }
        }
        final Request request = chain.request();
        // 每次调用各自的响应：拦截器同时处理多个请求
        final Response[] response = {doRequest(chain, request)};
        String requestUrl = request.url().toString();
        //响应失败重试3次
        int tryCount = 0;
        // Trace: the first send fails, then tryCount becomes 1, 2 and 3 with a send each; at 4 the
        // loop stops.
        while (response[0] == null && ++tryCount <= MAX_RETRY_COUNT) {
            response[0] = doRequest(chain, request);
        }

        if (response[0] != null) {
            int httpCode = response[0].code();
            // 离线并且响应码等于401或400
            if ((httpCode == 401 || httpCode == 400) &&
                SingletonOfflineDialogHelper.handleRunningOfflineAndInvalidLoginData(response[0])) {
                return response[0];
            }
        }

        // 判断response 是否是401
        if (response[0] != null && response[0].code() == 401 && !requestUrl.contains("users:renew")) {
            // The old token is read from this request's TOKEN header and handed to the refresh.
            String token = request.header("TOKEN");
            TokenManager.getSingleton().refreshToken(token, new TokenManager.IRefreshTokenCallBack() {
                @Override
                public void onSuccess(String newToken) {
                    Request.Builder builder = request.newBuilder();
                    builder.header("TOKEN", newToken);
                    // The 401 response is closed before resending so its connection is released.
                    response[0].close();
                    response[0] = doRequest(chain, builder.build());
                }

                @Override
                public void onFailure(String message) {
                    if (response[0] != null) {
                        response[0] = response[0].newBuilder()
                            .body(ResponseBody.create(MediaType.parse("application/json"), message))
                            .build();
                    }
                }
            });
        }

        if (response[0] == null) {
            // Every attempt produced no response; OkHttp expects failures from intercept as
            // IOException.
            throw new IOException();
        }
        return response[0];

    }


    /**
     * Sends through the rest of the chain. Any exception is printed and turned into null so the
     * caller can retry.
     */
    private Response doRequest(Chain chain, Request request) {
        Response response = null;
        try {
            response = chain.proceed(request);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return response;
    }

}
