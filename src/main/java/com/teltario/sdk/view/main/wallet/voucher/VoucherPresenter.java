/*
 * Supplies voucher pages to the shared paging presenter. Each page request asks the API for unused
 * vouchers, using the current user's access token and the configured game id. VoucherView adds a
 * row-click callback to the list view contract.
 */
package com.teltario.sdk.view.main.wallet.voucher;

import android.support.annotation.NonNull;

import com.teltario.sdk.common.Config;
import com.teltario.sdk.common.manager.UserManager;
import com.teltario.sdk.common.network.RetrofitUtils;
import com.teltario.sdk.common.paging.ListPresenter;
import com.teltario.sdk.data.Voucher;

import java.util.List;

import retrofit2.Call;

public class VoucherPresenter extends ListPresenter<VoucherPresenter.VoucherView, Voucher> {

    public VoucherPresenter(VoucherView mvpView) {
        super(mvpView);
    }

    @Override
    @NonNull
    protected Call<List<Voucher>> provideData(int page, int pageSize) {
        // The token and game id are read on every call, so each page uses the current login and
        // game.
        return RetrofitUtils.getApi().getUnusedVouchers(
                UserManager.getSingleton().getAccessToken(),
                Config.sGameId,
                page,
                pageSize);
    }

    /**
     * Lets row holders route a tapped voucher to the screen through the presenter's view.
     */
    public interface VoucherView extends ListView<Voucher> {
        void itemClickCallBack(Voucher voucher);
    }

}
