/*
 * Holds one row of the usage-range list and shows a game name wrapped in 《》, the same wrapping the
 * detail presenter uses when it joins names.
 */
package com.teltario.sdk.view.main.wallet.voucher.detail.usage;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.teltario.sdk.common.utils.ResUtils;

public class VoucherUsageRangeViewHolder extends RecyclerView.ViewHolder {

    private final TextView mName;

    public VoucherUsageRangeViewHolder(View itemView) {
        super(itemView);
        // The name view id is resolved by name through ResUtils once, when the holder is
        // constructed.
        this.mName = itemView.findViewById(ResUtils.getId(itemView.getContext(), "teltario_voucher_usage_range_item_name"));
    }

    public void bindView(String name) {
        StringBuilder builder = new StringBuilder();
        mName.setText(builder.append("《").append(name).append("》"));
    }
}
