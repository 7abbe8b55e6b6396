/*
 * LinearLayoutManager whose smoothScrollToPosition uses a scroller with an adjustable speed, given
 * in milliseconds per inch.
 */
package com.teltario.sdk.widget;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.LinearSmoothScroller;
import android.support.v7.widget.RecyclerView;
import android.util.DisplayMetrics;

/**
 * 可设置smoothScrollToPosition滑动速度的LinearLayoutManager
 */
public class SpeedLinearLayoutManager extends LinearLayoutManager {

    /**
     * 滑过1英寸所用的毫秒数，越大越慢
     */
    private float mMillisecondsPerInch = 25F;

    public SpeedLinearLayoutManager(Context context, int orientation, boolean reverseLayout) {
        super(context, orientation, reverseLayout);
    }

    /**
     * Applies to scrollers created by later smoothScrollToPosition calls, since each call builds a
     * new scroller that reads this field.
     */
    public void setMillisecondsPerInch(float millisecondsPerInch) {
        mMillisecondsPerInch = millisecondsPerInch;
    }

    @Override
    public void smoothScrollToPosition(RecyclerView recyclerView, RecyclerView.State state, int position) {
        LinearSmoothScroller smoothScroller = new LinearSmoothScroller(recyclerView.getContext()) {
            @Override
            protected float calculateSpeedPerPixel(DisplayMetrics displayMetrics) {
                // Turns ms per inch into ms per pixel. At 25 ms and 480 dpi this gives about
                // 0.052, so 1000 pixels take about 52 ms.
                return mMillisecondsPerInch / displayMetrics.densityDpi;
            }
        };
        smoothScroller.setTargetPosition(position);
        startSmoothScroll(smoothScroller);
    }
}
