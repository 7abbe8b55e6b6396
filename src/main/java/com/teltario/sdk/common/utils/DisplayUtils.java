/*
 * Converts density-independent pixels to pixels, rounding to nearest: 10dp at density 1.5 gives
 * 15.
 */
package com.teltario.sdk.common.utils;

import android.content.Context;

public class DisplayUtils {

    public static int dip2px(Context context, float dpValue) {
        final float scale = context.getResources().getDisplayMetrics().density;
        return (int) (dpValue * scale + 0.5f);
    }

    public static int dp2px(Context context, float dpValue) {
        return dip2px(context, dpValue);
    }
}
