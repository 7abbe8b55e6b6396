/*
 * LinearLayout that caps its measured height by rewriting the height MeasureSpec before the normal
 * measuring runs.
 */
package com.teltario.sdk.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

/**
 * 高度不超过limitHeight的LinearLayout，limitHeight不大于0时不限制
 */
public class LimitHeightLinearLayout extends LinearLayout {
    private int mLimitHeight;

    public LimitHeightLinearLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * @param limitHeight 最大高度 px
     */
    public void setLimitHeight(int limitHeight) {
        mLimitHeight = limitHeight;
        // Asks for a new measure pass so that a changed cap applies to the current layout.
        requestLayout();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (mLimitHeight > 0) {
            int size = MeasureSpec.getSize(heightMeasureSpec);
            // With a 300px cap, EXACTLY 500 and UNSPECIFIED both become AT_MOST 300, while EXACTLY
            // 200 or AT_MOST 250 pass through unchanged.
            if (MeasureSpec.getMode(heightMeasureSpec) == MeasureSpec.UNSPECIFIED || size > mLimitHeight) {
                heightMeasureSpec = MeasureSpec.makeMeasureSpec(mLimitHeight, MeasureSpec.AT_MOST);
            }
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }
}
