/*
 * Binds rebate records from the paged list into rows, and gives each row holder the presenter so
 * taps can reach the view. ListAdapter holds the data and the footer. This class adds row
 * creation, binding, and a footer retry that asks the presenter for the next page.
 */
package com.teltario.sdk.view.main.rebate.record;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import com.teltario.sdk.common.paging.ListAdapter;
import com.teltario.sdk.common.paging.LoadType;
import com.teltario.sdk.common.utils.ResUtils;
import com.teltario.sdk.data.RebateRecord;

public class RebateRecordAdapter extends ListAdapter<RebateRecord> {
    /**
     * Passed to every holder so clicks can be routed, and used for footer retries.
     */
    private final RebateRecordPresenter mPresenter;

    protected RebateRecordAdapter(Context context, RebateRecordPresenter presenter) {
        super(context);
        this.mPresenter = presenter;
    }

    @Override
    protected RecyclerView.ViewHolder onCreateListViewHolder(ViewGroup parent, int viewType) {
        int layoutId = ResUtils.getLayout(mContext, "teltario_rebate_record_item");
        View view = mLayoutInflater.inflate(layoutId, parent, false);
        return new RebateRecordViewHolder(view, mPresenter);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        // The base binding runs first; only record rows are bound here, and other holder types are
        // left to ListAdapter.
        super.onBindViewHolder(holder, position);
        if (holder instanceof RebateRecordViewHolder) {
            RebateRecordViewHolder rebateRecordViewHolder = (RebateRecordViewHolder) holder;
            rebateRecordViewHolder.bindView(mListData.get(position));
        }
    }

    @Override
    protected void footerErrorRetryListener() {
        super.footerErrorRetryListener();
        // A retry requests the next page again with LOAD_MORE.
        mPresenter.load(LoadType.LOAD_MORE);
    }
}
