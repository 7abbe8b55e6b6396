// Stand-in for the QuickSDK framework (the host): only what the channel adapters call.
package com.quicksdk.ex;

import android.util.Log;

/**
 * 收集渠道适配器里的异常；这个替身只把它记到日志里。
 */
public class ExCollector {

    public static void reportError(Exception e, ExNode node) {
        Log.e("QuickSDK", "error at " + node, e);
    }
}
