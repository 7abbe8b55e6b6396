/*
 * Checks that successful responses from the signed API carry a signature matching their JSON body,
 * and turns failed checks into a made-up 400 response. As a network interceptor it sees the
 * request after OkHttpInterceptor has added the Authorization header. The expected value is
 * utils.getSignature over the body text joined by "#" to the request's own signature.
 */
package com.teltario.sdk.common.network;

import android.content.Context;
import android.text.TextUtils;

import com.teltario.sdk.utils;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.MediaType;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

class OkHttpNetworkInterceptor implements Interceptor {

    /**
     * Body of every made-up 400 response, encoded with the platform default charset.
     */
    private static final byte[] ERROR_BODY = "{\"msg\":\"BAD DATA\"}".getBytes();

    private final Context mContext;

    OkHttpNetworkInterceptor(Context context) {
        mContext = context.getApplicationContext();
    }

    @Override
    public Response intercept(Chain chain) throws IOException {
        Request request = chain.request();
        Response response = chain.proceed(request);
        String urlStr = request.url().toString();

        if (urlStr.startsWith("https://api.service.example/v4d5/") && !urlStr.endsWith("util/time") && response.code() == 200) {

            //校验请求头中的signature
            String requestAuth = request.header("Authorization");
            String responseAuth = response.header("Authorization");
            // A request without a two-part Authorization header was never signed, so its response
            // passes unchecked. For example, "SIGNATURE-V2 abc" splits into two parts, but
            // "SIGNATURE-V2 a b" gives three.
            if (TextUtils.isEmpty(requestAuth) || requestAuth.split(" ").length != 2) {
                return response;
            }
            // A signed request whose response lacks a two-part Authorization header is treated as
            // tampered.
            if (TextUtils.isEmpty(responseAuth) || responseAuth.split(" ").length != 2) {
                return badRequest(response);
            }
            String requestSignature = requestAuth.split(" ")[1];

            //校验响应体的signature
            String responseSignature = response.header("Authorization").split(" ")[1];

            // peekBody copies up to this many bytes without consuming the real body, so the caller
            // can still read it.
            MediaType contentType = response.peekBody(2147483646L).contentType();
            // Parameters are dropped, so "application/json; charset=utf-8" matches. Bodies that
            // are not JSON are accepted without a body check.
            if (contentType != null && "application/json".equals(contentType.type() + "/" + contentType.subtype())) {
                String body = response.peekBody(2147483646L).string();
                body = body + "#" + requestSignature;
                String signature = utils.getSignature(mContext, body);
                // A null signature from the helper counts as a pass.
                if (signature != null && !signature.equals(responseSignature)) {
                    return badRequest(response);
                }
            }
        }

        return response;
    }

    /**
     * Closes the network body before replacing it; the headers and the request link of the
     * original response are kept.
     */
    private Response badRequest(Response response) {
        if (response.body() != null) {
            response.body().close();
        }
        return response.newBuilder()
                .code(400)
                .message("Bad Request")
                .body(ResponseBody.create(MediaType.parse("application/json"), ERROR_BODY))
                .build();
    }
}
