/*
 * Loads the data for the main navigation screen. When the view is prepared it sends four requests,
 * each carrying the current user's access token. MainThreadCallBack delivers each reply on the
 * main thread, and the reply reaches the MainNavigationView only while a view is attached. Only
 * the recommend list is kept, in mRecommendList, for later reads through getRecommendList. When a
 * recommend load fails, the view gets null. The user info and top menu failure handlers only call
 * the base callback, so the view hears nothing from them. isViewSelected compares a tag with the
 * main tag currently selected in MainFragmentHelper.
 */
package com.teltario.sdk.view.main;

import android.support.annotation.Nullable;
import android.view.View;

import com.teltario.sdk.common.manager.UserManager;
import com.teltario.sdk.common.network.MainThreadCallBack;
import com.teltario.sdk.common.network.RetrofitUtils;
import com.teltario.sdk.data.HomeRecommend;
import com.teltario.sdk.data.HomeTopMenuRedPoint;
import com.teltario.sdk.data.UserInfo;
import com.teltario.sdk.mvp.BasePresenter;
import com.teltario.sdk.mvp.BaseView;

import java.io.IOException;
import java.util.List;

import okhttp3.ResponseBody;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;

public class MainNavigationPresenter extends BasePresenter<MainNavigationPresenter.MainNavigationView> {

    /**
     * Holds the latest recommend list from a successful load. It is null until the first success
     * and is not cleared when a later load fails.
     */
    private List<HomeRecommend> mRecommendList;

    public MainNavigationPresenter(MainNavigationView mvpView) {
        super(mvpView);
    }

    @Override
    public void onViewPrepared() {
        super.onViewPrepared();
        // All four requests are queued one after another without waiting, so their callbacks can
        // arrive in any order and each must stand on its own.
        loadRecommend();
        loadUserInfoFields();
        loadTopMenuRedPoints();
        loadRebateRedPoint();
    }

    public void loadRecommend() {
        RetrofitUtils.getApi().getHomeRecommends(UserManager.getSingleton().getAccessToken())
                .enqueue(new MainThreadCallBack<List<HomeRecommend>>() {
                    @Override
                    public void onMainThreadSuccess(Call<List<HomeRecommend>> call, List<HomeRecommend> response) {
                        super.onMainThreadSuccess(call, response);
                        // The list is stored even when no view is attached, so a view that
                        // attaches later can still read it through getRecommendList.
                        mRecommendList = response;
                        if (isViewAttached()) {
                            getMvpView().recommendCallBack(mRecommendList);
                        }
                    }

                    @Override
                    public void onMainThreadFailure(Call<List<HomeRecommend>> call, Throwable throwable) {
                        super.onMainThreadFailure(call, throwable);
                        if (isViewAttached()) {
                            // The view receives null, which separates a failed load from a list
                            // the server returned.
                            getMvpView().recommendCallBack(null);
                        }
                    }
                });
    }

    public void loadUserInfoFields() {
        // The second argument names the user fields to fetch, as one comma-separated string.
        RetrofitUtils.getApi().getUserInfoFields(UserManager.getSingleton().getAccessToken(),
                "zhiyue_member,id_status,id_card").enqueue(new MainThreadCallBack<UserInfo>() {

            @Override
            public void onMainThreadSuccess(Call<UserInfo> call, UserInfo response) {
                super.onMainThreadSuccess(call, response);
                if (isViewAttached()) {
                    getMvpView().userInfoCallback(response);
                }
            }

            @Override
            public void onMainThreadFailure(Call<UserInfo> call, Throwable throwable) {
                // The failure goes only to the base callback; the view is not told and keeps what
                // it already shows.
                super.onMainThreadFailure(call, throwable);
            }
        });
    }

    public void loadTopMenuRedPoints() {
        RetrofitUtils.getApi().getTopMenuRedPoints(UserManager.getSingleton().getAccessToken())
                .enqueue(new MainThreadCallBack<HomeTopMenuRedPoint>() {
                    @Override
                    public void onMainThreadSuccess(
                            Call<HomeTopMenuRedPoint> call,
                            HomeTopMenuRedPoint response) {
                        super.onMainThreadSuccess(call, response);
                        if (isViewAttached()) {
                            getMvpView().topMenuRedPointsCallBack(response);
                        }
                    }

                    @Override
                    public void onMainThreadFailure(Call<HomeTopMenuRedPoint> call, Throwable throwable) {
                        super.onMainThreadFailure(call, throwable);
                    }
                });
    }

    public void loadRebateRedPoint() {
        RetrofitUtils.getApi().getRebateRedPoint(UserManager.getSingleton().getAccessToken()).enqueue(
                new MainThreadCallBack<ResponseBody>() {
                    @Override
                    public void onMainThreadSuccess(Call<ResponseBody> call, ResponseBody response) {
                        super.onMainThreadSuccess(call, response);
                        if (isViewAttached()) {
                            // The body is parsed by hand. string() reads and consumes the body; a
                            // read error is an IOException. getBoolean throws a JSONException if
                            // the key is missing or not a boolean. In either case the view is not
                            // called.
                            try {
                                JSONObject jsonObject = new JSONObject(response.string());
                                getMvpView().rebateRedPointCallBack(jsonObject.getBoolean("rebate_read_point"));
                            } catch (JSONException e) {
                                e.printStackTrace();
                            } catch (IOException e) {
                                e.printStackTrace();
                            }

                        } else if (response != null) {
                            // With no view to update, the body is closed without being read.
                            response.close();
                        }
                    }
                });
    }

    public boolean isViewSelected(Object viewTag) {
        String mainSelectedViewTag = MainFragmentHelper.getInstance().getMainSelectedViewTag();
        // The instanceof check turns null or non-String tags into false. equals is called on
        // viewTag, so a null selected tag also gives false.
        return viewTag instanceof String && viewTag.equals(mainSelectedViewTag);
    }

    public List<HomeRecommend> getRecommendList() {
        return mRecommendList;
    }

    /**
     * Callbacks that this presenter feeds. recommendClickCallBack is not called anywhere in this
     * class.
     */
    public interface MainNavigationView extends BaseView {

        void recommendClickCallBack(View view, HomeRecommend recommend, int position);

        void recommendCallBack(@Nullable List<HomeRecommend> recommends);

        void userInfoCallback(UserInfo userInfo);

        void topMenuRedPointsCallBack(HomeTopMenuRedPoint homeTopMenuRedPoint);

        void rebateRedPointCallBack(boolean hasRebateRedPoint);
    }
}
