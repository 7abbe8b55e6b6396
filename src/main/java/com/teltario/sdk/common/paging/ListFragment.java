/*
 * Fragment that shows a paged list with its loading, empty and error screens, driven by a
 * BaseListPresenter. initView finds views by resource name. It wires pull-to-refresh and taps on
 * the error view to load(REFRESH), and scrolling to the last row to load(LOAD_MORE). The presenter
 * reports back through loadDataCallBack, which replaces the adapter's list, and
 * loadStatusCallBack. That method uses the page number to choose between the full-screen views for
 * the first page and the adapter footer for later pages.
 */
package com.teltario.sdk.common.paging;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.teltario.sdk.common.utils.DisplayUtils;
import com.teltario.sdk.common.utils.ResUtils;
import com.teltario.sdk.mvp.MvpFragment;
import com.teltario.sdk.widget.FixLinearLayoutManager;

import java.lang.reflect.Field;
import java.util.List;

/**
 * The fragment itself implements ListView, so it can receive the presenter's data and status
 * callbacks.
 */
public abstract class ListFragment<V extends ListPresenter.ListView<LD>, LD, P extends BaseListPresenter<V, LD>>
    extends MvpFragment<P> implements ListPresenter.ListView<LD> {

    /**
     * Set in initView from provideAdapter; the callbacks below use it, so they need initView to
     * have run.
     */
    protected ListAdapter<LD> mListAdapter;
    protected RecyclerView mRecyclerView;
    protected TextView mEmptyHint;
    protected ImageView mEmptyIv;
    /**
     * Full-screen spinner for the first page, separate from the pull-to-refresh circle.
     */
    protected View mLoadingView;
    protected View mErrorView;
    protected View mEmptyView;
    protected SwipeRefreshLayout mRefreshLayout;

    @NonNull
    @Override
    protected View provideContentView(LayoutInflater inflater) {
        int layoutId = ResUtils.getLayout(inflater.getContext(), "teltario_fragment_list");
        // Inflated without a parent, so the layout's root layout params are not applied.
        return inflater.inflate(layoutId, null, false);
    }

    @Override
    protected void initView(@NonNull View view) {
        super.initView(view);


        mListAdapter = provideAdapter(view.getContext());

        mErrorView = view.findViewById(ResUtils.getId(view.getContext(), "teltario_piece_error"));

        mEmptyView = view.findViewById(ResUtils.getId(view.getContext(), "teltario_piece_empty"));
        mEmptyHint = view.findViewById(ResUtils.getId(view.getContext(), "teltario_piece_empty_hint"));
        mEmptyIv = view.findViewById(ResUtils.getId(view.getContext(), "teltario_piece_empty_iv"));

        mLoadingView = view.findViewById(ResUtils.getId(view.getContext(), "teltario_paging_loading"));
        mRefreshLayout = view.findViewById(ResUtils.getId(view.getContext(), "teltario_paging_refresh_layout"));
        mRecyclerView = view.findViewById(ResUtils.getId(view.getContext(), "teltario_paging_recyclerview"));

        mRefreshLayout.setColorSchemeColors(getResources().getColor(ResUtils.getColor(view.getContext(), "teltario_color_219BFD")));
        // With auto pagination off, pull-to-refresh is disabled along with load-more.
        mRefreshLayout.setEnabled(isAutoPagination());
        setRefreshLayoutDefaultLoadingSize();
        // Pull-to-refresh and the error view both reload from the first page with
        // LoadType.REFRESH.
        mRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                ((BaseListPresenter) mPresenter).load(LoadType.REFRESH);
            }
        });

        mErrorView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((BaseListPresenter) mPresenter).load(LoadType.REFRESH);
            }
        });

        mRecyclerView.setLayoutManager(new FixLinearLayoutManager(view.getContext()));
        mRecyclerView.setAdapter(mListAdapter);
        // setOnScrollListener replaces any earlier listener instead of adding one.
        mRecyclerView.setOnScrollListener(new RecyclerView.OnScrollListener() {

            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                RecyclerView.LayoutManager layoutManager = mRecyclerView.getLayoutManager();
                // Load-more needs a LinearLayoutManager; any other manager never triggers it.
                if (layoutManager instanceof LinearLayoutManager) {
                    LinearLayoutManager linearLayoutManager = (LinearLayoutManager) layoutManager;
                    if (newState == RecyclerView.SCROLL_STATE_IDLE && isAutoPagination()) {
                        // Fires when the last item, normally the footer, is visible after
                        // scrolling stops. For example, 20 rows plus the footer give 21 items, so
                        // position 20 must be visible.
                        if (linearLayoutManager.findLastVisibleItemPosition() == mListAdapter.getItemCount() - 1) {
                            ((BaseListPresenter) mPresenter).load(LoadType.LOAD_MORE);
                        }
                    }

                }
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);

                onRecyclerViewScrolledCallback(recyclerView, dx, dy);
            }
        });
    }

    /**
     * Sets SwipeRefreshLayout's private circle size fields to 35dp by reflection. If the fields
     * are missing or inaccessible, the default size stays.
     */
    private void setRefreshLayoutDefaultLoadingSize() {
        try {
            int loadingSize = DisplayUtils.dip2px(mRefreshLayout.getContext(), 35);

            Field mCircleHeight = SwipeRefreshLayout.class.getDeclaredField("mCircleHeight");
            mCircleHeight.setAccessible(true);
            mCircleHeight.set(mRefreshLayout, loadingSize);
            Field mCircleWidth = SwipeRefreshLayout.class.getDeclaredField("mCircleWidth");
            mCircleWidth.setAccessible(true);
            mCircleWidth.set(mRefreshLayout, loadingSize);
        } catch (Exception e) {
            // 反射失败时保持默认大小
        }
    }

    @Override
    public void loadDataCallBack(List<LD> listData) {
        // Each call replaces the whole adapter list, so the list given must hold every row to
        // show, not just the newest page.
        mListAdapter.submitList(listData);
    }

    @Override
    public void loadStatusCallBack(int page, LoadStatus status) {

        switch (status) {
            case LOADING:
                // Pages above 1 show their state only in the footer; page 1 or lower uses the
                // full-screen views.
                if (page > 1) {
                    mListAdapter.updateFooterStatus(ListAdapter.FooterStatus.LOADING);
                } else {
                    // During a pull-to-refresh its own spinner already shows, so the full-screen
                    // spinner stays hidden.
                    if (mRefreshLayout.isRefreshing()) {
                        mLoadingView.setVisibility(View.GONE);
                    } else {
                        mLoadingView.setVisibility(View.VISIBLE);
                    }
                    mEmptyView.setVisibility(View.GONE);
                    mErrorView.setVisibility(View.GONE);
                }
                break;
            case SUCCESS:
                mLoadingView.setVisibility(View.GONE);
                mEmptyView.setVisibility(View.GONE);
                mErrorView.setVisibility(View.GONE);
                break;
            case DONE:
                mLoadingView.setVisibility(View.GONE);
                mEmptyView.setVisibility(View.GONE);
                mErrorView.setVisibility(View.GONE);
                // Example: DONE on page 1 hides all overlays and marks the footer finished; page 0
                // only hides the overlays.
                if (page >= 1) {
                    mListAdapter.updateFooterStatus(ListAdapter.FooterStatus.DONE);
                }
                break;
            case ERROR:
                // Example: ERROR on page 3 leaves the rows in view and shows tap-to-retry in the
                // footer.
                if (page > 1) {
                    mListAdapter.updateFooterStatus(ListAdapter.FooterStatus.ERROR);
                } else {
                    mErrorView.setVisibility(View.VISIBLE);
                    mLoadingView.setVisibility(View.GONE);
                    mEmptyView.setVisibility(View.GONE);
                }
                break;
            case EMPTY:
                // EMPTY ignores the page and always shows the empty view.
                mEmptyView.setVisibility(View.VISIBLE);
                mLoadingView.setVisibility(View.GONE);
                mErrorView.setVisibility(View.GONE);
                break;
            default:
                break;
        }

        // The pull-to-refresh spinner stops once any outcome arrives; LOADING leaves it running.
        if (status != LoadStatus.LOADING) {
            mRefreshLayout.setRefreshing(false);
        }
    }

    @NonNull
    protected abstract ListAdapter<LD> provideAdapter(Context context);

    /**
     * Returning false turns off both scroll-triggered load-more and pull-to-refresh.
     */
    protected boolean isAutoPagination() {
        return true;
    }

    /**
     * Called on every scroll with the list's deltas; empty by default.
     */
    protected void onRecyclerViewScrolledCallback(RecyclerView recyclerView, int dx, int dy) {

    }

}
