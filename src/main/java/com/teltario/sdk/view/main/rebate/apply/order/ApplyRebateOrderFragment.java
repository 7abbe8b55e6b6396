/*
 * Shows the recharge orders that count toward one rebate, and provides static helpers that draw an
 * order list as a striped card inside any LinearLayout. getInstance stores the rebate id and type
 * in the arguments, and initPresenter reads them back. The type is kept for the title and the card
 * headers, and the id goes to the presenter. The presenter picks which of four panes is visible
 * through the show methods. When data arrives it calls onRebateServerOrderCallback, which rebuilds
 * the card. The card builder can cap the number of rows and raise that cap each time its expand
 * icon is tapped.
 */
package com.teltario.sdk.view.main.rebate.apply.order;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.teltario.sdk.common.helper.TextHelper;
import com.teltario.sdk.common.utils.DisplayUtils;
import com.teltario.sdk.common.utils.ResUtils;
import com.teltario.sdk.data.RebateConfig;
import com.teltario.sdk.data.RebateServerOrder;
import com.teltario.sdk.mvp.MvpFragment;
import com.teltario.sdk.view.main.rebate.activity.RebateActivityPresenter;
import com.teltario.sdk.widget.ShadowDrawable;

import java.util.List;

public class ApplyRebateOrderFragment extends MvpFragment<ApplyRebateOrderPresenter>
        implements ApplyRebateOrderPresenter.ApplyRebateOrderView {
    /**
     * Rebate type from the arguments; it picks the title suffix and whether the card headers use
     * the single or the total labels.
     */
    private String mRebateType;

    private View mEmptyView;
    private TextView mEmptyTv;
    private ImageView mEmptyIv;
    private View mLoadingView;
    private View mErrorView;
    private View mPageContainer;
    private LinearLayout mApplyRebateOrderContainer;

    @NonNull
    @Override
    protected View provideContentView(LayoutInflater inflater) {
        // Every resource in this file is looked up by name at runtime through ResUtils.
        int layoutId = ResUtils.getLayout(inflater.getContext(), "teltario_fragment_apply_rebate_order");
        return inflater.inflate(layoutId, null, false);
    }

    @Override
    protected ApplyRebateOrderPresenter initPresenter() {
        // Both keys are written by getInstance. The type stays in this fragment for initView and
        // the card builder, while the id goes only to the presenter.
        mRebateType = getArguments().getString("REBATE_TYPE_KEY");
        return new ApplyRebateOrderPresenter(this, getArguments().getString("REBATE_ID_KEY"));
    }

    @Override
    protected void initView(@NonNull View view) {
        super.initView(view);
        // The title suffix is the section name that RebateActivityPresenter maps from the rebate
        // type.
        setToolbarTitle("充值订单（" + RebateActivityPresenter.getSectionName(mRebateType) + "）");

        mEmptyView = view.findViewById(ResUtils.getId(view.getContext(), "teltario_piece_empty"));
        mEmptyTv = view.findViewById(ResUtils.getId(view.getContext(), "teltario_piece_empty_hint"));
        mEmptyIv = view.findViewById(ResUtils.getId(view.getContext(), "teltario_piece_empty_iv"));
        mLoadingView = view.findViewById(ResUtils.getId(view.getContext(), "teltario_loading"));
        mErrorView = view.findViewById(ResUtils.getId(view.getContext(), "teltario_piece_error"));
        mPageContainer = view.findViewById(ResUtils.getId(view.getContext(), "teltario_apply_rebate_order_page_container"));
        mApplyRebateOrderContainer = view.
                findViewById(ResUtils.getId(view.getContext(), "teltario_apply_rebate_order_content_container"));

        // The empty pane's icon and hint are set here for this screen's "no matching orders" case.
        mEmptyIv.setImageResource(ResUtils.getDrawable(view.getContext(), "teltario_server_empty"));
        mEmptyTv.setText("无满足条件的充值订单");

        // The bottom button only leaves the screen through onBackPressed.
        view.findViewById(ResUtils.getId(view.getContext(), "teltario_apply_rebate_order_button"))
                .setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        onBackPressed();
                    }
                });
    }

    /**
     * Each show method, and the data callback, makes one of the loading, page, error and empty
     * panes visible and hides the other three.
     */
    @Override
    public void showLoadingView() {
        mLoadingView.setVisibility(View.VISIBLE);
        mPageContainer.setVisibility(View.GONE);
        mErrorView.setVisibility(View.GONE);
        mEmptyView.setVisibility(View.GONE);
    }

    @Override
    public void showErrorView() {
        mLoadingView.setVisibility(View.GONE);
        mPageContainer.setVisibility(View.GONE);
        mErrorView.setVisibility(View.VISIBLE);
        mEmptyView.setVisibility(View.GONE);
    }

    @Override
    public void showEmptyView() {
        mLoadingView.setVisibility(View.GONE);
        mPageContainer.setVisibility(View.GONE);
        mErrorView.setVisibility(View.GONE);
        mEmptyView.setVisibility(View.VISIBLE);
    }

    @Override
    public void onRebateServerOrderCallback(List<RebateServerOrder> rebateServerOrderList) {
        // The card is rebuilt first, and only then is the page container made visible.
        createApplyRebateOrderView(rebateServerOrderList);

        mLoadingView.setVisibility(View.GONE);
        mPageContainer.setVisibility(View.VISIBLE);
        mErrorView.setVisibility(View.GONE);
        mEmptyView.setVisibility(View.GONE);
    }

    @SuppressLint("SimpleDateFormat")
    private void createApplyRebateOrderView(List<RebateServerOrder> rebateServerOrderList) {
        initRebateOrderSection(rebateServerOrderList, mApplyRebateOrderContainer, mRebateType);
    }

    /**
     * Screen variant: limit 1 with showExpand off, so the expand icon stays hidden and every order
     * is listed regardless of the limit.
     */
    public static void initRebateOrderSection(final List<RebateServerOrder> rebateServerOrderList,
                                              final LinearLayout containerView, final String rebateType) {
        initRebateOrderSection(rebateServerOrderList, containerView, rebateType, 1, false);
    }

    /**
     * Expandable variant: it starts with 3 rows and shows the expand icon when there are more.
     */
    public static void initRebateOrderExpandSection(final List<RebateServerOrder> rebateServerOrderList,
                                                    final LinearLayout containerView, final String rebateType) {
        initRebateOrderSection(rebateServerOrderList, containerView, rebateType, 3, true);
    }

    /**
     * Rebuilds the whole card on every call, including each expand tap. Rows past limit are
     * dropped only when showExpand is on and the list is longer than limit.
     */
    private static void initRebateOrderSection(final List<RebateServerOrder> rebateServerOrderList,
                                               final LinearLayout containerView, final String rebateType,
                                               final int limit, final boolean showExpand) {
        // An empty list leaves the container, and any card already in it, untouched.
        if (!rebateServerOrderList.isEmpty()) {
            Context context = containerView.getContext();
            // Clearing first stops a rebuild, such as one from the expand icon, from adding a
            // second card.
            containerView.removeAllViews();
            int sectionLayoutId = ResUtils.getLayout(
                    context, "teltario_rebate_order_item");
            View sectionContainerView = LayoutInflater.
                    from(context).inflate(sectionLayoutId, containerView, false);
            TextView timeView = sectionContainerView.findViewById(ResUtils.getId(context, "teltario_rebate_order_time"));
            TextView amountView = sectionContainerView.findViewById(ResUtils.getId(context, "teltario_rebate_order_amount"));
            ImageView expandView = sectionContainerView.findViewById(ResUtils.getId(context, "teltario_rebate_order_expand"));
            // Example with 10 orders in the expandable variant: limit 3 shows 3 rows and the icon.
            // A tap rebuilds with limit 8, which still shows the icon. Another tap uses 13, which
            // is not less than 10, so the icon hides and all 10 rows show.
            boolean showExpandView = showExpand && rebateServerOrderList.size() > limit;
            expandView.setVisibility(showExpandView ? View.VISIBLE : View.GONE);
            expandView.setImageResource(ResUtils.getDrawable(context, "teltario_rebate_order_open"));
            expandView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // limit and showExpand are captured as finals, so each tap rebuilds with five
                    // more rows than the card that was tapped.
                    initRebateOrderSection(rebateServerOrderList, containerView, rebateType, limit + 5, showExpand);
                }
            });


            // Only this one type gets the single-recharge header strings; any other type,
            // including null, gets the total strings.
            if ("single_day_single_recharge".equals(rebateType)) {
                timeView.setText(context.getString(ResUtils.getString(context, "teltario_apply_rebate_order_item_time_single")));
                amountView.setText(context.getString(ResUtils.getString(context, "teltario_apply_rebate_order_item_amount_single")));
            } else {
                timeView.setText(context.getString(ResUtils.getString(context, "teltario_apply_rebate_order_item_time_total")));
                amountView.setText(context.getString(ResUtils.getString(context, "teltario_apply_rebate_order_item_amount_total")));
            }

            // Order rows go into this inner container, not directly into containerView.
            LinearLayout orderContainerView = sectionContainerView.findViewById(
                    ResUtils.getId(context, "teltario_rebate_order_content_container"));

            // Draws the card's white background and shadow through ShadowDrawable, with sizes
            // converted from dp to pixels for the current screen.
            ShadowDrawable.setShadowDrawable(sectionContainerView,
                    Color.WHITE,
                    DisplayUtils.dip2px(context, 0f),
                    Color.parseColor("#26000000"),
                    DisplayUtils.dip2px(context, 2f),
                    0f,
                    1.5f);


            // Number of rows to inflate; with the icon showing it is capped at limit, otherwise it
            // is the full list size.
            int itemSize;
            if (showExpandView) {
                itemSize = Math.min(rebateServerOrderList.size(), limit);
            } else {
                itemSize = rebateServerOrderList.size();
            }
            for (int i = 0; i < itemSize; i++) {
                // Rows follow list order, and on this screen that list has already been reversed
                // by the presenter.
                RebateServerOrder rebateServerOrder = rebateServerOrderList.get(i);
                int layoutId = ResUtils.getLayout(context, "teltario_apply_rebate_order_item");
                View inflate = LayoutInflater.from(context).inflate(layoutId, orderContainerView, false);
                TextView timeTv = inflate.findViewById(
                        ResUtils.getId(context, "teltario_apply_rebate_order_time"));
                TextView amountTv = inflate.findViewById(
                        ResUtils.getId(context, "teltario_apply_rebate_order_amount"));
                // The amount is formatted by TextHelper.keepTwoDecimal, and the time is shown
                // exactly as getShowTime returns it.
                amountTv.setText(TextHelper.keepTwoDecimal(rebateServerOrder.getAmount()));
                timeTv.setText(rebateServerOrder.getShowTime());
                // Stripes: even indexes are white and odd ones light gray.
                inflate.setBackgroundColor(i % 2 == 0 ? Color.WHITE : Color.parseColor("#f3f3f3"));
                orderContainerView.addView(inflate);
            }

            // The expand row continues the stripes as if it were row index itemSize: after 3 rows
            // it is gray, after 8 rows white.
            expandView.setBackgroundColor(itemSize % 2 == 0 ? Color.WHITE : Color.parseColor("#f3f3f3"));

            containerView.addView(sectionContainerView);
        }
    }

    /**
     * Writes the two argument keys that initPresenter reads back by the same literal names.
     */
    public static ApplyRebateOrderFragment getInstance(RebateConfig rebateConfig) {
        ApplyRebateOrderFragment applyRebateFragment = new ApplyRebateOrderFragment();
        Bundle args = new Bundle();
        args.putString("REBATE_ID_KEY", rebateConfig.getId());
        args.putString("REBATE_TYPE_KEY", rebateConfig.getType());
        applyRebateFragment.setArguments(args);
        return applyRebateFragment;
    }
}
