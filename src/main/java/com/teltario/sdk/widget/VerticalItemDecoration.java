/*
 * Item decoration for vertical lists: it adds a fixed bottom gap under every item, plus an
 * optional top gap above the first item.
 */
package com.teltario.sdk.widget;

import android.content.Context;
import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.teltario.sdk.common.utils.DisplayUtils;

public class VerticalItemDecoration extends RecyclerView.ItemDecoration {

    private final int mInterval;

    private final int mTopInterval;

    /**
     * @param interval    间距 单位 dp
     * @param topInterval 单独指定第一个位置的顶部间距 单位dp
     */
    public VerticalItemDecoration(Context context, float interval, int topInterval) {
        // Both gaps are converted from dp to px once, here, using this context's display density.
        mInterval = DisplayUtils.dip2px(context, interval);
        mTopInterval = DisplayUtils.dip2px(context, topInterval);
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        int position = parent.getChildPosition(view);

        // 每个item只在底部留间距，第一个另有顶部间距
        if (mTopInterval > 0 && position == 0) {
            // Only position 0 gets the top gap, and only when topInterval is positive; with 0 the
            // first item gets the same plain bottom gap as the rest.
            outRect.set(0, mTopInterval, 0, mInterval);
        } else {
            outRect.set(0, 0, 0, mInterval);
        }
    }
}
