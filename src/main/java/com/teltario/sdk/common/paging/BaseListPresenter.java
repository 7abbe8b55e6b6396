/*
 * Abstract presenter for paged lists. ListFragment calls load with REFRESH on pull or error tap,
 * and with LOAD_MORE at the list end.
 */
package com.teltario.sdk.common.paging;

import com.teltario.sdk.mvp.BasePresenter;
import com.teltario.sdk.mvp.BaseView;

public abstract class BaseListPresenter<V extends BaseView, LD> extends BasePresenter<V> {

    public BaseListPresenter(V mvpView) {
        super(mvpView);
    }

    /**
     * 加载数据
     */
    protected abstract void load(LoadType type);

}
