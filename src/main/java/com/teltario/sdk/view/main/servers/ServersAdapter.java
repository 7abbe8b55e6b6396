/*
 * Supplies server rows to the paged list, inflating one layout per row and binding each row with
 * the direction flag given at construction. A failed page load is retried through the presenter
 * held by the adapter.
 */
package com.teltario.sdk.view.main.servers;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import com.teltario.sdk.common.paging.ListAdapter;
import com.teltario.sdk.common.paging.ListPresenter;
import com.teltario.sdk.common.paging.LoadType;
import com.teltario.sdk.common.utils.ResUtils;
import com.teltario.sdk.data.Server;

public class ServersAdapter extends ListAdapter<Server> {

    private final ListPresenter mPresenter;
    private final boolean mIsFuture;

    public ServersAdapter(Context context, ListPresenter presenter, boolean isFuture) {
        super(context);

        mPresenter = presenter;
        mIsFuture = isFuture;
    }

    @Override
    protected RecyclerView.ViewHolder onCreateListViewHolder(ViewGroup parent, int viewType) {
        int layoutId = ResUtils.getLayout(mContext, "teltario_server_item");
        View itemView = mLayoutInflater.inflate(layoutId, parent, false);
        // Every row shares the adapter's flag, so one adapter shows either upcoming or past times,
        // never both.
        return new ServerItemViewHolder(itemView, mIsFuture);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        super.onBindViewHolder(holder, position);

        // Other holder types are left to the base class, so only server rows index into mListData.
        if (holder instanceof ServerItemViewHolder) {
            ServerItemViewHolder viewHolder = (ServerItemViewHolder) holder;
            viewHolder.bindView(mListData.get(position));
        }
    }

    @Override
    protected void footerErrorRetryListener() {
        // A retry from the footer asks for the next page rather than reloading from the start.
        mPresenter.load(LoadType.LOAD_MORE);
    }
}
