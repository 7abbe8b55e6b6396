/*
 * Fragment base that creates its presenter in onViewCreated, gives it the context, lets the
 * parent's onViewCreated run, and then calls onViewPrepared. onDestroyView detaches the presenter
 * before the parent tears down the view.
 */
package com.teltario.sdk.mvp;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;

import com.teltario.sdk.base.ToolBarFragment;

public abstract class MvpFragment<P extends BasePresenter> extends ToolBarFragment {
    protected P mPresenter;

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        // presenter在initView之前创建，initView完成后通知视图已准备好
        mPresenter = initPresenter();
        // initPresenter must not return null, because the result is used here at once.
        mPresenter.onAttachContext(view.getContext());
        super.onViewCreated(view, savedInstanceState);
        mPresenter.onViewPrepared();
    }

    @Override
    public void onDestroyView() {
        // Skips the detach when no presenter was ever created.
        if (mPresenter != null) {
            mPresenter.onDetach();
        }
        super.onDestroyView();
    }

    protected abstract P initPresenter();
}
