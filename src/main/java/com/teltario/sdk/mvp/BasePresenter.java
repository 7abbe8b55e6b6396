/*
 * Presenter base that keeps its view until onDetach sets it to null. Callers check isViewAttached
 * before using getMvpView. onAttachContext keeps only the application context, not the context it
 * is given.
 */
package com.teltario.sdk.mvp;

import android.content.Context;

public class BasePresenter<V extends BaseView> implements MvpPresenter {
    private V mMvpView;
    protected Context mApplicationContext;

    public BasePresenter(V mvpView) {
        mMvpView = mvpView;
    }

    @Override
    public void onAttachContext(Context context) {
        mApplicationContext = context.getApplicationContext();
    }

    /**
     * Empty hook that MvpFragment calls after the view is initialised; subclasses override it to
     * start their work.
     */
    @Override
    public void onViewPrepared() {

    }

    @Override
    public void onDetach() {
        // 视图销毁后不再回调
        mMvpView = null;
    }

    public V getMvpView() {
        return mMvpView;
    }

    public boolean isViewAttached() {
        return mMvpView != null;
    }
}
