/*
 * Adds a toolbar to ResultFragment screens. initView looks up the back, title, menu, container and
 * single-back views by resource name, any of which may be absent, wires their clicks and then sets
 * the toolbar up from the fragment's position in MainFragmentHelper's stack list. A lone fragment
 * is treated as the main page and loses its back arrow; a deeper one can ask, through its
 * arguments, for the toolbar to be swapped for a single back button. Back presses go to
 * handleBackPressed first and otherwise finish the fragment with its result.
 */
package com.teltario.sdk.base;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.teltario.sdk.common.utils.DisplayUtils;
import com.teltario.sdk.common.utils.ResUtils;
import com.teltario.sdk.view.main.MainFragmentHelper;

import java.util.List;

public abstract class ToolBarFragment extends ResultFragment {
    @Nullable private ImageView mToolbarBack;
    @Nullable private TextView mToolbarTitle;
    @Nullable protected TextView mToolbarMenu;
    protected View mToolbarContainer;
    @Nullable private ImageView mSingleBack;
    private View.OnClickListener mMenuClickListener;

    @Override protected void initView(@NonNull View root) {
        mToolbarBack = root.findViewById(ResUtils.getId(root.getContext(), "teltario_toolbar_back"));
        mToolbarTitle = root.findViewById(ResUtils.getId(root.getContext(), "teltario_toolbar_title"));
        mToolbarMenu = root.findViewById(ResUtils.getId(root.getContext(), "teltario_toolbar_menu"));
        mToolbarContainer = root.findViewById(ResUtils.getId(root.getContext(), "teltario_toolbar_container"));
        mSingleBack = root.findViewById(ResUtils.getId(root.getContext(), "teltario_toolbar_single_back"));

        if (mToolbarMenu != null) {
            // The listener reads mMenuClickListener at click time, so setMenuClickListener works
            // whether it is called before or after initView.
            mToolbarMenu.setOnClickListener(new View.OnClickListener() {
                @Override public void onClick(View v) {
                    if (mMenuClickListener != null) {
                        mMenuClickListener.onClick(v);
                    }
                }
            });
        }
        if (mToolbarBack != null) {
            mToolbarBack.setOnClickListener(new View.OnClickListener() {
                @Override public void onClick(View v) {
                    onBackPressed();
                }
            });
        }
        if (mSingleBack != null) {
            mSingleBack.setOnClickListener(new View.OnClickListener() {
                @Override public void onClick(View v) {
                    onBackPressed();
                }
            });
        }
        rebuildToolbar();
    }

    /**
     * 重新构建ToolbarView，该模块依赖当前Fragment在FragmentManager中所处的位置
     */
    protected void rebuildToolbar() {
        List<BaseFragment> stackFragments = MainFragmentHelper.getInstance().getStackFragments();
        // With the stack list at size 1 the main-page look is applied; otherwise the toolbar
        // changes only when the TOOLBAR_SINGLE_BACK_KEY argument is true, and stays as laid out
        // when it is false or arguments are missing.
        if (stackFragments != null && stackFragments.size() == 1) {
            handleMainPage();
        } else {
            if (getArguments() != null && getArguments().getBoolean("TOOLBAR_SINGLE_BACK_KEY", false)) {
                showSingleBackToolbar();
            }
        }
    }

    /**
     * 单个返回回退按钮显示，在正常的展示的toolbar不可见
     */
    private void showSingleBackToolbar() {
        hideToolbar();
        if (mSingleBack != null) {
            mSingleBack.setVisibility(View.VISIBLE);
        }
    }

    protected void setToolbarTitle(String title) {
        if (mToolbarTitle != null) {
            mToolbarTitle.setText(title);
        }
    }

    protected void setToolbarMenu(String menuName) {
        if (mToolbarMenu != null) {
            mToolbarMenu.setText(menuName);
        }
    }

    protected void setMenuClickListener(View.OnClickListener click) {
        mMenuClickListener = click;
    }

    /**
     * Final so that the toolbar arrow, the single back button and outside callers all pass through
     * handleBackPressed before finishFragment pops the fragment and delivers any stored result.
     */
    public final void onBackPressed() {
        if (!handleBackPressed()) {
            //如果ToolbarFragment没有消费返回键，那么就finishFragment
            finishFragment();
        }
    }

    protected void handleMainPage() {
        if (mToolbarBack != null) {
            mToolbarBack.setVisibility(View.GONE);
        }
    }

    /**
     * Fragment处理返回键，如果Fragment处理了，就不必交给其他Fragment进行处理了
     */
    public boolean handleBackPressed() {
        return false;
    }

    protected void hideToolbar() {
        if (mToolbarContainer != null) {
            mToolbarContainer.setVisibility(View.GONE);
        }
    }

    protected void setToolbarHeight(int height) {
        if (mToolbarContainer != null) {
            ViewGroup.LayoutParams params = mToolbarContainer.getLayoutParams();
            // The height is treated as dip and converted with DisplayUtils.dip2px; passing 48
            // gives a 48dp bar on any screen density.
            params.height = DisplayUtils.dip2px(mToolbarContainer.getContext(), height);
            mToolbarContainer.setLayoutParams(params);
        }
    }
}
