/*
 * Follows the same paging flow as the plain list presenter, but each response of type LD is turned
 * into display items of type ILD by decorateListDataAsItemListData before reaching the view. If a
 * response is itself a List, its elements are accumulated across pages and the whole accumulated
 * list is decorated on each page. Any other response is stored as one element, decorated alone,
 * and ends paging with DONE or EMPTY. Status, page counter and the stale-response check through
 * mListData identity work as in the plain presenter.
 */
package com.teltario.sdk.common.paging;

import android.support.annotation.NonNull;

import com.teltario.sdk.common.network.MainThreadCallBack;
import com.teltario.sdk.common.utils.RuntimeUtils;

import io.sentry.Sentry;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;

/**
 * ListTurboPresenter
 * 使用属性ILD定义列表的item bean
 * 使用属性LD定义列表的数据修饰bean
 * 此类型列表展示是在网络数据上再一次组装成列表
 * 比如网络获取数据是用户bean数据列表我们需要展示一个用户列表里含有群分组
 */
public abstract class ListTurboPresenter<V extends ListPresenter.ListView<ILD>, LD, ILD>
        extends BaseListPresenter<V, ILD> {
    public static final int DEFAULT_PAGE = 1;
    public static final int DEFAULT_DONE_COUNT = 0;
    private LoadStatus mLoadStatus;
    private int mDefaultPageSize = 20;
    private int mPage = 1;
    /**
     * Holds raw response data; for list responses it actually holds their elements, added without
     * type checks.
     */
    protected List<LD> mListData = new ArrayList<>();

    protected ListTurboPresenter(V mView) {
        super(mView);
        setDefaultPageSize();
    }

    @Override
    public void onViewPrepared() {
        super.onViewPrepared();
        if (autoLoad()) {
            load(LoadType.INITIAL);
        }
    }

    @Override
    public void load(LoadType loadType) {
        if (loadType == LoadType.INITIAL || loadType == LoadType.REFRESH) {
            // Replacing the list makes responses still in flight from before the reset fail the
            // identity check and be ignored.
            mListData = new ArrayList<>();
            mLoadStatus = null;
            mPage = DEFAULT_PAGE;
        }
        loadData();
    }

    @SuppressWarnings("unchecked")
    private void loadData() {
        if (mLoadStatus == LoadStatus.LOADING
                || mLoadStatus == LoadStatus.DONE
                || mLoadStatus == LoadStatus.EMPTY) {
            return;
        }
        if (isViewAttached()) {
            mLoadStatus = LoadStatus.LOADING;
            getMvpView().loadStatusCallBack(mPage, mLoadStatus);
        }
        Call<LD> listCall = provideData(mPage, mDefaultPageSize);
        final List<LD> requestList = mListData;
        listCall.enqueue(new MainThreadCallBack<LD>() {
            @Override
            public void onMainThreadSuccess(Call<LD> call, LD response) {
                super.onMainThreadSuccess(call, response);
                if (requestList != mListData) {
                    return;
                }
                try {
                    // Nothing is appended to mListData or advanced while no view is attached.
                    if (isViewAttached()) {
                        //处理LD为List类型
                        List<ILD> itemListData;
                        if (response instanceof List) {
                            List responseList = (List) response;
                            mListData.addAll(responseList);
                            if (responseList.size() == DEFAULT_DONE_COUNT) {
                                if (mPage == DEFAULT_PAGE) {
                                    mLoadStatus = LoadStatus.EMPTY;
                                } else {
                                    mLoadStatus = LoadStatus.DONE;
                                }
                            } else {
                                mLoadStatus = LoadStatus.SUCCESS;
                            }
                            // The accumulated list is cast to LD, so the decorator receives all
                            // pages so far, not just this one.
                            itemListData = decorateListDataAsItemListData((LD) mListData);
                        } else {
                            // A null response is not a List, so it lands here and is passed to the
                            // decorator as null.
                            mListData.add(response);
                            itemListData = decorateListDataAsItemListData(response);
                            if (itemListData.isEmpty()) {
                                mLoadStatus = LoadStatus.EMPTY;
                            } else {
                                // A non-list response is treated as complete: DONE blocks further
                                // loads until an INITIAL or REFRESH load.
                                mLoadStatus = LoadStatus.DONE;
                            }
                        }
                        getMvpView().loadDataCallBack(itemListData);
                        getMvpView().loadStatusCallBack(mPage, mLoadStatus);
                        mPage++;
                        // Auto-fill counts decorated items, not raw elements; for example, with
                        // page size 20, a list decorated into 12 items so far triggers the next
                        // page.
                        if (autoFillingData() && mLoadStatus == LoadStatus.SUCCESS && itemListData.size() < mDefaultPageSize) {
                            loadData();
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    Sentry.capture(e);
                    RuntimeUtils.getInstance().toast(mApplicationContext, e.getMessage());
                    // mPage stays unchanged, so a retry requests the same page.
                    mLoadStatus = LoadStatus.ERROR;
                    getMvpView().loadStatusCallBack(mPage, mLoadStatus);
                }
            }

            @Override
            public void onMainThreadFailure(Call<LD> call, Throwable throwable) {
                super.onMainThreadFailure(call, throwable);
                if (requestList != mListData) {
                    return;
                }
                if (isViewAttached()) {
                    // ERROR does not block loadData, so a later LOAD_MORE retries this page.
                    mLoadStatus = LoadStatus.ERROR;
                    getMvpView().loadStatusCallBack(mPage, mLoadStatus);
                }
            }
        });
    }

    protected boolean autoLoad() {
        return true;
    }

    protected boolean autoFillingData() {
        return true;
    }

    protected void setDefaultPageSize() {
        mDefaultPageSize = 20;
    }

    /**
     * Builds the view's items from LD; for list responses it gets the accumulated list, and its
     * result's size decides EMPTY or DONE for non-list responses and drives the auto-fill check.
     */
    protected abstract List<ILD> decorateListDataAsItemListData(LD data);

    @NonNull
    protected abstract Call<LD> provideData(int mPage, int mDefaultPageSize);
}
