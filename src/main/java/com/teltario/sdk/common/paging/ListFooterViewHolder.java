/*
 * View holder for the list footer. It shows a spinner and a status line for the loading, failed
 * and finished states, and it passes taps to a retry listener only in the failed state.
 */
package com.teltario.sdk.common.paging;

import android.support.annotation.Nullable;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.teltario.sdk.common.utils.ResUtils;

public class ListFooterViewHolder extends RecyclerView.ViewHolder {

    public final TextView mLoadStatus;
    @Nullable
    private View.OnClickListener mRetryListener;
    private final View mLoading;

    public ListFooterViewHolder(View itemView) {
        super(itemView);

        // Both views are found by resource name through ResUtils.
        mLoading = itemView.findViewById(ResUtils.getId(itemView.getContext(), "teltario_list_item_loading"));
        mLoadStatus = itemView.findViewById(ResUtils.getId(itemView.getContext(), "teltario_list_item_status"));
    }

    public void setLoadStatus(final ListAdapter.FooterStatus loadStatus) {
        switch (loadStatus) {
            case LOADING:
                mLoading.setVisibility(View.VISIBLE);
                // The texts read loading, load failed tap to retry, and no more items.
                mLoadStatus.setText("加载中...");
                break;
            case ERROR:
                mLoading.setVisibility(View.GONE);
                mLoadStatus.setText("加载失败,点击重试");
                break;
            case DONE:
                mLoading.setVisibility(View.GONE);
                mLoadStatus.setText("没有更多了");
                break;
            default:
                break;
        }
        // Each bind installs a new listener that captures this status, so taps on a footer in any
        // state but ERROR do nothing.
        itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // mRetryListener is read at tap time, so a listener set after setLoadStatus, as
                // ListAdapter does, still applies.
                if (loadStatus == ListAdapter.FooterStatus.ERROR && mRetryListener != null) {
                    mRetryListener.onClick(v);
                }
            }
        });
    }

    public void setFooterPadding(int left, int top, int right, int bottom) {
        itemView.setPadding(left, top, right, bottom);
    }

    public void setErrorRetryListener(View.OnClickListener retryListener) {
        this.mRetryListener = retryListener;
    }

}
