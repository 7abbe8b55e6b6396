/*
 * Hosts the message list screen. It supplies the layout, creates a MessagePresenter with itself as
 * the view, and builds the adapter with that presenter as both loader and item callback. The
 * presenter calls back here to open a message's target page and to report reads, which are passed
 * to the enclosing MessageCenterFragment.
 */
package com.teltario.sdk.view.main.messagecenter.message;

import android.app.Fragment;
import android.content.Context;
import android.support.annotation.NonNull;
import android.view.LayoutInflater;
import android.view.View;

import com.teltario.sdk.common.helper.DirectHelper;
import com.teltario.sdk.common.paging.ListAdapter;
import com.teltario.sdk.common.paging.ListFragment;
import com.teltario.sdk.common.utils.ResUtils;
import com.teltario.sdk.data.Message;
import com.teltario.sdk.view.main.messagecenter.MessageCenterFragment;

public class MessageFragment extends ListFragment<MessagePresenter.MessageView, Message, MessagePresenter>
        implements MessagePresenter.MessageView {

    @Override
    @NonNull
    protected View provideContentView(LayoutInflater inflater) {
        int layoutId = ResUtils.getLayout(inflater.getContext(), "teltario_fragment_message");
        return inflater.inflate(layoutId, null, false);
    }

    @NonNull
    @Override
    protected MessagePresenter initPresenter() {
        return new MessagePresenter(this);
    }

    @NonNull
    @Override
    protected ListAdapter<Message> provideAdapter(Context context) {
        // mPresenter is passed twice because MessagePresenter implements OnMessageItemCallBack, so
        // row clicks and footer retries reach the same object.
        return new MessageAdapter(context, mPresenter, mPresenter);
    }

    @Override
    public void onSkipCallBack(Message data) {
        // Navigation needs a Context from the root view; if that view is gone, the skip is dropped
        // silently.
        if (mRootView != null) {
            DirectHelper.directToSpecificPage(mRootView.getContext(), data);
        }
    }

    @Override
    public void messageReadCallBack(boolean postAll) {
        Fragment parentFragment = getParentFragment();
        // Read reports reach the parent only when it is a MessageCenterFragment; otherwise they
        // are ignored.
        if (parentFragment instanceof MessageCenterFragment) {
            ((MessageCenterFragment) parentFragment).postMessageRead(postAll);
        }
    }

    public void postAllMessageRead(boolean updateHomeMessageRedPoint) {
        // Does nothing while the presenter is null, so no request is sent.
        if (mPresenter != null) {
            mPresenter.postAllMessageRead(updateHomeMessageRedPoint);
        }
    }
}
