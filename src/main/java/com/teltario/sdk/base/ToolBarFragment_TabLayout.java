/*
 * Toolbar fragment that shows a row of tabs above a ViewPager of child fragments, inflated from
 * the teltario_fragment_tablayout layout. Subclasses supply the page fragments and tab titles.
 * initTabContainer builds one tab view per title, binds the pages through a FragmentAdapter on the
 * child FragmentManager and links the TabIndicatorView to both the tab row and the pager. Tab
 * clicks move the pager, and the starting page comes from the PAGE_INDEX argument.
 */
package com.teltario.sdk.base;

import android.app.Fragment;
import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckedTextView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.teltario.sdk.common.utils.ResUtils;
import com.teltario.sdk.widget.TabIndicatorView;

import java.util.ArrayList;
import java.util.List;

public abstract class ToolBarFragment_TabLayout extends ToolBarFragment implements ViewPager.OnPageChangeListener {
    protected LinearLayout mTabContainer;
    protected ViewPager mViewPager;
    protected TabIndicatorView mTabIndicator;

    /**
     * Starts at 0 and is set only from the PAGE_INDEX argument in initTabContainer; later page
     * changes do not update it.
     */
    protected int mCheckedIndex = 0;
    /**
     * Stays an empty list until initTabContainer replaces it with initFragmentList's result, so
     * with autoInitView false and no subclass filling it, getFragmentsList is empty and
     * ResultFragment passes results to no pages.
     */
    @NonNull protected List<Fragment> mFragmentsList = new ArrayList<>();
    @NonNull protected List<String> mTabTitleList = new ArrayList<>();
    public static final String PAGE_INDEX = "PAGE_INDEX";
    public static final String PAGE_NAME = "PAGE_NAME";

    @Override @NonNull protected View provideContentView(LayoutInflater inflater) {
        int layout = ResUtils.getLayout(inflater.getContext(), "teltario_fragment_tablayout");
        return inflater.inflate(layout, null, false);
    }

    @Override protected void initView(@NonNull View view) {
        // super.initView runs first so the toolbar views are found and rebuildToolbar has run
        // before the tabs are built.
        super.initView(view);
        if (autoInitView()) {
            initTabContainer();
        }
    }

    @NonNull protected abstract List<Fragment> initFragmentList();

    @NonNull protected abstract List<String> initTabTitleList();


    /**
     * 如果需要自定义Tab样式，可以复写该方法；返回null时使用默认的zhiqu_tab_item布局
     *
     * @return 布局中可提供id为zhiqu_tab_title的CheckedTextView和id为zhiqu_tab_red_point的红点
     */
    @Nullable protected View provideTabView(final int index, String tabTitle) {
        return null;
    }

    /**
     * Return false to skip initTabContainer during initView, so a subclass can call it itself
     * later.
     */
    protected boolean autoInitView() {
        return true;
    }

    protected void initTabContainer() {
        if (mRootView != null) {
            mTabContainer = mRootView.findViewById(ResUtils.getId(mRootView.getContext(), "teltario_tab_container"));
            mViewPager = mRootView.findViewById(ResUtils.getId(mRootView.getContext(), "teltario_viewpager"));
            mTabIndicator = mRootView.findViewById(ResUtils.getId(mRootView.getContext(), "teltario_tab_indicator"));

            // Tabs are added before initFragmentList is called, and tab and page are matched only
            // by position: tab i selects page i.
            mViewPager.addOnPageChangeListener(this);
            addTabToContainer(mRootView.getContext());

            mFragmentsList = initFragmentList();
            mViewPager.setAdapter(new FragmentAdapter(getChildFragmentManager(), mFragmentsList));
            // The offscreen limit equals the page count, so all page fragments are created and
            // kept rather than rebuilt when scrolled away.
            mViewPager.setOffscreenPageLimit(mFragmentsList.size());
            mTabIndicator.setupWithTabLayout(mTabContainer);
            mTabIndicator.setupWithViewPager(mViewPager);
            if (getArguments() != null) {
                mCheckedIndex = getArguments().getInt(PAGE_INDEX, 0);
            }
            // The PAGE_INDEX value is passed on as given; with PAGE_INDEX 2 the pager opens on the
            // third page.
            mViewPager.setCurrentItem(mCheckedIndex);
        }
    }

    private void addTabToContainer(final Context context) {
        mTabTitleList = initTabTitleList();
        for (int i = 0; i < mTabTitleList.size(); i++) {

            String tabTitle = mTabTitleList.get(i);


            // A null from provideTabView falls back to the teltario_tab_item layout; a custom view
            // without a teltario_tab_title child simply gets no title text.
            View tabView = provideTabView(i, tabTitle);
            if (tabView == null) {
                int tabItem = ResUtils.getLayout(context, "teltario_tab_item");
                tabView = LayoutInflater.from(context).inflate(tabItem, null, false);
            }
            final CheckedTextView titleTv = tabView.findViewById(ResUtils.getId(context, "teltario_tab_title"));
            if (titleTv != null) {
                titleTv.setText(tabTitle);
                // The check is posted so it runs after setCurrentItem has set the starting page;
                // if PAGE_INDEX moved the pager off page 0, the first tab stays unchecked.
                if (i == 0) {
                    //默认情况下第一个需要选中
                    titleTv.post(new Runnable() {
                        @Override public void run() {
                            if (mViewPager.getCurrentItem() == 0) {
                                titleTv.setChecked(true);
                            }
                        }
                    });
                }
            }

            final int finalI = i;
            tabView.setOnClickListener(new View.OnClickListener() {
                @Override public void onClick(View view) {
                    mViewPager.setCurrentItem(finalI, true);
                }
            });
            mTabContainer.addView(tabView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT);
        }

    }

    /**
     * Matches on the visible title text and returns null when no tab has that title. Every tab
     * view must contain a teltario_tab_title TextView, or this throws.
     */
    protected View findRedPointByTabTitle(String title) {
        // Tabs are scanned in order and the first with an equal title wins; the returned red-point
        // view can itself be null if that tab has none.
        for (int i = 0; i < mTabContainer.getChildCount(); i++) {
            View view = mTabContainer.getChildAt(i);
            TextView textView = view.findViewById(ResUtils.getId(view.getContext(), "teltario_tab_title"));
            String temTitle = textView.getText().toString();
            if (title.equals(temTitle)) {
                return view.findViewById(ResUtils.getId(view.getContext(), "teltario_tab_red_point"));
            }
        }
        return null;
    }


    @Override public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override public void onPageSelected(int position) {

    }

    @Override public void onPageScrollStateChanged(int state) {
    }

    @NonNull public List<Fragment> getFragmentsList() {
        return mFragmentsList;
    }


}
