/*
 * Logs to logcat at debug level only when GidHelper.DEBUG is on; logInRelease always logs at error
 * level.
 */
package com.gh.gid;

import android.util.Log;

public class LogUtils {
    public static final String TAG = "GID_LOG";

    public static void log(String message) {
        if (GidHelper.DEBUG) Log.d(TAG, message);
    }

    public static void logInRelease(String message) {
        Log.e(TAG, message);
    }
}
