/*
 * Base for SDK screens built as platform Fragments: subclasses supply and initialise the root
 * view, and the fragment then checks whether its @NavigationCheck annotation matches a navigation
 * menu entry. A match makes it the sole entry of the stack list held by MainFragmentHelper.
 * Destroying its view removes it from that list unless the helper reports being dismissed.
 * BaseHandler lets messages reach handleMessage without holding the fragment strongly.
 */
package com.teltario.sdk.base;

import android.app.Fragment;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.teltario.sdk.annotation.NavigationCheck;
import com.teltario.sdk.view.main.MainFragmentHelper;
import com.teltario.sdk.view.main.MainNavigationFragment;

import java.lang.ref.WeakReference;
import java.util.List;

public abstract class BaseFragment extends Fragment{
    protected View mRootView; //Fragment根布局

    /**
     * Holds the fragment only through a WeakReference, so a queued message does not keep a
     * destroyed fragment in memory; messages arriving after it is collected are dropped.
     */
    public static class BaseHandler extends Handler {
        private final WeakReference<BaseFragment> mFragmentWeakReference;

        public BaseHandler(BaseFragment fragment) {
            this.mFragmentWeakReference = new WeakReference<>(fragment);
        }

        @Override
        public void handleMessage(@NonNull Message msg) {
            super.handleMessage(msg);
            BaseFragment mFragment = mFragmentWeakReference.get();
            if (mFragment != null){
                mFragment.handleMessage(msg);
            }
        }
    }
    /**
     * Empty by default; override to receive messages sent through a BaseHandler built for this
     * fragment.
     */
    protected void handleMessage(Message msg){}

    @Override
    @Nullable
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        // The returned view is kept in mRootView so subclasses can reach it later through
        // getRootView or the field.
        mRootView = provideContentView(inflater);
        return mRootView;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // initView runs before the navigation match, so a ToolBarFragment has found its toolbar
        // views before resetFragmentStackAndRebuildToolbar rebuilds them.
        initView(view);
        matchNavigationAndChecked();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (!MainFragmentHelper.getInstance().isDismissed()) {
            MainFragmentHelper.getInstance().removeStackFragment(this);
        }
    }

    public View getRootView(){
        return mRootView;
    }

    /**
     * 如果Fragment有导航菜单链接，那么显示的时候，把导航菜单对应menu显示选中状态
     */
    public void matchNavigationAndChecked() {
        // A non-empty tag wins over link; with both empty, or no navigation fragment available,
        // nothing is selected and the stack list stays as it is.
        NavigationCheck annotation = this.getClass().getAnnotation(NavigationCheck.class);
        if (annotation != null) {
            boolean checked = false;
            MainNavigationFragment navigationFragment = MainFragmentHelper.getInstance().getMainNavigationFragment();
            if (navigationFragment != null) {
                //匹配Fragment注解和首页导航中的fragment，如果二者都一致，该Fragment就是Navigation中menu对应的Fragment
                String tag = annotation.tag();
                if (!TextUtils.isEmpty(tag)) {
                    checked = navigationFragment.selectedSectionMenuByTag(tag,false);
                } else {
                    String link = annotation.link();
                    if (!TextUtils.isEmpty(link)) {
                        checked = navigationFragment.selectedRecommendByLink(link,false);
                    }
                }
            }


            //如果Navigation选中menu了,那么该menu链接的Fragment将会成为堆栈的唯一
            if (checked) {
                resetFragmentStackAndRebuildToolbar();
            }
        }
    }

    protected void resetFragmentStackAndRebuildToolbar() {
        // 确保只有一级Fragment,另外ToolbarFragment注意重新配置下toolbar
        List<BaseFragment> stackFragments = MainFragmentHelper.getInstance().getStackFragments();
        // Clears the list returned by getStackFragments and leaves this fragment alone in it, so
        // rebuildToolbar then sees size 1 and applies the main-page toolbar.
        stackFragments.clear();
        stackFragments.add(this);
        if (this instanceof ToolBarFragment) {
            ((ToolBarFragment) this).rebuildToolbar();
        }
    }

    /**
     * 提供Fragment布局
     *
     * @param inflater
     * @return rootView
     */
    @NonNull
    protected abstract View provideContentView(LayoutInflater inflater);

    /**
     * 初始化Fragment视图
     */
    protected abstract void initView(@NonNull View view);


}
