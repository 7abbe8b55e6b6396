/*
 * Binds one notification row in the shared message-center layout: name, icon with a default
 * drawable, plain-text content, time and unread marker, then an action label chosen by the
 * notification's type. Both the row and its button report to the item callback, the button as a
 * skip.
 */
package com.teltario.sdk.view.main.messagecenter.notification;

import android.text.TextUtils;
import android.view.View;

import com.teltario.sdk.common.helper.ImageHelper;
import com.teltario.sdk.common.helper.TimeHelper;
import com.teltario.sdk.common.utils.ResUtils;
import com.teltario.sdk.data.Notification;
import com.teltario.sdk.view.main.messagecenter.BaseMessageCenterItemViewHolder;
import com.teltario.sdk.view.main.messagecenter.OnMessageItemCallBack;

public class NotificationItemViewHolder extends BaseMessageCenterItemViewHolder<Notification> {
    public NotificationItemViewHolder(View itemView, OnMessageItemCallBack<Notification> itemCallBack) {
        super(itemView, itemCallBack);
    }

    public void bindNotificationItem(final Notification info) {
        mNameTv.setText(info.getName());
        ImageHelper.loadImage(mIconIv, info.getIcon(),
                ResUtils.getDrawable(mIconIv.getContext(), "teltario_default_logo"));
        mContent.setText(info.getContent());
        // The time is scaled by 1000 in long arithmetic before formatting, e.g. 90 becomes 90000.
        mTime.setText(TimeHelper.transformSimpleTime(info.getTime() * 1000L));
        if ("not_read".equals(info.getStatus())) {
            mUnreadHint.setVisibility(View.VISIBLE);
        } else {
            mUnreadHint.setVisibility(View.GONE);
        }
        // A null type is mapped to the empty string because a switch on a null String throws; it
        // then takes the default label.
        switch (info.getType() != null ? info.getType() : "") {
            // Each type has a fixed Chinese label: apply now for "rebate", claim gift pack for
            // "event_libao", contact support for "customer_service", and view details for anything
            // else.
            case "rebate":
                mButton.setText("立即申请");
                break;
            case "event_libao":
                mButton.setText("领取礼包");
                break;
            case "customer_service":
                mButton.setText("联系客服");
                break;
            default:
                mButton.setText("查看详情");
                break;
        }
        mButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Every branch of the switch sets a non-empty label, so for notifications this
                // check always passes.
                if (!TextUtils.isEmpty(mButton.getText())) {
                    mItemCallBack.onItemSkipButtonClick(info);
                }
            }
        });
        itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mItemCallBack.onItemClick(info);
            }
        });
    }
}
