/*
 * Fetches the migrate-game setting for the current game id and stores whether the migrate tab
 * should appear. checkMigrateGameStatus shows loading, enqueues the request, and on the main
 * thread either parses the body and reports the flag or reports an error. Each view call is made
 * only while a view is attached. onViewPrepared triggers the first fetch, and the flag is read
 * back later through isShowMigrateGameTab.
 */
package com.teltario.sdk.view.main.tradingrecycle;

import com.teltario.sdk.common.Config;
import com.teltario.sdk.common.network.MainThreadCallBack;
import com.teltario.sdk.common.network.RetrofitUtils;
import com.teltario.sdk.mvp.BaseNetworkView;
import com.teltario.sdk.mvp.BasePresenter;

import java.io.IOException;

import okhttp3.ResponseBody;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;

/**
 * Trading And Recycle Presenter
 */
public class TradingAndRecyclePresenter
        extends BasePresenter<TradingAndRecyclePresenter.TradingAndRecycleView> {

    /**
     * Stays false until a response carries "on"; a failed parse leaves the previous value in
     * place.
     */
    private boolean mShowMigrateGameTab = false;

    public interface TradingAndRecycleView extends BaseNetworkView {
        void checkMigrateGameStatusCallback(boolean showMigrateGameTab);
    }

    public TradingAndRecyclePresenter(TradingAndRecycleView mvpView) {
        super(mvpView);
    }

    @Override
    public void onViewPrepared() {
        super.onViewPrepared();
        checkMigrateGameStatus();
    }

    public void checkMigrateGameStatus() {
        if (isViewAttached()) getMvpView().showLoadingView();
        // Config.sGameId is read when the call is built, so it must be set before the fetch.
        final Call<ResponseBody> call = RetrofitUtils.getApi().getMigrateGameSetting(Config.sGameId);
        call.enqueue(new MainThreadCallBack<ResponseBody>() {
            @Override
            public void onMainThreadSuccess(Call<ResponseBody> call, ResponseBody response) {
                super.onMainThreadSuccess(call, response);
                if (isViewAttached()) {
                    try {
                        String result = response.string();
                        final JSONObject jsonObject = new JSONObject(result);
                        // Only the exact string "on" under sub_change_game enables the tab; any
                        // other value, such as "off", gives false. A missing key throws
                        // JSONException, which is logged, and the flag stays unchanged.
                        mShowMigrateGameTab = "on".equals(jsonObject.getString("sub_change_game"));
                    } catch (IOException | JSONException e) {
                        e.printStackTrace();
                    }
                    // Runs after the try block, so the view leaves the loading state on every
                    // successful response, even when parsing failed.
                    getMvpView().checkMigrateGameStatusCallback(mShowMigrateGameTab);
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                super.onFailure(call, t);
                // A network failure shows the error view and leaves the flag unchanged.
                if (isViewAttached()) getMvpView().showErrorView();
            }
        });
    }

    public boolean isShowMigrateGameTab() {
        return mShowMigrateGameTab;
    }
}
