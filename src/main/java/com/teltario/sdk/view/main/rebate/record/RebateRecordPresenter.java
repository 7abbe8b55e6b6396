/*
 * Supplies pages of the user's rebate records to ListPresenter, which decides when to load and
 * with which page and page size. Each page is one request carrying the access token.
 */
package com.teltario.sdk.view.main.rebate.record;

import android.support.annotation.NonNull;

import com.teltario.sdk.common.manager.UserManager;
import com.teltario.sdk.common.network.RetrofitUtils;
import com.teltario.sdk.common.paging.ListPresenter;
import com.teltario.sdk.data.RebateRecord;

import java.util.List;

import retrofit2.Call;

public class RebateRecordPresenter extends ListPresenter<RebateRecordPresenter.RebateRecordView, RebateRecord> {

    protected RebateRecordPresenter(RebateRecordView mvpView) {
        super(mvpView);
    }

    @NonNull
    @Override
    protected Call<List<RebateRecord>> provideData(int page, int pageSize) {
        return RetrofitUtils.getApi().getRebateRecord(
                UserManager.getSingleton().getAccessToken(), page, pageSize);
    }

    /**
     * Adds navigation to a record's detail, which each row holder calls when tapped.
     */
    public interface RebateRecordView extends ListPresenter.ListView<RebateRecord> {
        void directToRebateRecordDetail(RebateRecord record);
    }
}
