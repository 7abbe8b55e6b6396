/*
 * Hosts a tabbed page whose set of tabs depends on a server setting. On view setup it creates a
 * TradingAndRecyclePresenter and shows the loading view while the presenter fetches the
 * migrate-game flag. On success it hides both status views and calls initTabContainer; on failure
 * it shows the error view, and tapping that view repeats the fetch. The fragment list and the
 * title list both read the presenter's stored flag, so they must be built after the callback. Both
 * add the optional third entry under the same condition, so their lengths and order stay matched.
 */
package com.teltario.sdk.view.main.tradingrecycle;

import android.app.Fragment;
import android.support.annotation.NonNull;
import android.view.LayoutInflater;
import android.view.View;

import com.teltario.sdk.annotation.NavigationCheck;
import com.teltario.sdk.base.ToolBarFragment_TabLayout;
import com.teltario.sdk.common.utils.ResUtils;
import com.teltario.sdk.view.main.tradingrecycle.migrate.MigrateGameFragment;
import com.teltario.sdk.view.main.tradingrecycle.recycle.RecycleAccountFragment;
import com.teltario.sdk.view.main.tradingrecycle.trading.TradingAccountFragment;

import java.util.ArrayList;
import java.util.List;

/**
 * Main Trading And Recycle Fragment
 */
@NavigationCheck(link = "recycle_account")
public class TradingAndRecycleFragment extends ToolBarFragment_TabLayout
        implements TradingAndRecyclePresenter.TradingAndRecycleView {

    /**
     * Status overlays switched by the presenter's view callbacks; each callback leaves at most one
     * of them visible.
     */
    private View mLoadingView;
    private View mErrorView;

    /**
     * Tab titles, in the order initTabTitleList adds them; the third is used only when the migrate
     * tab is shown.
     */
    private static final String TRADING_TAB_TILE = "小号交易";
    private static final String RECYCLER_TAB_TILE = "小号回收";
    private static final String MIGRATE_TAB_TILE = "小号转游";

    private TradingAndRecyclePresenter mPresenter;

    @NonNull
    @Override
    protected View provideContentView(LayoutInflater inflater) {
        int layoutId = ResUtils.getLayout(inflater.getContext(),
                "teltario_fragment_trading_and_recycle");
        return inflater.inflate(layoutId, null, false);
    }

    @Override
    protected boolean autoInitView() {
        return false;
    }

    @Override
    protected void initView(@NonNull View view) {
        super.initView(view);
        setToolbarTitle("小号交易回收");

        // The presenter must exist before onViewPrepared below, and both list builders read the
        // flag from it.
        mPresenter = new TradingAndRecyclePresenter(this);
        mPresenter.onAttachContext(view.getContext());

        mLoadingView = view.findViewById(
                ResUtils.getId(view.getContext(), "teltario_loading"));
        mErrorView = view.findViewById(
                ResUtils.getId(view.getContext(), "teltario_piece_error"));
        // Tapping the error view runs the fetch again, which shows the loading view and, on
        // success, builds the tabs.
        mErrorView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mPresenter.checkMigrateGameStatus();
            }
        });

        // Starts the fetch; the status views must already be found because the presenter calls
        // showLoadingView at once while attached.
        mPresenter.onViewPrepared();
    }

    @NonNull
    @Override
    protected List<Fragment> initFragmentList() {
        // Order must match initTabTitleList: trading at index 0, recycle at 1, and migrate at 2
        // only when the flag is true.
        final ArrayList<Fragment> fragments = new ArrayList<>();
        fragments.add(new TradingAccountFragment());
        fragments.add(new RecycleAccountFragment());
        if (mPresenter.isShowMigrateGameTab()) {
            fragments.add(new MigrateGameFragment());
        }
        return fragments;
    }

    @NonNull
    @Override
    protected List<String> initTabTitleList() {
        final ArrayList<String> titleList = new ArrayList<>();
        titleList.add(TRADING_TAB_TILE);
        titleList.add(RECYCLER_TAB_TILE);
        if (mPresenter.isShowMigrateGameTab()) {
            titleList.add(MIGRATE_TAB_TILE);
        }
        return titleList;
    }

    @Override
    protected void handleMainPage() {
        // Hides the toolbar container; the null check skips this when no container has been set.
        if (mToolbarContainer != null) {
            mToolbarContainer.setVisibility(View.GONE);
        }
    }

    @Override
    public void showLoadingView() {
        mLoadingView.setVisibility(View.VISIBLE);
        mErrorView.setVisibility(View.GONE);
    }

    @Override
    public void showErrorView() {
        mLoadingView.setVisibility(View.GONE);
        mErrorView.setVisibility(View.VISIBLE);
    }

    @Override
    public void showEmptyView() {

    }

    @Override
    public void checkMigrateGameStatusCallback(boolean showMigrateGameTab) {
        // The argument is not read here; the tab builders get the flag from the presenter, which
        // stored it before this call.
        mLoadingView.setVisibility(View.GONE);
        mErrorView.setVisibility(View.GONE);
        initTabContainer();
    }
}
