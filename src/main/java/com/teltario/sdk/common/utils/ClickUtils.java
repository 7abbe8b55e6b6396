/*
 * Debounces clicks with one shared last-click record across all callers.
 */
package com.teltario.sdk.common.utils;

import android.os.SystemClock;

/**
 * 防止快速重复点击
 */
public class ClickUtils {

    private static final long DEFAULT_INTERVAL = 500L;

    private static long sLastClickTime;
    private static int sLastViewId;

    public static boolean isFastDoubleClick() {
        return isFastDoubleClick(-1, DEFAULT_INTERVAL);
    }

    /**
     * 同一个view在intervalMs内的再次点击视为快速点击
     */
    public static synchronized boolean isFastDoubleClick(int viewId, long intervalMs) {
        long now = SystemClock.elapsedRealtime();
        // A rejected click doesn't move the timer: with the 500 ms default, clicks on one id at 0,
        // 300 and 600 ms give false, true, false.
        if (viewId == sLastViewId && now - sLastClickTime < intervalMs) {
            return true;
        }
        sLastViewId = viewId;
        sLastClickTime = now;
        return false;
    }
}
