/*
 * Shows past server openings as a paged list backed by ServersPastPresenter. That presenter
 * requests openings in the seven days before the first page was loaded, newest first. This
 * fragment shares the layout with the upcoming list. It differs only in the empty image and text
 * and in the adapter flag.
 */
package com.teltario.sdk.view.main.servers.past;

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

public class ServersPastFragment extends ListFragment<ServersPastPresenter.ServersPastView, Server, ServersPastPresenter> implements ServersPastPresenter.ServersPastView {

    @NonNull
    @Override
    protected View provideContentView(LayoutInflater inflater) {
        int viewId = ResUtils.getLayout(inflater.getContext(), "teltario_fragment_server");
        return inflater.inflate(viewId, null, false);
    }

    @Override
    protected void initView(@NonNull View rootView) {
        super.initView(rootView);

        ShadowDrawable.setDefaultShadowDrawable(rootView.findViewById(ResUtils.getId(rootView.getContext(), "teltario_server_content_container")));

        mEmptyIv.setImageResource(ResUtils.getDrawable(rootView.getContext(), "teltario_server_empty"));
        // Matches the seven-day window that the presenter requests.
        mEmptyHint.setText("过去七天没有开服信息");
    }

    @NonNull
    @Override
    protected ServersPastPresenter initPresenter() {
        return new ServersPastPresenter(this);
    }

    @NonNull
    @Override
    protected ListAdapter<Server> provideAdapter(Context context) {
        // Passing false makes rows count back from a same-day opening instead of forward.
        return new ServersAdapter(context, mPresenter, false);
    }
}
