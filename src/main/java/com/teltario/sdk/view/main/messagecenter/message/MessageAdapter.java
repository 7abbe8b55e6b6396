/*
 * Adapts a paged list of Message items for a RecyclerView. The base ListAdapter supplies mListData
 * and the footer, and this subclass inflates message rows, binds each row and pads the footer. Row
 * clicks go to the callback given at construction, and a retry from the footer's error state asks
 * the presenter for the next page.
 */
package com.teltario.sdk.view.main.messagecenter.message;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;

import com.teltario.sdk.common.paging.ListAdapter;
import com.teltario.sdk.common.paging.ListFooterViewHolder;
import com.teltario.sdk.common.paging.LoadType;
import com.teltario.sdk.common.utils.DisplayUtils;
import com.teltario.sdk.common.utils.ResUtils;
import com.teltario.sdk.data.Message;
import com.teltario.sdk.view.main.messagecenter.OnMessageItemCallBack;

public class MessageAdapter extends ListAdapter<Message> {

    /**
     * Used only to reload after a footer error; the fragment passes the same presenter for this
     * and for the item callback.
     */
    private final MessagePresenter mListPresenter;
    private final OnMessageItemCallBack<Message> mItemCallBack;


    public MessageAdapter(Context context, MessagePresenter listPresenter, OnMessageItemCallBack<Message> itemCallBack) {
        super(context);
        mListPresenter = listPresenter;
        mItemCallBack = itemCallBack;
    }

    @Override
    protected RecyclerView.ViewHolder onCreateListViewHolder(ViewGroup parent, int viewType) {
        int layoutId = ResUtils.getLayout(mContext, "teltario_message_item");
        return new MessageItemViewHolder(mLayoutInflater.inflate(layoutId, parent, false), mItemCallBack);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The base bind runs first, so this method only adds row-specific content; a holder that
        // is neither a message row nor the footer keeps whatever the base class bound.
        super.onBindViewHolder(holder, position);
        if (holder instanceof MessageItemViewHolder) {
            ((MessageItemViewHolder) holder).bindMessageItem(mListData.get(position));
        } else if (holder instanceof ListFooterViewHolder) {
            holder.itemView.setPadding(0, 0, 0, DisplayUtils.dip2px(mContext, 14));
        }
    }

    @Override
    protected void footerErrorRetryListener() {
        super.footerErrorRetryListener();
        mListPresenter.load(LoadType.LOAD_MORE);
    }
}
