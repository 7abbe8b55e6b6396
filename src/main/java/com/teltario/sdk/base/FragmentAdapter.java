/*
 * Pages a fixed list of framework fragments in a ViewPager. instantiateItem and destroyItem queue
 * add, attach and detach steps on one shared transaction, which finishUpdate commits and runs at
 * once. Pages that leave are detached rather than removed, so they stay in the FragmentManager and
 * are found again by tag. setPrimaryItem moves the menu and user-visible flags to the shown page.
 */
package com.teltario.sdk.base;

import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;

/**
 * 基于android.app.Fragment的ViewPager适配器：离开的页面只detach，不销毁
 */
public class FragmentAdapter extends PagerAdapter {
    private final FragmentManager mFragmentManager;
    private final List<Fragment> mFragmentList;
    /**
     * Pending transaction shared by the calls of one ViewPager update; it is null between
     * finishUpdate and the next instantiateItem or destroyItem.
     */
    private FragmentTransaction mCurTransaction;
    private Fragment mCurrentPrimaryItem;

    public FragmentAdapter(FragmentManager fragmentManager, List<Fragment> fragmentList) {
        mFragmentManager = fragmentManager;
        mFragmentList = fragmentList;
    }

    @Override
    public int getCount() {
        return mFragmentList.size();
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        if (mCurTransaction == null) {
            mCurTransaction = mFragmentManager.beginTransaction();
        }
        // 页面重建后FragmentManager中已有同tag的fragment时沿用它
        String tag = "android:switcher:" + container.getId() + ":" + position;
        // The tag is built from the container id and position, so a page always maps to the same
        // tag, and a detached fragment found by it is reattached instead of adding the list entry
        // twice.
        Fragment fragment = mFragmentManager.findFragmentByTag(tag);
        if (fragment != null) {
            mCurTransaction.attach(fragment);
        } else {
            fragment = mFragmentList.get(position);
            mCurTransaction.add(container.getId(), fragment, tag);
        }
        // Only the primary page may show its menu or count as visible, so new pages start hidden
        // until setPrimaryItem picks them.
        if (fragment != mCurrentPrimaryItem) {
            fragment.setMenuVisibility(false);
            fragment.setUserVisibleHint(false);
        }
        return fragment;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        if (mCurTransaction == null) {
            mCurTransaction = mFragmentManager.beginTransaction();
        }
        mCurTransaction.detach((Fragment) object);
    }

    @Override
    public void setPrimaryItem(ViewGroup container, int position, Object object) {
        Fragment fragment = (Fragment) object;
        if (fragment != mCurrentPrimaryItem) {
            if (mCurrentPrimaryItem != null) {
                mCurrentPrimaryItem.setMenuVisibility(false);
                mCurrentPrimaryItem.setUserVisibleHint(false);
            }
            fragment.setMenuVisibility(true);
            fragment.setUserVisibleHint(true);
            mCurrentPrimaryItem = fragment;
        }
    }

    @Override
    public void finishUpdate(ViewGroup container) {
        if (mCurTransaction != null) {
            mCurTransaction.commitAllowingStateLoss();
            mCurTransaction = null;
            // Runs the committed steps now, so the fragments' views exist before the ViewPager
            // calls isViewFromObject.
            mFragmentManager.executePendingTransactions();
        }
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return ((Fragment) object).getView() == view;
    }
}
