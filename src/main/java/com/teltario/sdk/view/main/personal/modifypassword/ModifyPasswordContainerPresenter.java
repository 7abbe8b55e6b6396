/*
 * Loads the container's data in two chained requests. The first fetches the user's info, and is
 * skipped when initData already supplied it. The second fetches the top-menu red-point data, whose
 * password-hint flag is passed with the user info to the view's userInfoCallBack. A failure in
 * either request shows the error view, and results are delivered only while a view is attached.
 */
package com.teltario.sdk.view.main.personal.modifypassword;

import com.teltario.sdk.common.manager.UserManager;
import com.teltario.sdk.common.network.MainThreadCallBack;
import com.teltario.sdk.common.network.RetrofitUtils;
import com.teltario.sdk.data.HomeTopMenuRedPoint;
import com.teltario.sdk.data.UserInfo;
import com.teltario.sdk.mvp.BaseNetworkView;
import com.teltario.sdk.mvp.BasePresenter;

import retrofit2.Call;

public class ModifyPasswordContainerPresenter extends BasePresenter<ModifyPasswordContainerPresenter.ModifyPasswordContainerView> {

    /**
     * Null until initData supplies it or loadUserInfo succeeds; loadData uses null to decide
     * whether the user-info request is needed.
     */
    private UserInfo mUserInfo;

    public ModifyPasswordContainerPresenter(ModifyPasswordContainerView mvpView) {
        super(mvpView);
    }

    public void initData(UserInfo userInfo) {
        this.mUserInfo = userInfo;
    }

    @Override
    public void onViewPrepared() {
        super.onViewPrepared();
        loadData();
    }

    public void loadData() {
        if (mUserInfo == null) {
            loadUserInfo();
        } else {
            loadPasswordHint();
        }
    }

    public void loadUserInfo() {
        // Only the user-info fetch shows the loading view; loadPasswordHint shows none on its own.
        if (isViewAttached()) {
            getMvpView().showLoadingView();
        }
        RetrofitUtils.getApi().getUserInfo(UserManager.getSingleton().getAccessToken()).enqueue(new MainThreadCallBack<UserInfo>() {
            @Override
            public void onMainThreadSuccess(Call<UserInfo> call, UserInfo response) {
                super.onMainThreadSuccess(call, response);
                // Stored before the attach check, so a later retry through loadData goes straight
                // to the hint request.
                mUserInfo = response;
                //加载成功后加载用户是否有需要修改密码的提示的红点
                if (isViewAttached()) {
                    loadPasswordHint();
                }
            }

            @Override
            public void onMainThreadFailure(Call<UserInfo> call, Throwable throwable) {
                super.onMainThreadFailure(call, throwable);
                if (isViewAttached()) {
                    getMvpView().showErrorView();
                }
            }
        });
    }

    public void loadPasswordHint() {
        RetrofitUtils.getApi().getTopMenuRedPoints(UserManager.getSingleton().getAccessToken()).enqueue(new MainThreadCallBack<HomeTopMenuRedPoint>() {
            @Override
            public void onMainThreadSuccess(Call<HomeTopMenuRedPoint> call, HomeTopMenuRedPoint response) {
                super.onMainThreadSuccess(call, response);
                //处理完个人信息后再给fragment
                if (isViewAttached()) {
                    // mUserInfo is whatever is held when the response arrives, either from
                    // initData or from the earlier fetch.
                    getMvpView().userInfoCallBack(mUserInfo, response.isShowPasswordHint());
                }
            }

            @Override
            public void onMainThreadFailure(Call<HomeTopMenuRedPoint> call, Throwable throwable) {
                super.onMainThreadFailure(call, throwable);
                if (isViewAttached()) {
                    getMvpView().showErrorView();
                }
            }
        });
    }

    public interface ModifyPasswordContainerView extends BaseNetworkView {
        void userInfoCallBack(UserInfo userInfo, boolean showPasswordHint);
    }
}
