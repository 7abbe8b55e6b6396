/*
 * Adapts a fixed list of Voucher items to a RecyclerView, inflating one item layout per row and
 * binding each row through VoucherViewHolder.
 */
package com.teltario.sdk.dialog.loginqueue.voucher;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.teltario.sdk.base.BaseRecyclerAdapter;
import com.teltario.sdk.common.utils.DisplayUtils;
import com.teltario.sdk.common.utils.ResUtils;
import com.teltario.sdk.data.Voucher;
import com.teltario.sdk.view.main.wallet.voucher.VoucherViewHolder;

import java.util.List;

public class VoucherAdapter extends BaseRecyclerAdapter<VoucherViewHolder> {
  private final List<Voucher> mVoucherList;

  public VoucherAdapter(Context context, List<Voucher> voucherList) {
    super(context);
    mVoucherList = voucherList;
  }

  @Override
  public VoucherViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
    final View view = mLayoutInflater.inflate(
        ResUtils.getLayout(mContext, "teltario_voucher_item"),
        viewGroup,
        false
    );
    return new VoucherViewHolder(view, null);
  }

  @Override
  public void onBindViewHolder(VoucherViewHolder viewHolder, final int position) {
    viewHolder.bindView(mVoucherList.get(position));
    // Rows get 11dp side padding. The top is 10dp for the first row and 4dp otherwise; the bottom
    // is 10dp for the last row and 0 otherwise. For example, three rows get top/bottom 10/0, 4/0
    // and 4/10, and a single row gets 10/10.
    viewHolder.itemView.setPadding(DisplayUtils.dip2px(mContext, 11),
        position == 0 ? DisplayUtils.dip2px(mContext, 10) : DisplayUtils.dip2px(mContext, 4),
        DisplayUtils.dip2px(mContext, 11),
        position == getItemCount() - 1 ? DisplayUtils.dip2px(mContext, 10) : DisplayUtils.dip2px(mContext, 0));
  }

  @Override
  public int getItemCount() {
    return mVoucherList.size();
  }
}
