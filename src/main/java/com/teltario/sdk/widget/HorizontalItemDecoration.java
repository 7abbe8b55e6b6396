/*
 * Gives each RecyclerView item a gap on its right, with dp values converted to pixels at
 * construction; the three-argument constructor can also give the first item its own left gap.
 */
package com.teltario.sdk.widget;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.teltario.sdk.common.utils.DisplayUtils;

public class HorizontalItemDecoration extends RecyclerView.ItemDecoration {

    private final Paint paint = new Paint();

    private final int mInterval;

    /**
     * Stays 0 with the two-argument constructor, which turns the first-item case off.
     */
    private int mTopInterval;

    /**
     * @param interval 间距 单位 dp
     */
    public HorizontalItemDecoration(Context context, int interval) {
        paint.setColor(Color.WHITE);
        mInterval = DisplayUtils.dip2px(context, interval);
    }

    /**
     * @param interval    间距 单位 dp
     * @param topInterval 单独指定第一个位置的左侧间距 单位dp
     */
    public HorizontalItemDecoration(Context context, int interval, int topInterval) {
        paint.setColor(Color.WHITE);
        mInterval = DisplayUtils.dip2px(context, interval);
        mTopInterval = DisplayUtils.dip2px(context, topInterval);
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        int position = parent.getChildPosition(view);

        // With interval 8 and topInterval 16 (dp), item 0 gets 16dp left and 8dp right, and later
        // items get only 8dp right.
        if (mTopInterval > 0 && position == 0) {
            outRect.set(mTopInterval, 0, mInterval, 0);
        } else {
            outRect.set(0, 0, mInterval, 0);
        }
    }
}
