/*
 * Holds the title and content text views of one customer row and fills them from a Customer.
 */
package com.teltario.sdk.view.main.customer;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.teltario.sdk.common.utils.ResUtils;
import com.teltario.sdk.data.Customer;

public class CustomerItemViewHolder extends RecyclerView.ViewHolder {

    private final TextView mTitle;
    private final TextView mContent;

    public CustomerItemViewHolder(View itemView) {
        super(itemView);

        mTitle = itemView.findViewById(ResUtils.getId(itemView.getContext(), "teltario_customer_item_title"));
        mContent = itemView.findViewById(ResUtils.getId(itemView.getContext(), "teltario_customer_item_content"));
    }

    /**
     * Sets both fields on every bind, so a recycled row never keeps text from the customer it
     * showed before.
     */
    public void bindView(Customer customer) {
        mTitle.setText(customer.getTitle());
        mContent.setText(customer.getContent());
    }
}
