/*
 * Holds one trading-account row. It looks up its views once by resource name and applies a default
 * shadow to the content container. Each bind fills those views, formats the listing time and the
 * two amounts, and sets a click listener that sends the bound account to the presenter's view.
 */
package com.teltario.sdk.view.main.tradingrecycle.trading;

import android.annotation.SuppressLint;
import android.graphics.Paint;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.teltario.sdk.common.helper.ImageHelper;
import com.teltario.sdk.common.utils.ResUtils;
import com.teltario.sdk.data.TradingAccount;
import com.teltario.sdk.widget.ShadowDrawable;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * ViewHolder for Trading Account
 */
public class TradingAccountViewHolder extends RecyclerView.ViewHolder {

    private final TextView mTitle;
    private final TextView mPrice;
    private final TextView mPayAmount;
    private final TextView mTime;
    private final ImageView mImage;
    /**
     * Shared with the adapter and every other row; clicks go through whatever view the presenter
     * currently holds.
     */
    private final TradingAccountPresenter mPresenter;

    public TradingAccountViewHolder(View itemView, TradingAccountPresenter presenter) {
        super(itemView);
        mPresenter = presenter;
        mImage = itemView.findViewById(
                ResUtils.getId(itemView.getContext(), "teltario_trading_account_item_image"));
        mTitle = itemView.findViewById(
                ResUtils.getId(itemView.getContext(), "teltario_trading_account_item_title"));
        mPayAmount = itemView.findViewById(
                ResUtils.getId(itemView.getContext(), "teltario_trading_account_item_pay_amount"));
        mPrice = itemView.findViewById(
                ResUtils.getId(itemView.getContext(), "teltario_trading_account_item_price"));
        mTime = itemView.findViewById(
                ResUtils.getId(itemView.getContext(),"teltario_trading_account_item_time"));
        final View contentContainer = itemView.findViewById(
                ResUtils.getId(itemView.getContext(), "teltario_trading_account_item_content_container"));
        ShadowDrawable.setDefaultShadowDrawable(contentContainer);
    }

    @SuppressLint("SimpleDateFormat")
    public void binView(final TradingAccount account) {

        // A new formatter on each bind, using the default time zone, with a fixed label prefix
        // written into the pattern.
        SimpleDateFormat sdf = new SimpleDateFormat("上架时间：yyyy-MM-dd HH:mm");
        // The time is in seconds; the cast to long comes before the multiply, so the millisecond
        // value is computed in long, e.g. 1600000000 becomes 1600000000000.
        Date date = new Date((long) account.getTime() * 1000);
        mTime.setText(sdf.format(date));

        // Shows only the first image, with rounded corners; an empty list hides the image view so
        // the row takes no space for it.
        if (!account.getImages().isEmpty()) {
            mImage.setVisibility(View.VISIBLE);
            ImageHelper.loadRoundImage(mImage, account.getImages().get(0), 6);
        } else {
            mImage.setVisibility(View.GONE);
        }
        mTitle.setText(account.getTitle());
        // Whole amounts print without decimals: 30.0 equals its ceiling and shows "¥30", while
        // 30.5 does not and shows "¥30.5".
        String payAmountText = account.getPayAmount() == Math.ceil(account.getPayAmount()) ?
                "¥" + (int) account.getPayAmount()
                : "¥" + account.getPayAmount();
        mPayAmount.setText(payAmountText);
        mPayAmount.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG); // strike-through text
        // Same whole-number rule as the pay amount but without the currency prefix, e.g. 12.0
        // shows "12" and 12.5 shows "12.5".
        String priceText = account.getPrice() == Math.ceil(account.getPrice()) ?
                "" + (int) account.getPrice()
                : account.getPrice() + "";
        mPrice.setText(priceText);

        // The listener is replaced on every bind, so a recycled row reports the account it
        // currently shows.
        itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mPresenter.getMvpView().itemClickCallBack(account);
            }
        });
    }
}
