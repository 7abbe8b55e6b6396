/*
 * Shows a dialog-like view without a separate window: a layout is inflated and added to the tagged
 * FrameLayout that holds a fragment's root view, or the root view of the nearest parent fragment.
 * The constructor finds that container, inflates the view unattached, tags it and makes a tap on
 * it dismiss the dialog while mCancelable is true. show() adds the view to the container and
 * dismiss() removes it and notifies mDismissListener. When a constructor check fails and
 * ExceptionHelper.throwExceptionInDebug returns, the constructor stops and the container or view
 * stays null, which hasDialogView() reports.
 */
package com.teltario.sdk.dialog;

import android.app.Activity;
import android.app.Fragment;
import android.support.annotation.IdRes;
import android.support.annotation.LayoutRes;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewParent;
import android.widget.FrameLayout;

import com.teltario.sdk.base.BaseFragment;
import com.teltario.sdk.common.Config;
import com.teltario.sdk.common.helper.ExceptionHelper;
import com.teltario.sdk.common.utils.ResUtils;
import com.teltario.sdk.common.utils.RuntimeUtils;

/**
 * 用其所属的Fragment的RootView的容器View来显示的一套弹窗实现
 */
public class FragmentGhostDialog {

    /**
     * Tag set on every inflated dialog view, marking it as a ghost dialog inside the shared
     * container.
     */
    public static final String FRAGMENT_GHOST_TAG = "FRAGMENT_GHOST_TAG";
    /**
     * 弹窗所属的Fragment所在的Activity
     */
    private final Activity mActivity;
    /**
     * 显示当前弹窗的ViewGroup容器
     */
    private FrameLayout mFragmentContainerView;
    /**
     * 弹窗视图
     */
    private View mDialogView;

    /**
     * Read by the click listener on the dialog's root view: while true, a click on the view
     * dismisses it. setCanceledOnTouchOutside changes it.
     */
    private boolean mCancelable = true;
    /**
     * 当弹窗dismiss时的事件
     */
    private OnDismissListener mDismissListener;


    /**
     * The checks run in a fixed order: activity, container, activity state, inflated view. Each
     * failure reports and returns, so every field after the failing step stays null.
     */
    public FragmentGhostDialog(BaseFragment baseFragment, @LayoutRes int layoutId) {
        this.mActivity = baseFragment.getActivity();
        if (mActivity == null) {
            ExceptionHelper.throwExceptionInDebug("show FragmentGhostDialog failure: activity is null");
            return;
        }
        this.mFragmentContainerView = getFragmentViewContainer(baseFragment);
        if (mFragmentContainerView == null) {
            ExceptionHelper.throwExceptionInDebug("show FragmentGhostDialog failure: fragmentContainerView is null");
            return;
        }
        if (mActivity.isFinishing() || mActivity.isDestroyed()) {
            ExceptionHelper.throwExceptionInDebug("show FragmentGhostDialog failure: activity is finish");
            return;
        }
        // The container is passed as parent so that FrameLayout layout params are built from the
        // layout's attributes. attachToRoot is false, so the view is only added to the container
        // later, by show().
        mDialogView = LayoutInflater.from(mActivity).inflate(layoutId, mFragmentContainerView, false);
        if (mDialogView == null) {
            ExceptionHelper.throwExceptionInDebug("show FragmentGhostDialog failure: dialogView is null");
            return;
        }
        mDialogView.setTag(FRAGMENT_GHOST_TAG);
        // The listener is on the whole inflated view, so a click anywhere on it counts as a tap
        // outside the content unless a child view handles the click.
        mDialogView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (mCancelable) {
                    dismiss();
                }
            }
        });
    }

    /**
     * Walks up through parent fragments and returns the first root-view parent that is a
     * FrameLayout tagged with the teltario_main_content_container_tag string; null when no ancestor
     * matches.
     */
    @Nullable
    private FrameLayout getFragmentViewContainer(BaseFragment baseFragment) {
        // Starts from this fragment's own root view; only its direct parent is tested against the
        // container tag.
        View rootView = baseFragment.getRootView();
        ViewParent viewParent = rootView.getParent();
        if (viewParent instanceof FrameLayout) {
            FrameLayout frameLayout = (FrameLayout) viewParent;
            // The expected tag is looked up by resource name through ResUtils on every level of
            // the walk, then compared with the FrameLayout's String tag.
            String fragmentContainerIdName = mActivity.getResources().getString(ResUtils.getString(mActivity, "teltario_main_content_container_tag"));
            Object frameLayoutTag = frameLayout.getTag();
            if (frameLayoutTag instanceof String && frameLayoutTag.equals(fragmentContainerIdName)) {
                return frameLayout;
            }
        }
        // When this fragment's root is not in the tagged container, the walk retries from the
        // parent fragment. A parent that is missing or is not a BaseFragment ends the walk with
        // null.
        Fragment parentFragment = baseFragment.getParentFragment();
        if (parentFragment instanceof BaseFragment) {
            return getFragmentViewContainer((BaseFragment) parentFragment);
        }
        return null;
    }

    /**
     * Searches only inside the inflated dialog view; the result type is inferred from the call
     * site.
     */
    public <T extends View> T findViewById(@IdRes int viewId) {
        return mDialogView.findViewById(viewId);
    }

    /**
     * False when construction ended early, so there is no view to look up or show.
     */
    boolean hasDialogView() {
        return mDialogView != null;
    }

    /**
     * addView rejects a view that already has a parent, so calling show() twice without dismiss()
     * lands in the catch: the error is reported and a failure toast is shown instead of crashing.
     */
    public void show() {
        try {
            mFragmentContainerView.addView(mDialogView);
        } catch (Exception e) {
            ExceptionHelper.throwExceptionInDebugOrPostSentry(e);
            RuntimeUtils.getInstance().toast(Config.applicationContext, "显示弹窗失败");
        }
    }

    /**
     * The listener is called on every call, whether or not the view was in the container at the
     * time.
     */
    public void dismiss() {
        mFragmentContainerView.removeView(mDialogView);
        if (mDismissListener != null) {
            mDismissListener.onDismiss();
        }
    }

    public void setOnDismissListener(OnDismissListener dismissListener) {
        this.mDismissListener = dismissListener;
    }

    public void setCanceledOnTouchOutside(boolean cancel) {
        this.mCancelable = cancel;
    }

    public interface OnDismissListener {
        void onDismiss();
    }
}
