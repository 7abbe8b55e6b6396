/*
 * Fetches welfare red-point flags and item counts for WelfareContainerFragment over the Retrofit
 * API, and marks tabs as read, sending the current user's access token with each request.
 * Responses arrive through main-thread callbacks, and the red-point and count results reach the
 * view only while it is still attached. Marking a tab as read notifies the main navigation
 * fragment and then reloads the red points, so the dots refresh after each successful read.
 */
package com.teltario.sdk.view.main.welfare;

import com.teltario.sdk.common.manager.UserManager;
import com.teltario.sdk.common.network.MainThreadCallBack;
import com.teltario.sdk.common.network.MainThreadJsonCallBack;
import com.teltario.sdk.common.network.RetrofitUtils;
import com.teltario.sdk.data.WelfareRedPoint;
import com.teltario.sdk.mvp.BasePresenter;
import com.teltario.sdk.mvp.BaseView;
import com.teltario.sdk.view.main.MainFragmentHelper;
import com.teltario.sdk.view.main.MainNavigationFragment;

import okhttp3.ResponseBody;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;

public class WelfareContainerPresenter extends BasePresenter<WelfareContainerPresenter.WelfareContainerView> {

    public WelfareContainerPresenter(WelfareContainerView mvpView) {
        super(mvpView);
    }

    @Override
    public void onViewPrepared() {
        super.onViewPrepared();
        getWelfareRedPoints();
    }

    /**
     * Maps a tab position to its page name; positions other than the three constants return
     * without a request. Example: position 2 sends "rebate" as the read target.
     */
    public void readWelfarePoints(int itemPosition) {
        final String pointTarget;
        switch (itemPosition) {
            case WelfareContainerFragment.VOUCHER_ITEM_POSITION: {
                pointTarget = WelfareContainerFragment.VOUCHER_PAGE_NAME;
                break;
            }
            case WelfareContainerFragment.LIBAO_ITEM_POSITION: {
                pointTarget = WelfareContainerFragment.LIBAO_PAGE_NAME;
                break;
            }
            case WelfareContainerFragment.REBATE_ITEM_POSITION: {
                pointTarget = WelfareContainerFragment.REBATE_PAGE_NAME;
                break;
            }
            default: {
                return;
            }
        }
        String accessToken = UserManager.getSingleton().getAccessToken();
        RetrofitUtils.getApi().readWelfarePoints(accessToken, pointTarget).enqueue(new MainThreadJsonCallBack() {
            @Override
            public void onMainThreadSuccess(Call<ResponseBody> call, JSONObject json) {
                super.onMainThreadSuccess(call, json);
                // Sends event code 111 with no payload to the navigation fragment, then reloads
                // the red points; getWelfareRedPoints checks isViewAttached before it touches the
                // view.
                MainFragmentHelper.getInstance().sendEventToFragment(MainNavigationFragment.class, 111, null);
                getWelfareRedPoints();
            }
        });
    }

    public void getWelfareCounts() {
        String accessToken = UserManager.getSingleton().getAccessToken();
        RetrofitUtils.getApi().getWelfareCounts(accessToken).enqueue(new MainThreadJsonCallBack() {
            @Override
            public void onMainThreadSuccess(Call<ResponseBody> call, JSONObject json) {
                super.onMainThreadSuccess(call, json);
                // A missing or non-integer count key throws JSONException, which is only printed,
                // so the fragment keeps its current tab.
                if (isViewAttached()) {
                    try {
                        int voucherCount = json.getInt("voucher_count");
                        int libaoCount = json.getInt("libao_count");
                        int rebateCount = json.getInt("rebate_count");
                        getMvpView().welfareCountsCallBack(voucherCount, libaoCount, rebateCount);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        });
    }

    public void getWelfareRedPoints() {
        String accessToken = UserManager.getSingleton().getAccessToken();
        RetrofitUtils.getApi().getWelfareRedPoints(accessToken).enqueue(new MainThreadCallBack<WelfareRedPoint>() {
            @Override
            public void onMainThreadSuccess(Call<WelfareRedPoint> call, WelfareRedPoint welfareRedPoint) {
                super.onMainThreadSuccess(call, welfareRedPoint);
                if (isViewAttached()) {
                    getMvpView().welfareRedPointsCallback(welfareRedPoint);
                }
            }

            @Override
            public void onMainThreadFailure(Call<WelfareRedPoint> call, Throwable t) {
                super.onMainThreadFailure(call, t);
            }
        });
    }

    public interface WelfareContainerView extends BaseView {
        void welfareCountsCallBack(int voucherCount, int libaoCount, int rebateCount);

        void welfareRedPointsCallback(WelfareRedPoint welfareRedPoint);
    }
}
