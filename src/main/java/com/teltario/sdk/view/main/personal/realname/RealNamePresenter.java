/*
 * Adds user-info loading to the shared real-name bind logic. When the view is ready, it either
 * hands over the UserInfo it was built with or requests the id_card, id_status and real_name
 * fields with the current token. During that request the view shows loading, then the form or an
 * error view. The fetched object replaces mUserInfo, which the fragment reads when the user
 * submits.
 */
package com.teltario.sdk.view.main.personal.realname;

import com.teltario.sdk.common.manager.UserManager;
import com.teltario.sdk.common.network.MainThreadCallBack;
import com.teltario.sdk.common.network.RetrofitUtils;
import com.teltario.sdk.data.UserInfo;

import retrofit2.Call;

public class RealNamePresenter extends BaseRealNamePresenter<RealNamePresenter.RealNameView> {
    private UserInfo mUserInfo;

    public RealNamePresenter(RealNameView mvpView, UserInfo userInfo) {
        super(mvpView);
        mUserInfo = userInfo;
    }

    @Override
    public void onViewPrepared() {
        super.onViewPrepared();
        // Only a null from the fragment's arguments triggers the network load; otherwise no
        // request is made.
        if (mUserInfo == null) {
            loadUserInfoFields();
        } else {
            getMvpView().userInfoFieldsCallback(mUserInfo);
        }
    }

    public void loadUserInfoFields() {
        // The loading view is shown only when a view is attached, but the request is sent either
        // way.
        if (isViewAttached()) {
            getMvpView().showLoadingView();
        }
        RetrofitUtils.getApi()
                     .getUserInfoFields(UserManager.getSingleton().getAccessToken(), "id_card,id_status,real_name")
                     .enqueue(new MainThreadCallBack<UserInfo>() {
                         @Override
                         public void onMainThreadSuccess(Call<UserInfo> call, UserInfo response) {
                             super.onMainThreadSuccess(call, response);
                             if (isViewAttached()) {
                                 // mUserInfo is updated only while the view is attached, so a
                                 // response that arrives after detach is dropped, and a later
                                 // onViewPrepared would fetch again.
                                 mUserInfo = response;
                                 getMvpView().userInfoFieldsCallback(mUserInfo);
                             }
                         }

                         @Override
                         public void onMainThreadFailure(Call<UserInfo> call, Throwable throwable) {
                             super.onMainThreadFailure(call, throwable);
                             // A failure just shows the error view; no retry is started here.
                             if (isViewAttached()) {
                                 getMvpView().showErrorView();
                             }
                         }
                     });
    }

    /**
     * Returns null until info has been supplied through the constructor or fetched successfully.
     */
    public UserInfo getUserInfo() {
        return mUserInfo;
    }

    public interface RealNameView extends BaseRealNamePresenter.BaseRealNameView {
        void userInfoFieldsCallback(UserInfo userInfo);

        void showLoadingView();

        void showErrorView();
    }
}
