/*
 * Fetches the user's profile and the rebate red-point flag with the token from UserManager, and
 * pushes the results to the attached PersonalView. onViewPrepared starts both requests.
 * loadUserInfo first puts the view in its loading state, then stores the response in userInfo,
 * which the fragment reads on every click. Clearing the red point re-queries the flag on success
 * and sends an event to the navigation fragment.
 */
package com.teltario.sdk.view.main.personal;

import android.support.annotation.Nullable;

import com.teltario.sdk.common.manager.UserManager;
import com.teltario.sdk.common.network.MainThreadCallBack;
import com.teltario.sdk.common.network.RetrofitUtils;
import com.teltario.sdk.data.UserInfo;
import com.teltario.sdk.mvp.BaseNetworkView;
import com.teltario.sdk.mvp.BasePresenter;
import com.teltario.sdk.view.main.MainFragmentHelper;
import com.teltario.sdk.view.main.MainNavigationFragment;

import java.io.IOException;

import okhttp3.ResponseBody;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;

public class PersonalPresenter extends BasePresenter<PersonalPresenter.PersonalView> {
    /**
     * The JSON field read from the red-point response; its value must be a boolean.
     */
    public static final String REBATE_RECORD_RED_POINT_KEY = "rebate_read_point";

    /**
     * Null until the first successful load, replaced on each later success, and left unchanged on
     * failure.
     */
    @Nullable public UserInfo userInfo;

    public PersonalPresenter(PersonalView mvpView) {
        super(mvpView);
    }

    @Override
    public void onViewPrepared() {
        super.onViewPrepared();
        // The two requests run independently and may complete in either order.
        loadUserInfo();
        getRebateRedPoint();
    }

    public void loadUserInfo() {
        if(isViewAttached()) {
            getMvpView().showLoadingView();
        }
        RetrofitUtils.getApi().getUserInfo(UserManager.getSingleton().getAccessToken())
                .enqueue(new MainThreadCallBack<UserInfo>() {
                    @Override
                    public void onMainThreadSuccess(Call<UserInfo> call, UserInfo response) {
                        super.onMainThreadSuccess(call, response);
                        // A response that arrives after the view detaches is dropped entirely, so
                        // userInfo is not updated either.
                        if(isViewAttached()) {
                            userInfo = response;
                            getMvpView().userInfoCallBack(userInfo);
                        }
                    }

                    @Override
                    public void onMainThreadFailure(Call<UserInfo> call, Throwable t) {
                        super.onMainThreadFailure(call, t);
                        if(isViewAttached()) {
                            getMvpView().showErrorView();
                        }
                    }
                });
    }
    
    public void removeRebateRedPoint() {
        RetrofitUtils.getApi().removeRebateRedPoint(UserManager.getSingleton().getAccessToken())
                .enqueue(new MainThreadCallBack<ResponseBody>() {
                    @Override
                    public void onMainThreadSuccess(Call<ResponseBody> call, ResponseBody response) {
                        super.onMainThreadSuccess(call, response);
                        // Re-fetches the flag instead of hiding the hint locally, so the hint
                        // follows the server's state.
                        getRebateRedPoint();
                        
                        // Sends event code 114 with no data to the navigation fragment.
                        MainFragmentHelper.getInstance().sendEventToFragment(MainNavigationFragment.class, 114, null);
                    }
                });
    }

    public void getRebateRedPoint() {
        RetrofitUtils.getApi().getRebateRedPoint(UserManager.getSingleton().getAccessToken())
                .enqueue(new MainThreadCallBack<ResponseBody>() {
                    @Override
                    public void onMainThreadSuccess(Call<ResponseBody> call, ResponseBody response) {
                        super.onMainThreadSuccess(call, response);
                        if(isViewAttached()) {
                            try {
                                // The body is read once as a string; for example,
                                // {"rebate_read_point":true} shows the hint, while malformed JSON
                                // or a missing key is caught below and leaves the hint unchanged.
                                JSONObject jsonObject = new JSONObject(response.string());
                                boolean rebateRedPoint = jsonObject.getBoolean(REBATE_RECORD_RED_POINT_KEY);
                                getMvpView().rebateRedPointCallBack(rebateRedPoint);
                            } catch (JSONException e) {
                                e.printStackTrace();
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                });
    }

    public interface PersonalView extends BaseNetworkView {
        void userInfoCallBack(UserInfo data);
        void rebateRedPointCallBack(boolean rebateRedPoint);
    }
}
