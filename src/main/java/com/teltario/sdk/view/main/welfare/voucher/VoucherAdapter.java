/*
 * Binds the paged voucher list to RecyclerView rows. The ListAdapter base supplies the context,
 * inflater and data list. This subclass creates a VoucherViewHolder for each row and hands it the
 * shared VoucherPresenter so clicks can request a claim. A footer row is enabled, and its error
 * retry asks the presenter for another page.
 */
package com.teltario.sdk.view.main.welfare.voucher;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import com.teltario.sdk.common.paging.ListAdapter;
import com.teltario.sdk.common.paging.LoadType;
import com.teltario.sdk.common.utils.DisplayUtils;
import com.teltario.sdk.common.utils.ResUtils;
import com.teltario.sdk.data.Voucher;

public class VoucherAdapter extends ListAdapter<Voucher> {

    private final VoucherPresenter mPresenter;

    public VoucherAdapter(Context context, VoucherPresenter presenter) {
        super(context);
        this.mPresenter = presenter;
    }

    @Override
    protected RecyclerView.ViewHolder onCreateListViewHolder(ViewGroup parent, int listViewType) {
        // The layout is looked up by name at run time; inflating with attachToRoot false leaves
        // adding the row to RecyclerView.
        int layoutId = ResUtils.getLayout(mContext,"teltario_welfare_voucher_item");
        View itemView = mLayoutInflater.inflate(layoutId, parent, false);
        return new VoucherViewHolder(itemView, mPresenter);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        super.onBindViewHolder(holder, position);
        if (holder instanceof VoucherViewHolder) {
            ((VoucherViewHolder) holder).bindView(mListData.get(position));

            // Left and right padding is 11dp; the first row gets no top gap and later rows 4dp, so
            // the gaps fall only between cards.
            holder.itemView.setPadding(DisplayUtils.dip2px(mContext, 11), DisplayUtils.dip2px(mContext, position == 0 ? 0 : 4), DisplayUtils.dip2px(mContext, 11), 0);
        }
    }


    @Override
    protected boolean containsFooter() {
        return true;
    }

    @Override
    protected void footerErrorRetryListener() {
        super.footerErrorRetryListener();
        mPresenter.load(LoadType.LOAD_MORE);
    }
}
