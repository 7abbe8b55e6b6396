/*
 * Loads one rebate record for the detail view and reports the outcome through
 * RebateRecordDetailView. When the view is prepared it requests the record with the current user's
 * access token and the stored rebate id, showing the loading view first. Success passes the record
 * to rebateRecordDetailCallback, and failure shows the error view. Every view call is guarded by
 * isViewAttached.
 */
package com.teltario.sdk.view.main.rebate.record.detail;

import com.teltario.sdk.common.manager.UserManager;
import com.teltario.sdk.common.network.MainThreadCallBack;
import com.teltario.sdk.common.network.RetrofitUtils;
import com.teltario.sdk.data.RebateRecord;
import com.teltario.sdk.mvp.BaseNetworkView;
import com.teltario.sdk.mvp.BasePresenter;

import retrofit2.Call;

public class RebateRecordDetailPresenter extends BasePresenter<RebateRecordDetailPresenter.RebateRecordDetailView> {

    /**
     * Set once by the constructor and reused by each reload.
     */
    private final String mRebateId;


    public RebateRecordDetailPresenter(RebateRecordDetailView mvpView, String rebateId) {
        super(mvpView);
        this.mRebateId = rebateId;
    }

    @Override
    public void onViewPrepared() {
        super.onViewPrepared();
        // The first load starts as soon as the view is prepared; later loads come from the error
        // view's retry.
        loadRebateRecordDetail();
    }

    public void loadRebateRecordDetail() {
        if (isViewAttached()) {
            getMvpView().showLoadingView();
        }
        // Each call sends a new request; earlier requests still in flight are not cancelled.
        RetrofitUtils.getApi()
                .getRebateRecordDetail(UserManager.getSingleton().getAccessToken(), mRebateId)
                .enqueue(new MainThreadCallBack<RebateRecord>() {
                    @Override
                    public void onMainThreadSuccess(Call<RebateRecord> call, RebateRecord response) {
                        super.onMainThreadSuccess(call, response);
                        // The view may have detached while the request was pending, so results are
                        // dropped in that case.
                        if (isViewAttached()) {
                            getMvpView().rebateRecordDetailCallback(response);
                        }
                    }

                    @Override
                    public void onMainThreadFailure(Call<RebateRecord> call, Throwable t) {
                        super.onMainThreadFailure(call, t);
                        if (isViewAttached()) {
                            getMvpView().showErrorView();
                        }
                    }
                });
    }


    /**
     * Adds the success callback to the loading, error and empty callbacks of BaseNetworkView.
     */
    public interface RebateRecordDetailView extends BaseNetworkView {
        /**
         * 返利记录详情加载完成回调
         *
         * @param record 返利记录详情
         */
        void rebateRecordDetailCallback(RebateRecord record);
    }
}
