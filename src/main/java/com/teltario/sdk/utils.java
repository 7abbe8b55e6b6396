/*
 * Gets API request signatures from native code. The Java overload writes body, URL and HTTP method
 * into the static map, then calls the native overload with only the context. Being synchronized,
 * two calls through it cannot interleave their writes and native calls.
 */
package com.teltario.sdk;

import android.content.Context;

import com.teltario.sdk.common.utils.TimeUtils;

import java.util.ArrayList;
import java.util.HashMap;

public class utils {

    public static HashMap<String, String> mmap = new HashMap<String, String>();

    // 获取接口签名
    public static synchronized ArrayList<String> getAPISignature(Context context, String message, String url, String method) {
        mmap.put("body", message);
        mmap.put("url", url);
        mmap.put("http_method", method);

        return getAPISignature(context);
    }

    public static long getTime(Context context) {
        return TimeUtils.getTime(context);
    }

    public static native ArrayList<String> getAPISignature(Context context);
    public static native String getSignature(Context context,String type);
}
