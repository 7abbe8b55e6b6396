/*
 * Shows a list of Customer entries in a RecyclerView, one row per list element, by inflating a
 * layout looked up by name through ResUtils and handing each element to a CustomerItemViewHolder
 * to fill.
 */
package com.teltario.sdk.view.main.customer;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.teltario.sdk.base.BaseRecyclerAdapter;
import com.teltario.sdk.common.utils.ResUtils;
import com.teltario.sdk.data.Customer;

import java.util.List;

public class CustomerAdapter extends BaseRecyclerAdapter<CustomerItemViewHolder> {

    /**
     * Keeps the caller's list reference rather than a copy of its own, so the item count and the
     * bindings follow that list as it stands.
     */
    private final List<Customer> mCustomerList;

    public CustomerAdapter(Context context, List<Customer> customerList) {
        super(context);
        mCustomerList = customerList;
    }

    @Override
    public CustomerItemViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        int layoutId = ResUtils.getLayout(mContext, "teltario_customer_item");
        View view = mLayoutInflater.inflate(layoutId, parent, false);
        return new CustomerItemViewHolder(view);
    }

    @Override
    public void onBindViewHolder(CustomerItemViewHolder holder, int position) {
        holder.bindView(mCustomerList.get(position));
    }

    @Override
    public int getItemCount() {
        return mCustomerList.size();
    }
}
