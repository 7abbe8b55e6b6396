/*
 * Loads one rebate activity and the user's paid amount for it, and hands the results to the
 * attached view. Both requests take the access token and sub-user id from UserManager and the game
 * id from Config, and both run through MainThreadCallBack. Each request checks isViewAttached when
 * it starts and again when it finishes, because the view can detach while a call is in flight. The
 * detail load starts in onViewPrepared and can be repeated; only the view starts the paid-amount
 * query.
 */
package com.teltario.sdk.view.main.rebate.activity.detail;

import com.teltario.sdk.common.Config;
import com.teltario.sdk.common.helper.ErrorHelper;
import com.teltario.sdk.common.manager.UserManager;
import com.teltario.sdk.common.network.MainThreadCallBack;
import com.teltario.sdk.common.network.RetrofitUtils;
import com.teltario.sdk.data.RebateActivity;
import com.teltario.sdk.data.RebatePayCount;
import com.teltario.sdk.mvp.BaseNetworkView;
import com.teltario.sdk.mvp.BasePresenter;
import com.teltario.sdk.mvp.callback.Resource;

import retrofit2.Call;

public class RebateActivityDetailPresenter extends BasePresenter<RebateActivityDetailPresenter.RebateActivityDetailView>{

    /**
     * Set once in the constructor and sent with both requests.
     */
    public String mRebateId;

    public RebateActivityDetailPresenter(RebateActivityDetailView mvpView, String rebateId) {
        super(mvpView);
        this.mRebateId = rebateId;
    }

    @Override
    public void onViewPrepared() {
        // The first detail load runs only after the base presenter's own onViewPrepared has
        // finished.
        super.onViewPrepared();
        getRebateActivityData();
    }

    public void getRebateActivityData() {
        if (isViewAttached()) {
            // Showing the loading state before the request means a retry from the error view
            // replaces the error with the spinner.
            getMvpView().showLoadingView();
        }
        // Arguments go in the order rebate id, token, game id, sub id. getRebatePayCount passes
        // the rebate id third, so the two argument lists differ.
        RetrofitUtils.getApi()
                .getRebateActivityDetail(mRebateId, UserManager.getSingleton().getAccessToken(),
                        Config.sGameId, UserManager.getSingleton().getSubUserInfo().getSubId())
                .enqueue(new MainThreadCallBack<RebateActivity>() {
                    @Override
                    public void onMainThreadSuccess(Call<RebateActivity> call, RebateActivity response) {
                        super.onMainThreadSuccess(call, response);
                        if (isViewAttached()) {
                            getMvpView().onRebateActivityDataCallback(response);
                        }
                    }

                    @Override
                    public void onMainThreadFailure(Call<RebateActivity> call, Throwable throwable) {
                        super.onMainThreadFailure(call, throwable);
                        if (isViewAttached()) {
                            getMvpView().showErrorView();
                        }
                    }
                });
    }

    public void getRebatePayCount() {
        if (isViewAttached()) {
            // Unlike the detail load, this request reports all three states through one Resource
            // callback, starting with loading.
            getMvpView().onRebatePayCountCallback(Resource.loading());
        }
        RetrofitUtils.getApi()
                .getRebatePayCount(UserManager.getSingleton().getAccessToken(),
                        Config.sGameId, mRebateId,
                        UserManager.getSingleton().getSubUserInfo().getSubId())
                .enqueue(new MainThreadCallBack<RebatePayCount>() {
                    @Override
                    public void onMainThreadSuccess(Call<RebatePayCount> call, RebatePayCount response) {
                        super.onMainThreadSuccess(call, response);
                        if (isViewAttached()) {
                            getMvpView().onRebatePayCountCallback(Resource.success(response));
                        }
                    }

                    @Override
                    public void onMainThreadFailure(Call<RebatePayCount> call, Throwable throwable) {
                        super.onMainThreadFailure(call, throwable);
                        if (isViewAttached()) {
                            // ErrorHelper.handleErrorAuto turns the failure into the value carried
                            // by the error resource, using the application context.
                            getMvpView().onRebatePayCountCallback(Resource.error(
                                    ErrorHelper.handleErrorAuto(mApplicationContext, throwable)
                            ));
                        }
                    }
                });
    }

    /**
     * Adds the two result callbacks to the BaseNetworkView contract that the fragment implements.
     */
    public interface RebateActivityDetailView extends BaseNetworkView {

        void onRebateActivityDataCallback(RebateActivity rebateActivity);

        void onRebatePayCountCallback(Resource<RebatePayCount> payCountResource);
    }
}
