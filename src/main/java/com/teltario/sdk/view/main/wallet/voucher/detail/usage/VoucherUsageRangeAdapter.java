/*
 * Paged list adapter that shows one voucher game name per row. It creates
 * VoucherUsageRangeViewHolder rows and leaves every other holder type to the ListAdapter base. A
 * retry on the footer error asks the presenter to load more.
 */
package com.teltario.sdk.view.main.wallet.voucher.detail.usage;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;

import com.teltario.sdk.common.paging.ListAdapter;
import com.teltario.sdk.common.paging.LoadType;
import com.teltario.sdk.common.utils.ResUtils;
import com.teltario.sdk.data.VoucherPlayedGame;

public class VoucherUsageRangeAdapter extends ListAdapter<VoucherPlayedGame> {

    private final VoucherUsageRangePresenter mPresenter;

    public VoucherUsageRangeAdapter(Context context, VoucherUsageRangePresenter presenter) {
        super(context);
        this.mPresenter = presenter;
    }

    @Override
    protected RecyclerView.ViewHolder onCreateListViewHolder(ViewGroup parent, int viewType) {
        int id = ResUtils.getLayout(mContext, "teltario_voucher_usage_range_item");
        // The layout id is looked up by name, and parent is passed with attach false so the row
        // keeps its layout params.
        return new VoucherUsageRangeViewHolder(mLayoutInflater.inflate(id, parent, false));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        super.onBindViewHolder(holder, position);
        // Only item holders are bound here, and position is used directly as an index into
        // mListData.
        if (holder instanceof VoucherUsageRangeViewHolder) {
            VoucherPlayedGame game = mListData.get(position);
            ((VoucherUsageRangeViewHolder) holder).bindView(game.getName());
        }
    }

    @Override
    protected void footerErrorRetryListener() {
        super.footerErrorRetryListener();
        // Runs after the base retry handling and requests a LOAD_MORE page from the presenter.
        mPresenter.load(LoadType.LOAD_MORE);
    }
}
