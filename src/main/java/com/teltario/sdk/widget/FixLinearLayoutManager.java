/*
 * LinearLayoutManager whose layout pass catches IndexOutOfBoundsException and logs it, so that
 * pass is dropped instead of crashing.
 */
package com.teltario.sdk.widget;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;

/**
 * 数据变化与布局不同步时RecyclerView会抛IndexOutOfBoundsException（Inconsistency detected），这里吞掉它
 */
public class FixLinearLayoutManager extends LinearLayoutManager {

    public FixLinearLayoutManager(Context context) {
        super(context);
    }

    @Override
    public void onLayoutChildren(RecyclerView.Recycler recycler, RecyclerView.State state) {
        try {
            super.onLayoutChildren(recycler, state);
        } catch (IndexOutOfBoundsException e) {
            // Only IndexOutOfBoundsException is caught; any other exception from layout still
            // propagates.
            e.printStackTrace();
        }
    }
}
