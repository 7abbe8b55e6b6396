/*
 * Shows the paged list of trading accounts for the current game. The base list fragment gets its
 * presenter from initPresenter and its adapter from provideAdapter. Row clicks travel from the
 * view holder through the presenter back to itemClickCallBack, which opens the goods detail page.
 * The empty-state button and the list hint both open the account trade page, and the hint is made
 * visible once a non-empty page arrives.
 */
package com.teltario.sdk.view.main.tradingrecycle.trading;

import android.content.Context;
import android.support.annotation.NonNull;
import android.view.LayoutInflater;
import android.view.View;

import com.teltario.sdk.common.helper.BoxIntentHelper;
import com.teltario.sdk.common.paging.ListAdapter;
import com.teltario.sdk.common.paging.ListFragment;
import com.teltario.sdk.common.utils.ResUtils;
import com.teltario.sdk.data.TradingAccount;

import java.util.List;

/**
 * Trading Account
 */
public class TradingAccountFragment extends ListFragment<TradingAccountPresenter.TradingAccountView, TradingAccount, TradingAccountPresenter>
        implements TradingAccountPresenter.TradingAccountView {

    /**
     * Made visible by loadDataCallBack when data arrives; nothing here hides it again.
     */
    private View mListHint;

    @NonNull
    @Override
    protected TradingAccountPresenter initPresenter() {
        return new TradingAccountPresenter(this);
    }

    @NonNull
    @Override
    protected ListAdapter<TradingAccount> provideAdapter(Context context) {
        // Passes mPresenter, so the presenter must already be created when the adapter is
        // requested.
        return new TradingAccountAdapter(context, mPresenter);
    }

    @NonNull
    @Override
    protected View provideContentView(LayoutInflater inflater) {
        int layoutId = ResUtils.getLayout(inflater.getContext(),
                "teltario_fragment_trading_account");
        return inflater.inflate(layoutId, null, false);
    }

    @Override
    protected void initView(@NonNull View view) {
        // super runs first, so the base list setup is done before these extra views are found.
        super.initView(view);
        view.findViewById(ResUtils.getId(view.getContext(), "teltario_piece_empty_skip"))
                .setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        startAccountTradePage(v.getContext());
                    }
                });
        mListHint = view.findViewById(
                ResUtils.getId(view.getContext(), "teltario_trading_account_list_hint"));
        mListHint.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startAccountTradePage(v.getContext());
            }
        });
    }

    private void startAccountTradePage(Context context) {
        BoxIntentHelper.startAccountTradePage(context);
    }

    @Override
    public void itemClickCallBack(TradingAccount account) {
        // Opens the detail page by the account's id, using the root view's context.
        BoxIntentHelper.startGoodsDetailPage(mRootView.getContext(), account.getId());
    }

    @Override
    public void loadDataCallBack(List<TradingAccount> listData) {
        // The base handles the list update first; an empty result leaves the hint as it was.
        super.loadDataCallBack(listData);
        if (!listData.isEmpty()) {
            mListHint.setVisibility(View.VISIBLE);
        }
    }
}
