/*
 * Paged data source for the usage-range list. The ListPresenter base calls provideData with a page
 * and a page size, and this class adds the access token, the voucher id and the current search
 * key.
 */
package com.teltario.sdk.view.main.wallet.voucher.detail.usage;

import android.support.annotation.NonNull;

import com.teltario.sdk.common.manager.UserManager;
import com.teltario.sdk.common.network.RetrofitUtils;
import com.teltario.sdk.common.paging.ListPresenter;
import com.teltario.sdk.data.Voucher;
import com.teltario.sdk.data.VoucherPlayedGame;

import java.util.List;

import retrofit2.Call;

public class VoucherUsageRangePresenter
        extends ListPresenter<ListPresenter.ListView<VoucherPlayedGame>,
                VoucherPlayedGame> {

    /**
     * Null until the first text change, so the first load is sent without a key; the fragment sets
     * it before each refresh.
     */
    private String mSearchKey;
    /**
     * Public so the fragment can read the can-use count when it chooses its hint.
     */
    public final Voucher mVoucher;

    public VoucherUsageRangePresenter(ListView<VoucherPlayedGame> mvpView, Voucher voucher) {
        super(mvpView);
        this.mVoucher = voucher;
    }

    @NonNull
    @Override
    protected Call<List<VoucherPlayedGame>> provideData(int page, int pageSize) {
        // mSearchKey is read at call time, so a key set just before load applies to that request.
        return RetrofitUtils.getApi().getVoucherUsageGame(UserManager.getSingleton().getAccessToken(),
                mVoucher.getVoucherId(),
                mSearchKey,
                page, pageSize);
    }

    public void setSearchKey(String searchKey) {
        this.mSearchKey = searchKey;
    }

}
