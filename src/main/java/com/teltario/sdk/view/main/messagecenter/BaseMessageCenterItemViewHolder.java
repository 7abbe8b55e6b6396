/*
 * Shared holder for message and notification rows. The constructor finds the six child views by
 * resource name through ResUtils once and stores the item callback, so subclasses only bind data
 * and wire clicks. The type parameter T fixes which item type the callback receives. This holder
 * binds no data and sets no click listeners itself.
 */
package com.teltario.sdk.view.main.messagecenter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.teltario.sdk.common.utils.ResUtils;

/**
 * 消息、通知列表项共用的ViewHolder，布局为teltario_message_item
 */
public class BaseMessageCenterItemViewHolder<T> extends RecyclerView.ViewHolder {

    protected final TextView mNameTv;
    protected final TextView mContent;
    protected final TextView mTime;
    protected final TextView mButton;
    protected final ImageView mIconIv;
    protected final View mUnreadHint;
    /**
     * Stored exactly as passed in, with no null check.
     */
    protected final OnMessageItemCallBack<T> mItemCallBack;

    public BaseMessageCenterItemViewHolder(View itemView, OnMessageItemCallBack<T> itemCallBack) {
        super(itemView);
        mItemCallBack = itemCallBack;
        Context context = itemView.getContext();
        mNameTv = itemView.findViewById(ResUtils.getId(context, "teltario_message_item_name"));
        mContent = itemView.findViewById(ResUtils.getId(context, "teltario_message_item_content"));
        mTime = itemView.findViewById(ResUtils.getId(context, "teltario_message_item_time"));
        mButton = itemView.findViewById(ResUtils.getId(context, "teltario_message_item_button"));
        mIconIv = itemView.findViewById(ResUtils.getId(context, "teltario_message_item_icon"));
        mUnreadHint = itemView.findViewById(ResUtils.getId(context, "teltario_message_item_unread_hint"));
    }
}
