/*
 * Supplies paged order records to the shared list machinery. provideData builds the request for
 * one page from the current access token, the load index and the page size. It returns the call
 * unexecuted to ListPresenter.
 */
package com.teltario.sdk.view.main.personal.orders.record;

import android.support.annotation.NonNull;

import com.teltario.sdk.common.manager.UserManager;
import com.teltario.sdk.common.network.RetrofitUtils;
import com.teltario.sdk.common.paging.ListPresenter;
import com.teltario.sdk.data.OrdersRecord;

import java.util.List;

import retrofit2.Call;

public class OrdersRecordPresenter extends ListPresenter<OrdersRecordPresenter.OrdersRecordView, OrdersRecord> {

    public OrdersRecordPresenter(OrdersRecordView mvpView) {
        super(mvpView);
    }

    @NonNull
    @Override
    protected Call<List<OrdersRecord>> provideData(int loadIndex, int pageSize) {
        return RetrofitUtils.getApi().getOrdersRecord(UserManager.getSingleton().getAccessToken(), loadIndex, pageSize);
    }


    /**
     * Adds nothing to ListView and serves as the view type that OrdersRecordFragment implements.
     */
    public interface OrdersRecordView extends ListView<OrdersRecord> {

    }
}
