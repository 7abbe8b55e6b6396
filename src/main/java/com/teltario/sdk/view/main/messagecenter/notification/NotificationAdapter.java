/*
 * Adapts paged Notification items for a RecyclerView and reuses the message row layout. The base
 * ListAdapter owns mListData and the footer, and this subclass creates NotificationItemViewHolder
 * rows, binds them by position and gives the footer bottom padding. A footer error retry makes the
 * presenter load the next page.
 */
package com.teltario.sdk.view.main.messagecenter.notification;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;

import com.teltario.sdk.common.paging.ListAdapter;
import com.teltario.sdk.common.paging.ListFooterViewHolder;
import com.teltario.sdk.common.paging.LoadType;
import com.teltario.sdk.common.utils.DisplayUtils;
import com.teltario.sdk.common.utils.ResUtils;
import com.teltario.sdk.data.Notification;
import com.teltario.sdk.view.main.messagecenter.OnMessageItemCallBack;

public class NotificationAdapter extends ListAdapter<Notification> {

    private final NotificationPresenter mListPresenter;
    private final OnMessageItemCallBack<Notification> mItemCallBack;


    public NotificationAdapter(Context context, NotificationPresenter listPresenter, OnMessageItemCallBack<Notification> itemCallBack) {
        super(context);
        mListPresenter = listPresenter;
        mItemCallBack = itemCallBack;
    }

    @Override
    protected RecyclerView.ViewHolder onCreateListViewHolder(ViewGroup parent, int viewType) {
        int layoutId = ResUtils.getLayout(mContext, "teltario_message_item");
        return new NotificationItemViewHolder(mLayoutInflater.inflate(layoutId, parent, false), mItemCallBack);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Base binding runs first; the footer's 14 dp bottom padding is set again on every bind,
        // since RecyclerView reuses holders.
        super.onBindViewHolder(holder, position);
        if (holder instanceof NotificationItemViewHolder) {
            ((NotificationItemViewHolder) holder).bindNotificationItem(mListData.get(position));
        } else if (holder instanceof ListFooterViewHolder) {
            holder.itemView.setPadding(0, 0, 0, DisplayUtils.dip2px(mContext, 14));
        }
    }

    @Override
    protected void footerErrorRetryListener() {
        super.footerErrorRetryListener();
        // The retry goes to the presenter passed to the constructor and requests LOAD_MORE rather
        // than a full refresh.
        mListPresenter.load(LoadType.LOAD_MORE);
    }
}
