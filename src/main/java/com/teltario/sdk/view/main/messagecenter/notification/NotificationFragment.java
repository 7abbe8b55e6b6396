/*
 * Hosts the notification list. It provides the shared message-list layout, a NotificationPresenter
 * bound to itself, and an adapter that uses that presenter for both retries and item callbacks.
 * When the presenter reports an action-button tap, it opens either another game's gift pack list
 * or the general page redirect, and it passes read reports up to the enclosing
 * MessageCenterFragment.
 */
package com.teltario.sdk.view.main.messagecenter.notification;

import android.app.Fragment;
import android.content.Context;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;

import com.teltario.sdk.common.Config;
import com.teltario.sdk.common.helper.BoxIntentHelper;
import com.teltario.sdk.common.helper.DirectHelper;
import com.teltario.sdk.common.paging.ListAdapter;
import com.teltario.sdk.common.paging.ListFragment;
import com.teltario.sdk.common.utils.ResUtils;
import com.teltario.sdk.data.Notification;
import com.teltario.sdk.view.main.messagecenter.MessageCenterFragment;

public class NotificationFragment extends ListFragment<NotificationPresenter.NotificationView, Notification, NotificationPresenter>
        implements NotificationPresenter.NotificationView {

    @Override
    @NonNull
    protected View provideContentView(LayoutInflater inflater) {
        int layoutId = ResUtils.getLayout(inflater.getContext(), "teltario_fragment_message");
        return inflater.inflate(layoutId, null, false);
    }

    @NonNull
    @Override
    protected NotificationPresenter initPresenter() {
        return new NotificationPresenter(this);
    }

    @NonNull
    @Override
    protected ListAdapter<Notification> provideAdapter(Context context) {
        return new NotificationAdapter(context, mPresenter, mPresenter);
    }

    @Override
    public void onSkipCallBack(Notification data) {
        if (mRootView != null) {
            String relationId = data.getGameId();
            String hrefScheme = data.getHrefScheme();
            String hrefLink = data.getHrefLink();
            // All four conditions must hold: a non-empty game id that differs from Config.sGameId,
            // scheme "sdk" and link "libao". For example, id "42" with current game "7" and those
            // values opens BoxIntentHelper; the same notification seen in game "42", or one with
            // an empty id, falls through to DirectHelper.
            if (!TextUtils.isEmpty(relationId) && !Config.sGameId.equals(relationId) && "sdk".equals(hrefScheme) && "libao".equals(hrefLink)) {
                // Gift packs of a different game
                BoxIntentHelper.startGameLibao(mRootView.getContext(), relationId);
            } else {
                DirectHelper.directToSpecificPage(mRootView.getContext(), data);
            }
        }
    }

    @Override
    public void notificationReadCallBack(boolean postAll) {
        Fragment parentFragment = getParentFragment();
        // Reads are forwarded only when the parent is a MessageCenterFragment; otherwise they are
        // ignored.
        if (parentFragment instanceof MessageCenterFragment) {
            ((MessageCenterFragment) parentFragment).postNotificationRead(postAll);
        }
    }

    public void postAllNotificationRead(boolean updateHomeMessageRedPoint) {
        if (mPresenter != null) {
            mPresenter.postAllNotificationRead(updateHomeMessageRedPoint);
        }
    }
}
