/*
 * Placeholder shown while the home recommendations load; it switches among the loading, empty and
 * error pieces of one inflated layout. Callers may set the status before the view exists:
 * updateStatus stores it in mStatus and returns early while mLoadingView is null, and initView
 * applies the stored status after it finds the views. Tapping the error piece asks the main
 * navigation fragment to retry loading the menu; the fragment is looked up through the
 * MainFragmentHelper singleton.
 */
package com.teltario.sdk.view.main.home;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;

import com.teltario.sdk.base.BaseFragment;
import com.teltario.sdk.common.paging.LoadStatus;
import com.teltario.sdk.common.utils.ResUtils;
import com.teltario.sdk.view.main.MainFragmentHelper;
import com.teltario.sdk.view.main.MainNavigationFragment;

/**
 * 首页推荐加载前的占位页：加载中、空数据、加载失败（点击重试）
 */
public class HomeLoadStatusFragment extends BaseFragment {

    private View mLoadingView;
    private View mErrorView;
    private View mEmptyView;
    /**
     * 状态可能在视图创建前回调，创建后再显示
     */
    private LoadStatus mStatus = LoadStatus.LOADING;

    @NonNull
    @Override
    protected View provideContentView(LayoutInflater inflater) {
        int layoutId = ResUtils.getLayout(inflater.getContext(), "teltario_fragment_home_load_status");
        // Inflated without a parent, so no parent layout params are applied at inflation.
        return inflater.inflate(layoutId, null, false);
    }

    @Override
    protected void initView(@NonNull View view) {
        mLoadingView = view.findViewById(ResUtils.getId(view.getContext(), "teltario_loading"));
        mErrorView = view.findViewById(ResUtils.getId(view.getContext(), "teltario_piece_error"));
        mEmptyView = view.findViewById(ResUtils.getId(view.getContext(), "teltario_piece_empty"));
        // The navigation fragment is looked up at click time, and if it is null, the tap does
        // nothing.
        mErrorView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MainNavigationFragment navigationFragment = getMainNavigationFragment();
                if (navigationFragment != null) {
                    navigationFragment.retryLoadMenu();
                }
            }
        });
        // Applies any status that arrived before the views existed; if none arrived, this is the
        // default LOADING.
        updateStatus(mStatus);
    }

    @Nullable
    private MainNavigationFragment getMainNavigationFragment() {
        return MainFragmentHelper.getInstance().getMainNavigationFragment();
    }

    public void updateStatusToLoading() {
        updateStatus(LoadStatus.LOADING);
    }

    public void updateStatusToEmpty() {
        updateStatus(LoadStatus.EMPTY);
    }

    public void updateStatusToFailure() {
        updateStatus(LoadStatus.ERROR);
    }

    private void updateStatus(LoadStatus status) {
        mStatus = status;
        // One view stands for all three, because initView assigns them together.
        if (mLoadingView == null) {
            return;
        }
        // Exactly one piece is visible for LOADING, EMPTY or ERROR; any other LoadStatus value
        // hides all three.
        mLoadingView.setVisibility(status == LoadStatus.LOADING ? View.VISIBLE : View.GONE);
        mEmptyView.setVisibility(status == LoadStatus.EMPTY ? View.VISIBLE : View.GONE);
        mErrorView.setVisibility(status == LoadStatus.ERROR ? View.VISIBLE : View.GONE);
    }
}
