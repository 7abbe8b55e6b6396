/*
 * Writes to logcat under one tag: log only when Config.DEBUG is set, errorLog always.
 */
package com.teltario.sdk.common.utils;

import android.util.Log;

import com.teltario.sdk.common.Config;

public class LogUtils {
    public static final String TAG = "TELTARIO_LOG";

    public static void log(String message) {
        if (Config.DEBUG) Log.d(TAG, message);
    }

    public static void errorLog(String message) {
        Log.e(TAG, message);
    }
}
