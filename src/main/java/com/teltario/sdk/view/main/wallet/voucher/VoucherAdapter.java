/*
 * Binds voucher rows and the list footer for the voucher screen. Voucher rows are built from an
 * inflated layout and a VoucherViewHolder that shares the screen's presenter, so row taps reach
 * the fragment. Once the footer reaches the DONE state, it shows a note that only this game's
 * vouchers are listed, with a tappable link. A failed page load retries through the presenter.
 */
package com.teltario.sdk.view.main.wallet.voucher;

import android.content.Context;
import android.graphics.Color;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.View;
import android.view.ViewGroup;

import com.teltario.sdk.common.helper.BoxIntentHelper;
import com.teltario.sdk.common.paging.ListAdapter;
import com.teltario.sdk.common.paging.ListFooterViewHolder;
import com.teltario.sdk.common.paging.LoadType;
import com.teltario.sdk.common.utils.DisplayUtils;
import com.teltario.sdk.common.utils.ResUtils;
import com.teltario.sdk.data.Voucher;

public class VoucherAdapter extends ListAdapter<Voucher> {

    /**
     * Passed to every row holder, and used to reload after a footer error.
     */
    private final VoucherPresenter mPresenter;

    public VoucherAdapter(Context context, VoucherPresenter presenter) {
        super(context);
        this.mPresenter = presenter;
    }

    @Override
    protected RecyclerView.ViewHolder onCreateListViewHolder(ViewGroup parent, int viewType) {
        // The layout is looked up by name at runtime through ResUtils, not through a generated
        // resource id.
        View view = mLayoutInflater.inflate(ResUtils.getLayout(mContext, "teltario_voucher_item"), parent, false);
        return new VoucherViewHolder(view, mPresenter);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        super.onBindViewHolder(holder, position);
        // The base class binds first; after that, only voucher rows and the footer get extra
        // handling here.
        if (holder instanceof VoucherViewHolder){
            ((VoucherViewHolder) holder).bindView(mListData.get(position));
            // Sets 11dp left and right, 0 bottom, and a 10dp top on the first row but 4dp on the
            // rest, so the list opens with a larger gap.
            holder.itemView.setPadding(DisplayUtils.dip2px(mContext,11),
                    DisplayUtils.dip2px(mContext, position == 0 ? 10 : 4),
                    DisplayUtils.dip2px(mContext, 11),
                    0);
        } else if (holder instanceof ListFooterViewHolder){
            // The footer text is replaced only when loading has finished; other states keep
            // whatever the base class shows.
            if (mFooterStatus == FooterStatus.DONE){
                SpannableStringBuilder privacyHintText = new SpannableStringBuilder(
                        "以上仅显示当前游戏可用代金券，更多代金券请前往 示例游戏盒 查看"
                );
                privacyHintText.setSpan(new ClickableSpan() {
                    @Override
                    public void updateDrawState(@NonNull TextPaint ds) {
                        super.updateDrawState(ds);
                        ds.setColor(Color.parseColor("#219BFD"));
                        ds.setUnderlineText(false);
                    }

                    @Override
                    public void onClick(@NonNull View widget) {
                        BoxIntentHelper.startMyVoucher(widget.getContext());
                    }
                }, privacyHintText.length() - 8, privacyHintText.length() - 3, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                ((ListFooterViewHolder) holder).mLoadStatus.setText(privacyHintText);
                ((ListFooterViewHolder) holder).mLoadStatus.setMovementMethod(new LinkMovementMethod());
            }
        }
    }

    @Override
    protected void footerErrorRetryListener() {
        super.footerErrorRetryListener();
        // Retries by loading the next page instead of reloading from the start.
        mPresenter.load(LoadType.LOAD_MORE);
    }
}
