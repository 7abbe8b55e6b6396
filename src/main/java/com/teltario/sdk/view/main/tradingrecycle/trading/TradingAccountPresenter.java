/*
 * Supplies pages of trading accounts for the current game to the shared paging presenter, which
 * calls provideData with a page index and size. Its view interface adds the item-click callback
 * that the view holders invoke.
 */
package com.teltario.sdk.view.main.tradingrecycle.trading;

import android.support.annotation.NonNull;

import com.teltario.sdk.common.Config;
import com.teltario.sdk.common.network.RetrofitUtils;
import com.teltario.sdk.common.paging.ListPresenter;
import com.teltario.sdk.data.TradingAccount;

import java.util.List;

import retrofit2.Call;

/**
 * Trading Account Presenter
 */
public class TradingAccountPresenter
        extends ListPresenter<TradingAccountPresenter.TradingAccountView, TradingAccount> {

    public TradingAccountPresenter(TradingAccountView mvpView) {
        super(mvpView);
    }

    @NonNull
    @Override
    protected Call<List<TradingAccount>> provideData(int pageIndex, int pageSize) {
        // Builds a new request for each page; Config.sGameId is read on every call.
        return RetrofitUtils.getApi().getTradingAccountList(Config.sGameId, pageIndex, pageSize);
    }

    public interface TradingAccountView extends ListPresenter.ListView<TradingAccount> {
        void itemClickCallBack(TradingAccount account);
    }

}
