/*
 * Loads the server orders for one rebate and tells the view which pane to show. Loading starts
 * once the view is prepared. First the loading pane goes up. Then a request is queued with the
 * access token, the game id, the rebate id and the current sub-user id. The callback chooses the
 * order, empty or error pane. Every view call is guarded by isViewAttached, so a response that
 * arrives after the view has detached changes nothing.
 */
package com.teltario.sdk.view.main.rebate.apply.order;

import com.teltario.sdk.common.Config;
import com.teltario.sdk.common.manager.UserManager;
import com.teltario.sdk.common.network.MainThreadCallBack;
import com.teltario.sdk.common.network.RetrofitUtils;
import com.teltario.sdk.data.RebateServerOrder;
import com.teltario.sdk.mvp.BaseNetworkView;
import com.teltario.sdk.mvp.BasePresenter;

import java.util.Collections;
import java.util.List;

import retrofit2.Call;

public class ApplyRebateOrderPresenter extends BasePresenter<ApplyRebateOrderPresenter.ApplyRebateOrderView> {
    /**
     * Rebate id from the fragment arguments; it is fixed for the presenter's life and sent with
     * every request.
     */
    private final String mRebateId;

    public ApplyRebateOrderPresenter(ApplyRebateOrderView mvpView, String rebateId) {
        super(mvpView);
        this.mRebateId = rebateId;
    }

    @Override
    public void onViewPrepared() {
        super.onViewPrepared();
        getRebateServerOrder();
    }

    /**
     * Public, so it can be called again to reload; each call shows loading first and sends a new
     * request.
     */
    public void getRebateServerOrder() {
        if (isViewAttached()) {
            getMvpView().showLoadingView();
        }
        RetrofitUtils.getApi().
                getRebateServerOrder(UserManager.getSingleton().getAccessToken(),
                        Config.sGameId,
                        mRebateId,
                        UserManager.getSingleton().getSubUserInfo().getSubId()).
                enqueue(new MainThreadCallBack<List<RebateServerOrder>>() {
                    @Override
                    public void onMainThreadSuccess(Call<List<RebateServerOrder>> call, List<RebateServerOrder> response) {
                        super.onMainThreadSuccess(call, response);
                        if (isViewAttached()) {
                            if (!response.isEmpty()) {
                                // Reverses the list in place so the rows appear in the opposite of
                                // the server's order, and hands that same list to the view.
                                Collections.reverse(response);
                                getMvpView().onRebateServerOrderCallback(response);
                            } else {
                                // An empty response counts as no matching orders, not as an error.
                                getMvpView().showEmptyView();
                            }
                        }
                    }

                    @Override
                    public void onMainThreadFailure(Call<List<RebateServerOrder>> call, Throwable throwable) {
                        super.onMainThreadFailure(call, throwable);
                        if (isViewAttached()) {
                            getMvpView().showErrorView();
                        }
                    }
                });
    }

    /**
     * Adds the callback that delivers a non-empty, reversed order list.
     */
    public interface ApplyRebateOrderView extends BaseNetworkView {
        void onRebateServerOrderCallback(List<RebateServerOrder> rebateServerOrderList);
    }
}
