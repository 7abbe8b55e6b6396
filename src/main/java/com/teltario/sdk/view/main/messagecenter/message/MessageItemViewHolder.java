/*
 * Fills one message row from a Message and wires its two click targets to the shared item
 * callback: the whole row reports a plain click, and the action button reports a skip.
 */
package com.teltario.sdk.view.main.messagecenter.message;

import android.text.TextUtils;
import android.view.View;

import com.teltario.sdk.common.helper.ImageHelper;
import com.teltario.sdk.common.helper.TextHelper;
import com.teltario.sdk.common.helper.TimeHelper;
import com.teltario.sdk.common.utils.ResUtils;
import com.teltario.sdk.data.Message;
import com.teltario.sdk.view.main.messagecenter.BaseMessageCenterItemViewHolder;
import com.teltario.sdk.view.main.messagecenter.OnMessageItemCallBack;

public class MessageItemViewHolder extends BaseMessageCenterItemViewHolder<Message> {
    public MessageItemViewHolder(View itemView, OnMessageItemCallBack<Message> itemCallBack) {
        super(itemView, itemCallBack);
    }

    public void bindMessageItem(final Message data) {
        mNameTv.setText(data.getName());
        ImageHelper.loadImage(mIconIv, data.getIcon(),
                ResUtils.getDrawable(mIconIv.getContext(), "teltario_default_logo"));
        TextHelper.setMessageContentHighlightAndCopy(mContent, data.getContent());
        mButton.setText(data.getButtonContent());
        // The stored time is scaled by 1000 before formatting, e.g. 90 becomes 90000; the long
        // literal makes the product a long, so large values do not wrap as an int.
        mTime.setText(TimeHelper.transformSimpleTime(data.getTime() * 1000L));
        // Only the exact status "not_read" shows the unread marker; null or any other status hides
        // it.
        if ("not_read".equals(data.getStatus())) {
            mUnreadHint.setVisibility(View.VISIBLE);
        } else {
            mUnreadHint.setVisibility(View.GONE);
        }

        mButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The label comes from the message's button content, so a message with an empty
                // label has a button that ignores taps.
                if (!TextUtils.isEmpty(mButton.getText())) {
                    mItemCallBack.onItemSkipButtonClick(data);
                }
            }
        });
        itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mItemCallBack.onItemClick(data);
            }
        });
    }
}
