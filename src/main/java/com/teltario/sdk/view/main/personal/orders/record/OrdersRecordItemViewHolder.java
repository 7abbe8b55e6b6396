/*
 * Holds the views of one order record row and fills them from an OrdersRecord. The constructor
 * looks up each view by resource name at runtime. bindView then writes the time, the amounts, the
 * status and the order id, and shows each discount row and the payment row only when its amount is
 * non-zero. The expand button and the collapsible container are package-visible so
 * OrdersRecordAdapter can control them, while this class handles the copy button for the order id.
 */
package com.teltario.sdk.view.main.personal.orders.record;

import android.annotation.SuppressLint;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.teltario.sdk.common.helper.NumberHelper;
import com.teltario.sdk.common.helper.TextHelper;
import com.teltario.sdk.common.utils.ResUtils;
import com.teltario.sdk.common.utils.RuntimeUtils;
import com.teltario.sdk.data.OrdersRecord;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;

public class OrdersRecordItemViewHolder extends RecyclerView.ViewHolder {

    private final TextView mAmount;
    private final TextView mPayStatus;
    private final TextView mOrderId;
    private final TextView mTime;
    private final TextView mSubUser;
    private final TextView mVoucherDiscount;
    private final TextView mCoinDiscount;
    private final TextView mPayType;
    private final TextView mPayCount;

    private final View mVoucherDiscountContainer;
    private final View mCoinDiscountContainer;

    private final View mPayContainer;
    /**
     * Package-private so that OrdersRecordAdapter can set its icon and click listener.
     */
    final ImageView mOpenBtn;
    /**
     * Detail section whose visibility OrdersRecordAdapter toggles; bindView does not touch it.
     */
    final View mCloseContainer;
    private final View mOrderCopyBtn;
    private final TextView mRealAmount;
    private final View mScoreDiscountContainer;
    private final TextView mScoreDiscountCount;

    private final View mDiscountContainer;
    private final TextView mDiscountCount;
    private final TextView mServerName;

    public OrdersRecordItemViewHolder(View itemView) {
        super(itemView);
        // Every id is resolved by name through ResUtils. The layout must define all of these
        // names, because bindView uses each field without a null check.
        mAmount = itemView.findViewById(ResUtils.getId(itemView.getContext(), "teltario_order_record_amount"));
        mTime = itemView.findViewById(ResUtils.getId(itemView.getContext(), "teltario_order_record_time"));
        mSubUser = itemView.findViewById(ResUtils.getId(itemView.getContext(), "teltario_order_record_sub_user"));
        mPayStatus = itemView.findViewById(ResUtils.getId(itemView.getContext(), "teltario_order_record_pay_status"));
        mOrderId = itemView.findViewById(ResUtils.getId(itemView.getContext(), "teltario_order_record_order_id"));
        mVoucherDiscount = itemView.findViewById(ResUtils.getId(itemView.getContext(), "teltario_order_record_voucher_discount"));
        mCoinDiscount = itemView.findViewById(ResUtils.getId(itemView.getContext(), "teltario_order_record_coin_discount"));
        mPayType = itemView.findViewById(ResUtils.getId(itemView.getContext(), "teltario_order_record_pay_type"));
        mPayCount = itemView.findViewById(ResUtils.getId(itemView.getContext(), "teltario_order_record_pay_count"));
        mVoucherDiscountContainer = itemView.findViewById(ResUtils.getId(itemView.getContext(), "teltario_order_record_voucher_discount_container"));
        mCoinDiscountContainer = itemView.findViewById(ResUtils.getId(itemView.getContext(), "teltario_order_record_coin_discount_container"));
        mPayContainer = itemView.findViewById(ResUtils.getId(itemView.getContext(), "teltario_order_record_pay_container"));
        mOpenBtn = itemView.findViewById(ResUtils.getId(itemView.getContext(), "teltario_order_record_open_btn"));
        mCloseContainer = itemView.findViewById(ResUtils.getId(itemView.getContext(), "teltario_order_record_close_container"));
        mOrderCopyBtn = itemView.findViewById(ResUtils.getId(itemView.getContext(), "teltario_order_record_order_copy"));
        mRealAmount = itemView.findViewById(ResUtils.getId(itemView.getContext(), "teltario_order_record_real_amount"));

        mScoreDiscountContainer = itemView.findViewById(ResUtils.getId(itemView.getContext(), "teltario_order_record_score_discount_container"));
        mScoreDiscountCount = itemView.findViewById(ResUtils.getId(itemView.getContext(), "teltario_order_record_score_discount_count"));

        mDiscountContainer = itemView.findViewById(ResUtils.getId(itemView.getContext(), "teltario_order_record_discount_container"));
        mDiscountCount = itemView.findViewById(ResUtils.getId(itemView.getContext(), "teltario_order_record_discount_count"));
        mServerName = itemView.findViewById(ResUtils.getId(itemView.getContext(), "teltario_order_record_server"));
    }

    @SuppressLint({"SimpleDateFormat", "SetTextI18n"})
    public void bindView(final OrdersRecord ordersRecord) {
        // A new formatter is created on every bind and uses the default locale and time zone,
        // giving minute precision.
        DateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm");

        // The creation time is treated as seconds and multiplied by the long 1000L, so the product
        // is computed in long arithmetic and cannot overflow as an int product would past about
        // 2,147,483 seconds. For example, 90 becomes 90000 ms.
        mTime.setText(formatter.format(new Date(ordersRecord.getCreateTime() * 1000L)));
        // The order amount and the real paid amount are set on every bind, unlike the conditional
        // rows below.
        mAmount.setText("¥" + NumberHelper.keepDecimalTwo(ordersRecord.getAmount()));
        mRealAmount.setText("¥" + NumberHelper.keepDecimalTwo(ordersRecord.getRealPay()));
        mServerName.setText(ordersRecord.getServerName());
        // Prefixes the sub-account number with a fixed label.
        mSubUser.setText("小号" + ordersRecord.getSubUserNumber());
        mOrderId.setText(ordersRecord.getOrderId());
        // Comparing from the constant makes a null status show as unpaid instead of throwing. Any
        // value other than "success" also shows as unpaid.
        if ("success".equals(ordersRecord.getStatus())) {
            mPayStatus.setText("支付成功");
        } else {
            mPayStatus.setText("未支付");
        }
        float discount = ordersRecord.getOrderDiscount();
        // Only a value of exactly zero hides the row, so a small value such as 0.001 still shows
        // it. The else branch must set GONE because recycled holders keep the visibility left by
        // the previous order.
        if (discount != 0) {
            mDiscountCount.setText("¥" + NumberHelper.keepDecimalTwo(discount));
            mDiscountContainer.setVisibility(View.VISIBLE);
        } else {
            mDiscountContainer.setVisibility(View.GONE);
        }

        // The voucher, coin and score rows follow the same rule as the discount row: each hides
        // only at exactly zero and is reset in both branches.
        if (ordersRecord.getDiscountMoney() != 0) {
            mVoucherDiscount.setText("¥" + NumberHelper.keepDecimalTwo(ordersRecord.getDiscountMoney()));
            mVoucherDiscountContainer.setVisibility(View.VISIBLE);
        } else {
            mVoucherDiscountContainer.setVisibility(View.GONE);
        }
        if (ordersRecord.getDiscountCoin() != 0) {
            mCoinDiscountContainer.setVisibility(View.VISIBLE);
            mCoinDiscount.setText("¥" + NumberHelper.keepDecimalTwo(ordersRecord.getDiscountCoin()));
        } else {
            mCoinDiscountContainer.setVisibility(View.GONE);
        }

        if (ordersRecord.getDiscountScore() != 0) {
            mScoreDiscountContainer.setVisibility(View.VISIBLE);
            mScoreDiscountCount.setText("¥" + NumberHelper.keepDecimalTwo(ordersRecord.getDiscountScore()));
        } else {
            mScoreDiscountContainer.setVisibility(View.GONE);
        }

        // The payment row, with the method name and amount, appears only when something was
        // actually paid. An order fully covered by discounts hides it, while mRealAmount still
        // shows the zero amount.
        if (ordersRecord.getRealPay() != 0) {
            mPayContainer.setVisibility(View.VISIBLE);
            mPayType.setText(ordersRecord.getPayName());
            mPayCount.setText("¥" + NumberHelper.keepDecimalTwo(ordersRecord.getRealPay()));
        } else {
            mPayContainer.setVisibility(View.GONE);
        }
        // The listener is replaced on every bind and captures this record, so copying uses the
        // order that is currently shown.
        mOrderCopyBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The toast appears only when copyText reports success.
                if (TextHelper.copyText(v.getContext(), ordersRecord.getOrderId())) {
                    RuntimeUtils.getInstance().toast(v.getContext(), "复制成功");
                }
            }
        });
    }
}
