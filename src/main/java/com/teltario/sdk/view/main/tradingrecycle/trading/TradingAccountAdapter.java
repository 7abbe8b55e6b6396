/*
 * Binds trading-account rows for the paged list. It inflates item views into
 * TradingAccountViewHolder and passes along the shared presenter, so each row can route its
 * clicks. It sets per-row padding, and when the list footer's retry is tapped it asks that same
 * presenter to load more.
 */
package com.teltario.sdk.view.main.tradingrecycle.trading;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import com.teltario.sdk.common.paging.ListAdapter;
import com.teltario.sdk.common.paging.LoadType;
import com.teltario.sdk.common.utils.DisplayUtils;
import com.teltario.sdk.common.utils.ResUtils;
import com.teltario.sdk.data.TradingAccount;

/**
 * ListAdapter for Trading Account
 */
public class TradingAccountAdapter extends ListAdapter<TradingAccount> {

    private final TradingAccountPresenter mPresenter;

    public TradingAccountAdapter(Context context, TradingAccountPresenter presenter) {
        super(context);
        mPresenter = presenter;
    }

    @Override
    protected RecyclerView.ViewHolder onCreateListViewHolder(ViewGroup parent, int viewType) {
        // Inflated with the parent but not attached, so the RecyclerView can measure it with the
        // parent's layout params.
        final View view = mLayoutInflater.inflate(ResUtils.getLayout(mContext, "teltario_trading_account_item"), parent, false);
        return new TradingAccountViewHolder(view, mPresenter);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        super.onBindViewHolder(holder, position);
        // The base bind runs first; only account rows receive data here, and other holder types
        // are left to the base.
        if (holder instanceof TradingAccountViewHolder) {
            ((TradingAccountViewHolder) holder).binView(mListData.get(position));
            // Padding in dp converted to px: 14 on the left and right, 0 at the bottom, and a top
            // of 5 for the first row versus 11 for the rest.
            holder.itemView.setPadding(
                    DisplayUtils.dip2px(mContext, 14),
                    DisplayUtils.dip2px(mContext, position == 0 ? 5 : 11),
                    DisplayUtils.dip2px(mContext, 14), 0);
        }
    }

    @Override
    protected void footerErrorRetryListener() {
        // The footer retry goes to the same presenter that feeds the list, with LOAD_MORE as the
        // load type.
        mPresenter.load(LoadType.LOAD_MORE);
    }
}
