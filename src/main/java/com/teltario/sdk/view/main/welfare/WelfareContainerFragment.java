/*
 * Shows the voucher, libao and rebate screens as three tabs. Their order must match the position
 * constants, because both the ViewPager calls and the presenter's readWelfarePoints rely on
 * positions 0, 1 and 2. initView creates the presenter, which requests red-point flags at once. It
 * then opens the tab named in the PAGE_NAME argument; if no name is recognised, it asks for item
 * counts and lets welfareCountsCallBack pick a tab. Each selected tab is reported back as read,
 * and a toolbar menu shows only on the rebate tab, where it opens the rebate record page.
 */
package com.teltario.sdk.view.main.welfare;

import android.app.Fragment;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.teltario.sdk.annotation.NavigationCheck;
import com.teltario.sdk.base.ToolBarFragment_TabLayout;
import com.teltario.sdk.common.utils.DisplayUtils;
import com.teltario.sdk.common.utils.ResUtils;
import com.teltario.sdk.data.WelfareRedPoint;
import com.teltario.sdk.view.main.MainFragmentHelper;
import com.teltario.sdk.view.main.rebate.activity.RebateActivityFragment;
import com.teltario.sdk.view.main.rebate.record.RebateRecordFragment;
import com.teltario.sdk.view.main.welfare.libao.LibaoFragment;
import com.teltario.sdk.view.main.welfare.voucher.VoucherFragment;

import java.util.ArrayList;
import java.util.List;

@NavigationCheck(link = "game_welfare")
public class WelfareContainerFragment extends ToolBarFragment_TabLayout
        implements WelfareContainerPresenter.WelfareContainerView {

    /**
     * Accepted values for the PAGE_NAME argument; the presenter also sends them to the server as
     * the read target for each tab.
     */
    public static final String VOUCHER_PAGE_NAME = "voucher";
    public static final String LIBAO_PAGE_NAME = "libao";
    public static final String REBATE_PAGE_NAME = "rebate";

    /**
     * Tab indexes; they must follow the order used in initFragmentList and initTabTitleList.
     */
    public static final int VOUCHER_ITEM_POSITION = 0;
    public static final int LIBAO_ITEM_POSITION = 1;
    public static final int REBATE_ITEM_POSITION = 2;

    /**
     * These titles also act as keys for finding each tab's red-point view, so the same constants
     * are used in both places.
     */
    private static final String VOUCHER_TAB_TILE = "代金券";
    private static final String LIBAO_TAB_TILE = "礼包";
    private static final String REBATE_TAB_TILE = "返利活动";
    private static final String MY_REBATE_MENU = "返利记录";

    private WelfareContainerPresenter mPresenter;

    private TextView mTabMenuView;

    private VoucherFragment mVoucherFragment;

    private LibaoFragment mLibaoFragment;

    private RebateActivityFragment mRebateFragment;

    @Override
    @NonNull
    protected View provideContentView(LayoutInflater inflater) {
        int layout = ResUtils.getLayout(inflater.getContext(), "teltario_fragment_welfare");
        return inflater.inflate(layout, null, false);
    }

    @Override
    protected void initView(@NonNull View rootView) {
        super.initView(rootView);
        setToolbarTitle("礼券中心");
        mTabMenuView = rootView.findViewById(ResUtils.getId(rootView.getContext(), "teltario_tab_menu"));
        // The presenter is created and attached before any tab selection below, since
        // updateMenuStatus calls into it; onViewPrepared starts the red-point request.
        mPresenter = new WelfareContainerPresenter(this);
        mPresenter.onAttachContext(rootView.getContext());
        mPresenter.onViewPrepared();

        // Example: PAGE_NAME "libao" opens position 1 directly and no counts are requested; a null
        // or unknown name leaves the pager on its current item until the counts response arrives.
        String targetPageName = getTargetPageName();
        if (VOUCHER_PAGE_NAME.equals(targetPageName)) {
            mViewPager.setCurrentItem(VOUCHER_ITEM_POSITION);
        } else if (LIBAO_PAGE_NAME.equals(targetPageName)) {
            mViewPager.setCurrentItem(LIBAO_ITEM_POSITION);
        } else if (REBATE_PAGE_NAME.equals(targetPageName)) {
            mViewPager.setCurrentItem(REBATE_ITEM_POSITION);
        } else {
            mPresenter.getWelfareCounts();
        }
        // Reports the starting tab once, so it is marked read and the menu is shown or hidden to
        // match it.
        updateMenuStatus(mViewPager.getCurrentItem());
    }

    /**
     * Returns null when no arguments were set, which initView treats like an unknown page name.
     */
    private String getTargetPageName() {
        Bundle bundle = getArguments();
        if (bundle != null) {
            return bundle.getString("PAGE_NAME");
        }
        return null;
    }

    @Override
    @NonNull
    protected List<Fragment> initFragmentList() {
        // The order of adds fixes the tab positions 0, 1 and 2 used throughout this class and the
        // presenter.
        List<Fragment> fragmentList = new ArrayList<>();
        mVoucherFragment = new VoucherFragment();
        mLibaoFragment = new LibaoFragment();
        mRebateFragment = new RebateActivityFragment();
        fragmentList.add(mVoucherFragment);
        fragmentList.add(mLibaoFragment);
        fragmentList.add(mRebateFragment);
        return fragmentList;
    }

    @Override
    @NonNull
    protected List<String> initTabTitleList() {
        ArrayList<String> tabTitleList = new ArrayList<>();
        tabTitleList.add(VOUCHER_TAB_TILE);
        tabTitleList.add(LIBAO_TAB_TILE);
        tabTitleList.add(REBATE_TAB_TILE);
        return tabTitleList;
    }

    @Override
    public void welfareCountsCallBack(int voucherCount, int libaoCount, int rebateCount) {
        // Switches tabs only when there are no vouchers. Example: counts 0, 3, 5 open the libao
        // tab; 0, 0, 2 open the rebate tab; any voucher count above zero, or all zeros, keeps the
        // current tab.
        if (libaoCount > 0 && voucherCount == 0) {
            mViewPager.setCurrentItem(LIBAO_ITEM_POSITION);
        } else if (rebateCount > 0 && voucherCount == 0 && libaoCount == 0) {
            mViewPager.setCurrentItem(REBATE_ITEM_POSITION);
        }
    }

    @Override
    public void welfareRedPointsCallback(WelfareRedPoint welfareRedPoint) {
        // Each lookup goes by tab title, so a view must be found for all three titles; each dot is
        // shown or hidden from its own flag.
        View voucherRedPointView = findRedPointByTabTitle(VOUCHER_TAB_TILE);
        View libaoRedPointView = findRedPointByTabTitle(LIBAO_TAB_TILE);
        View rebateRedPointView = findRedPointByTabTitle(REBATE_TAB_TILE);
        voucherRedPointView.setVisibility(welfareRedPoint.isVoucher() ? View.VISIBLE : View.GONE);
        libaoRedPointView.setVisibility(welfareRedPoint.isLibao() ? View.VISIBLE : View.GONE);
        rebateRedPointView.setVisibility(welfareRedPoint.isRebate() ? View.VISIBLE : View.GONE);
    }

    @Override
    public void onPageSelected(int position) {
        super.onPageSelected(position);
        updateMenuStatus(position);
    }

    /**
     * Every call sends a read request for that position; the menu view changes only once the base
     * class has created mToolbarMenu.
     */
    private void updateMenuStatus(int position) {
        mPresenter.readWelfarePoints(position);
        if (mToolbarMenu != null) {
            if (position == REBATE_ITEM_POSITION) {
                mTabMenuView.setVisibility(View.VISIBLE);
                mTabMenuView.setText(MY_REBATE_MENU);
                // A new listener replaces the previous one on each visit to the rebate tab; a
                // click pushes a fresh RebateRecordFragment onto the main stack.
                mTabMenuView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        MainFragmentHelper.getInstance().addFragmentToMainStack(v.getContext(),
                                getFragmentManager(), new RebateRecordFragment());
                    }
                });
            } else {
                mTabMenuView.setVisibility(View.GONE);
            }
        }
    }

    @Nullable
    @Override
    protected View provideTabView(int position, String title) {
        // When the tab item's title sits in a RelativeLayout, its left and right margins become
        // 15dp converted to pixels; other layout types keep their margins.
        Context context = mRootView.getContext();
        int tabLayout = ResUtils.getLayout(context, "teltario_tab_item");
        View tabV2 = LayoutInflater.from(context).inflate(tabLayout, null, false);
        View titleView = tabV2.findViewById(ResUtils.getId(context, "teltario_tab_title"));
        ViewGroup.LayoutParams layoutParams = titleView.getLayoutParams();
        if (layoutParams instanceof RelativeLayout.LayoutParams) {
            ((RelativeLayout.LayoutParams)layoutParams).leftMargin = DisplayUtils.dip2px(context, 15f);
            ((RelativeLayout.LayoutParams)layoutParams).rightMargin = DisplayUtils.dip2px(context, 15f);
        }
        return tabV2;
    }

    @Override
    protected void handleMainPage() {
        if (mToolbarContainer != null) {
            mToolbarContainer.setVisibility(View.GONE);
        }
    }

    /**
     * The target page should be one of the page-name constants; any other value falls back to the
     * count-based tab choice.
     */
    public static WelfareContainerFragment getInstance(String targetPage) {
        WelfareContainerFragment welfareContainerFragment = new WelfareContainerFragment();
        Bundle bundle = new Bundle();
        bundle.putString("PAGE_NAME", targetPage);
        welfareContainerFragment.setArguments(bundle);
        return welfareContainerFragment;
    }
}
