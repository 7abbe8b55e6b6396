/*
 * Fills one voucher row and forwards taps on it. The time line shows one of three states: not yet
 * valid, valid until a date, or expiring within a day. The money fields show the discount and the
 * minimum spend. An optional line is shown when the voucher is limited to one sub-account. A tap
 * is passed to the presenter's view only when this holder was built with a presenter.
 */
package com.teltario.sdk.view.main.wallet.voucher;

import android.annotation.SuppressLint;
import android.support.annotation.Nullable;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.teltario.sdk.common.helper.TextHelper;
import com.teltario.sdk.common.utils.ResUtils;
import com.teltario.sdk.data.Voucher;

import java.text.SimpleDateFormat;
import java.util.Date;

public class VoucherViewHolder extends RecyclerView.ViewHolder {

    private final TextView mDiscountMoney;
    private final TextView mUsageMoney;
    private final TextView mVoucherName;
    private final TextView mVoucherTime;
    private final TextView mSubName;

    /**
     * Stays null when the one-argument constructor is used, and then row taps do nothing.
     */
    @Nullable
    private VoucherPresenter mPresenter;

    public VoucherViewHolder(View itemView, VoucherPresenter presenter) {
        this(itemView);
        mPresenter = presenter;
    }

    public VoucherViewHolder(View itemView) {
        super(itemView);
        mDiscountMoney = itemView.findViewById(ResUtils.getId(itemView.getContext(), "teltario_voucher_discount_money"));
        mUsageMoney = itemView.findViewById(ResUtils.getId(itemView.getContext(), "teltario_voucher_usage_money"));
        mVoucherName = itemView.findViewById(ResUtils.getId(itemView.getContext(), "teltario_voucher_name"));
        mVoucherTime = itemView.findViewById(ResUtils.getId(itemView.getContext(), "teltario_voucher_time"));
        // Views are found by resource name through ResUtils, so the layout must contain these
        // exact ids.
        mSubName = itemView.findViewById(ResUtils.getId(itemView.getContext(), "teltario_voucher_sub_suer"));
    }

    @SuppressLint({"SimpleDateFormat", "SetTextI18n"})
    public void bindView(Voucher voucher) {
        // Created on each bind and used only on this thread.
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy.MM.dd HH:mm");

        // Voucher times are in seconds and are converted to milliseconds with a long multiply so
        // large values don't overflow int.
        if (System.currentTimeMillis() < voucher.getEffectiveTime() * 1000L){
            mVoucherTime.setText("生效时间 " + formatter.format(new Date(voucher.getEffectiveTime() * 1000L)));
            mVoucherTime.setTextColor(itemView.getResources().getColor(
                    ResUtils.getColor(itemView.getContext(), "teltario_color_919499")
            ));
        } else if (voucher.getExpiryTime() * 1000L - System.currentTimeMillis() > 24 * 60 * 60 * 1000L){
            mVoucherTime.setText("有效期至 " + formatter.format(new Date(voucher.getExpiryTime() * 1000L)));
            mVoucherTime.setTextColor(itemView.getResources().getColor(
                    ResUtils.getColor(itemView.getContext(), "teltario_color_919499")
            ));
        } else {
            mVoucherTime.setText("即将过期 " + formatter.format(new Date(voucher.getExpiryTime() * 1000L)));
            mVoucherTime.setTextColor(itemView.getResources().getColor(
                    ResUtils.getColor(itemView.getContext(), "teltario_color_219BFD")
            ));
        }


        String discountMoney = TextHelper.removeDecimalIfInteger(voucher.getDiscountMoney());
        mDiscountMoney.setText(discountMoney);

        String usageMoney;
        String usageMoneyString = TextHelper.removeDecimalIfInteger(voucher.getUsageMoney());
        // A minimum spend of exactly 0 is shown as usable on any amount instead of "spend 0".
        if (voucher.getUsageMoney() == 0){
            usageMoney = "任意金额可用";
        } else {
            usageMoney = "满" + usageMoneyString + "元可用";
        }

        mUsageMoney.setText(usageMoney);
        mVoucherName.setText(voucher.getName());
        String subUserName = voucher.getSubUserName();
        // Null or empty hides the line. Both branches set the visibility because holders are
        // recycled and may still show a previous voucher's line.
        if (!TextUtils.isEmpty(subUserName)){
            mSubName.setText("仅限“" + subUserName + "”使用");
            mSubName.setVisibility(View.VISIBLE);
        } else {
            // GONE rather than INVISIBLE, so the hidden line takes no space.
            mSubName.setVisibility(View.GONE);
        }

        // The listener is replaced on every bind so a recycled row reports the voucher it now
        // shows.
        itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mPresenter != null){
                    // The presenter's view is MyVoucherFragment, which opens the voucher's detail
                    // page.
                    mPresenter.getMvpView().itemClickCallBack(voucher);
                }
            }
        });
    }
}
