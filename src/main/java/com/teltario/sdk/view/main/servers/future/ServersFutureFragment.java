/*
 * Shows upcoming server openings as a paged list backed by ServersFuturePresenter. That presenter
 * requests openings from the time the first page was requested onward, nearest first. This
 * fragment supplies the shared server layout and an empty state. The empty state tells the user
 * that openings are dynamic and to watch for changes in game. It also supplies a ServersAdapter
 * set to count forward.
 */
package com.teltario.sdk.view.main.servers.future;

import android.content.Context;
import android.support.annotation.NonNull;
import android.view.LayoutInflater;
import android.view.View;

import com.teltario.sdk.common.paging.ListAdapter;
import com.teltario.sdk.common.paging.ListFragment;
import com.teltario.sdk.common.utils.ResUtils;
import com.teltario.sdk.data.Server;
import com.teltario.sdk.view.main.servers.ServersAdapter;
import com.teltario.sdk.widget.ShadowDrawable;

public class ServersFutureFragment extends ListFragment<ServersFuturePresenter.ServersFutureView, Server, ServersFuturePresenter> implements ServersFuturePresenter.ServersFutureView {

    @NonNull
    @Override
    protected View provideContentView(LayoutInflater inflater) {
        int viewId = ResUtils.getLayout(inflater.getContext(), "teltario_fragment_server");
        return inflater.inflate(viewId, null, false);
    }

    @Override
    protected void initView(@NonNull View rootView) {
        super.initView(rootView);

        // The shadow is applied to the content container found by resource name in the inflated
        // root.
        ShadowDrawable.setDefaultShadowDrawable(rootView.findViewById(ResUtils.getId(rootView.getContext(), "teltario_server_content_container")));

        mEmptyIv.setImageResource(ResUtils.getDrawable(rootView.getContext(), "teltario_server_future_empty"));
        mEmptyHint.setText("动态开服，请留意游戏内实际区服变化");
    }

    @NonNull
    @Override
    protected ServersFuturePresenter initPresenter() {
        return new ServersFuturePresenter(this);
    }

    @NonNull
    @Override
    protected ListAdapter<Server> provideAdapter(Context context) {
        // Passing true makes each row show the time left until a same-day opening.
        return new ServersAdapter(context, mPresenter, true);
    }
}
