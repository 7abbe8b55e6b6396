/*
 * Pages a remote list into a growing in-memory list and reports both the list and a load status to
 * a view. load resets the page counter and list for INITIAL or REFRESH, then loadData asks the
 * subclass's provideData for one page and enqueues it. The callback appends the results, picks
 * SUCCESS, EMPTY or DONE, advances mPage and may chain another request. mLoadStatus decides
 * whether a new request may start, and the identity of mListData ties each response to the load
 * that issued it.
 */
package com.teltario.sdk.common.paging;

import android.support.annotation.NonNull;

import com.teltario.sdk.common.network.MainThreadCallBack;
import com.teltario.sdk.common.utils.RuntimeUtils;
import com.teltario.sdk.mvp.BaseView;

import io.sentry.Sentry;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;

public abstract class ListPresenter<V extends ListPresenter.ListView<LD>, LD>
        extends BaseListPresenter<V, LD> {
    public static final int DEFAULT_PAGE = 1;
    public static final int DEFAULT_DONE_COUNT = 0;
    /**
     * Null until the first request and after each reset; LOADING, DONE and EMPTY block further
     * requests, while SUCCESS and ERROR let the next one go through.
     */
    private LoadStatus mLoadStatus;
    private int mDefaultPageSize = 20;
    private int mPage = 1;
    protected List<LD> mListData = new ArrayList<>();

    protected ListPresenter(V mView) {
        super(mView);
        // Runs during superclass construction, so an override sees the subclass's own fields not
        // yet initialized.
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
            // A fresh list instead of clear() makes callbacks from earlier requests see a
            // different list and drop their results.
            mListData = new ArrayList<>();
            mLoadStatus = null;
            mPage = DEFAULT_PAGE;
        }
        loadData();
    }

    private void loadData() {
        if (mLoadStatus == LoadStatus.LOADING
                || mLoadStatus == LoadStatus.DONE
                || mLoadStatus == LoadStatus.EMPTY) {
            return;
        }
        // LOADING is only recorded and reported while a view is attached.
        if (isViewAttached()) {
            mLoadStatus = LoadStatus.LOADING;
            getMvpView().loadStatusCallBack(mPage, mLoadStatus);
        }
        Call<List<LD>> listCall = provideData(mPage, mDefaultPageSize);
        // The list this request belongs to, compared by identity in both callbacks.
        final List<LD> requestList = mListData;
        listCall.enqueue(new MainThreadCallBack<List<LD>>() {
            @Override
            public void onMainThreadSuccess(Call<List<LD>> call, List<LD> response) {
                super.onMainThreadSuccess(call, response);
                if (requestList != mListData) {
                    return;
                }
                try {
                    if (response == null) {
                        response = new ArrayList<>();
                    }
                    mListData.addAll(response);
                    if (isViewAttached()) {
                        // An empty page on page 1 means the whole list is empty; on a later page
                        // it means the end was reached.
                        if (response.size() == DEFAULT_DONE_COUNT) {
                            if (mPage == DEFAULT_PAGE) {
                                mLoadStatus = LoadStatus.EMPTY;
                            } else {
                                mLoadStatus = LoadStatus.DONE;
                            }
                        } else {
                            mLoadStatus = LoadStatus.SUCCESS;
                        }
                        // The view gets the full accumulated list, the presenter's own instance,
                        // then the status for the page just loaded; mPage advances only after both
                        // calls.
                        getMvpView().loadDataCallBack(mListData);
                        getMvpView().loadStatusCallBack(mPage,mLoadStatus);
                        mPage++;
                        // Example with page size 20: page 1 returns 5 items, status is SUCCESS and
                        // 5 < 20, so page 2 is requested at once; if it returns none, status
                        // becomes DONE and requests stop.
                        if (autoFillingData() && mLoadStatus == LoadStatus.SUCCESS && mListData.size() < mDefaultPageSize) {
                            loadData();
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    Sentry.capture(e);
                    RuntimeUtils.getInstance().toast(mApplicationContext, e.getMessage());
                    mLoadStatus = LoadStatus.ERROR;
                    getMvpView().loadStatusCallBack(mPage,mLoadStatus);
                }
            }

            @Override
            public void onMainThreadFailure(Call<List<LD>> call, Throwable throwable) {
                super.onMainThreadFailure(call, throwable);
                if (requestList != mListData) {
                    return;
                }
                if (isViewAttached()) {
                    // mPage is left unchanged on failure, and ERROR does not block loadData, so a
                    // later LOAD_MORE requests this same page again.
                    mLoadStatus = LoadStatus.ERROR;
                    getMvpView().loadStatusCallBack(mPage,mLoadStatus);
                }
            }
        });
    }

    /**
     * Returning false stops onViewPrepared from starting the INITIAL load.
     */
    protected boolean autoLoad() {
        return true;
    }

    /**
     * When true, a successful page that leaves fewer than mDefaultPageSize items in total triggers
     * the next page immediately.
     */
    protected boolean autoFillingData() {
        return true;
    }

    protected void setDefaultPageSize() {
        mDefaultPageSize = 20;
    }

    @NonNull
    protected abstract Call<List<LD>> provideData(int mPage, int mDefaultPageSize);

    public interface ListView<LD> extends BaseView {

        /**
         * Receives the whole list so far after each successful page, not just the new items.
         */
        void loadDataCallBack(List<LD> list);

        void loadStatusCallBack(int mPage, LoadStatus status);
    }

}
