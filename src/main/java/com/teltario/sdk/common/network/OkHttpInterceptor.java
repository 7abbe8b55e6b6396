/*
 * Signs outgoing requests and adds metadata to every request before it continues down the OkHttp
 * chain. A URL under the API base is signed unless it ends in util/time. For these, the body text,
 * URL and method go to utils.getAPISignature. Index 0 of the returned list is the URL to send, and
 * index 1 is the signature placed after "SIGNATURE-V2 " in the Authorization header. The path of
 * the returned URL is then compared with the original path, and a mismatch is reported. Every
 * other URL gets only the META header.
 */
package com.teltario.sdk.common.network;

import android.content.Context;
import android.net.Uri;

import com.teltario.sdk.common.helper.ExceptionHelper;
import com.teltario.sdk.common.helper.MetaHelper;
import com.teltario.sdk.utils;

import io.sentry.Sentry;

import java.io.IOException;
import java.util.ArrayList;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

import okio.Buffer;

class OkHttpInterceptor implements Interceptor {

    /**
     * Application context, taken in the constructor so the interceptor never holds an Activity.
     */
    private final Context mContext;

    OkHttpInterceptor(Context context) {
        mContext = context.getApplicationContext();
    }

    @Override
    public Response intercept(Chain chain) throws IOException {
        Request request = chain.request();
        String urlStr = request.url().toString();
        //给请求加上请求头
        if (urlStr.startsWith("https://api.service.example/v4d5/") && !urlStr.endsWith("util/time")) {
            ArrayList<String> result =
                    utils.getAPISignature(mContext, getBodyString(request), urlStr, request.method());
            request = request.newBuilder()
                    .addHeader("Authorization", "SIGNATURE-V2 " + result.get(1))
                    .addHeader("META", MetaHelper.getMetaData(mContext))
                    .url(result.get(0))
                    .build();

            // This runs after the signed request is already built, so the signed request proceeds
            // whatever the check finds, unless the helper throws.
            checkAPISignatureResult(urlStr, result);
        } else {
            request = request.newBuilder()
                    .addHeader("META", MetaHelper.getMetaData(mContext))
                    .build();
        }
        return chain.proceed(request);
    }

    /**
     * Returns the body as UTF-8 text, or an empty string in three cases: there is no body, its
     * length is 0 or unknown (-1), or writing it fails.
     */
    private String getBodyString(final Request request) {
        String body = "";
        try {
            if (request.body() != null && request.body().contentLength() > 0) {
                final Request copy = request;
                final Buffer buffer = new Buffer();
                // The body is copied into an in-memory okio buffer so it can be read as text for
                // the signature.
                copy.body().writeTo(buffer);
                body = buffer.readUtf8();
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return body;
    }

    /**
     * 检测签名结果
     */
    private void checkAPISignatureResult(String url, ArrayList<String> result) {
        try {
            Uri uri = Uri.parse(url);
            String signatureUrl = result.get(0);
            Uri signatureUri = Uri.parse(signatureUrl);
            String path = uri.getPath();
            String signaturePath = signatureUri.getPath();
            if (signaturePath == null) {
                throw new NullPointerException("signature url path is null, url=>" + url
                        + ", signatureUrl=>" + signatureUrl);
            }
            // Both sides come from Uri.getPath, so host and query play no part; /v4d5/users
            // matches /v4d5/users?x=1.
            if (!signaturePath.equals(path)) {
                throw new IllegalStateException("signature result is illegal: signaturePath=>"
                        + signaturePath + ", path=>" + path);
            }
        } catch (Exception e) {
            // Any failure here, including a parse error or the two thrown above, is sent to Sentry
            // and to ExceptionHelper instead of leaving intercept directly.
            Sentry.capture(e);
            ExceptionHelper.throwExceptionInDebugOrPostSentry(e);
        }
    }

}
