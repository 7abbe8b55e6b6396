/*
 * Binds order records into list rows and lets each row expand or collapse its detail section
 * through a button. Expansion state lives in mExpendMap, keyed by adapter position. A click flips
 * the entry and rebinds that row, and binding reads the entry back to set the section's visibility
 * and the button icon. A footer retry asks the presenter to load the next page.
 */
package com.teltario.sdk.view.main.personal.orders.record;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import com.teltario.sdk.common.paging.ListAdapter;
import com.teltario.sdk.common.paging.LoadType;
import com.teltario.sdk.common.utils.ResUtils;
import com.teltario.sdk.data.OrdersRecord;

import java.util.HashMap;

public class OrdersRecordAdapter extends ListAdapter<OrdersRecord> {

    /**
     * Kept so the footer retry can trigger another page load.
     */
    private final OrdersRecordPresenter mPresenter;

    public OrdersRecordAdapter(Context context, OrdersRecordPresenter presenter) {
        super(context);
        mPresenter = presenter;
    }

    @Override
    protected RecyclerView.ViewHolder onCreateListViewHolder(ViewGroup parent, int viewType) {
        // The layout is resolved by name at runtime rather than through a generated resource
        // constant.
        int ordersRecordItemLayout = ResUtils.getLayout(mContext, "teltario_orders_record_item");
        return new OrdersRecordItemViewHolder(mLayoutInflater.inflate(ordersRecordItemLayout, parent, false));
    }

    /**
     * Maps position to expanded flag, and a missing entry counts as collapsed. Entries are only
     * added or overwritten in this class, never removed.
     */
    private final HashMap<Integer, Boolean> mExpendMap = new HashMap<>();

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        // The base class binds first, and only item rows get the expansion handling below.
        super.onBindViewHolder(holder, position);
        final int finalPosition = position;
        if (holder instanceof OrdersRecordItemViewHolder) {
            OrdersRecordItemViewHolder itemViewHolder = (OrdersRecordItemViewHolder) holder;
            itemViewHolder.bindView(mListData.get(position));

            Boolean isOpen = mExpendMap.get(finalPosition);
            if (isOpen != null && isOpen) {
                itemViewHolder.mCloseContainer.setVisibility(View.VISIBLE);
                itemViewHolder.mOpenBtn.setImageResource(ResUtils.getDrawable(mContext, "teltario_order_record_open_ic"));
            } else {
                itemViewHolder.mCloseContainer.setVisibility(View.GONE);
                itemViewHolder.mOpenBtn.setImageResource(ResUtils.getDrawable(mContext, "teltario_order_record_close_ic"));
            }
            itemViewHolder.mOpenBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Toggles the stored flag. On the first click at a position the entry is
                    // missing, so it becomes true, and a second click sets it to false.
                    Boolean pastStatus = mExpendMap.get(finalPosition);
                    boolean currentStatus;
                    if (pastStatus != null) {
                        currentStatus = !pastStatus;
                    } else {
                        currentStatus = true;
                    }
                    mExpendMap.put(finalPosition, currentStatus);

                    // Rebinding runs onBindViewHolder for that position again, which applies the
                    // new visibility and icon.
                    OrdersRecordAdapter.this.notifyItemChanged(finalPosition);
                }
            });
        }
    }

    @Override
    protected void footerErrorRetryListener() {
        super.footerErrorRetryListener();
        mPresenter.load(LoadType.LOAD_MORE);
    }
}
