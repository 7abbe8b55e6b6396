/*
 * Pager adapter over a fixed list of views that are already built. instantiateItem adds the view
 * at the given position and returns that same view as the page key, so isViewFromObject is a plain
 * identity check, and destroyItem removes the view again.
 */
package com.teltario.sdk.view.login;

import android.support.annotation.NonNull;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;

/**
 * 登录页ViewPager适配器，页面为已创建好的View
 */
public class LoginPagerAdapter extends PagerAdapter {

    /**
     * The list is kept by reference, not copied, so after changing it, call notifyDataSetChanged
     * on this adapter.
     */
    private final ArrayList<View> mViews;

    public LoginPagerAdapter(ArrayList<View> views) {
        mViews = views;
    }

    @Override
    public int getCount() {
        return mViews.size();
    }

    @Override
    public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
        return view == object;
    }

    @NonNull
    @Override
    public Object instantiateItem(@NonNull ViewGroup container, int position) {
        View view = mViews.get(position);
        // addView throws if the view already has a parent, so each view must be removed before it
        // is instantiated again.
        container.addView(view);
        return view;
    }

    @Override
    public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
        container.removeView((View) object);
    }
}
