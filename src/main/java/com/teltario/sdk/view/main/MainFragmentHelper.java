/*
 * Process-wide singleton that tracks the main dialog and a list of the content fragments pushed
 * into it, in push order, with index 0 as the bottom. If an add request arrives while no dialog is
 * open, the list is reset to that fragment and the dialog is shown; the dialog then replays the
 * list when its view is created. While the dialog is open, each add goes straight into a
 * back-stack transaction on the caller's manager. A request code of -999 means no callback is
 * wanted. Result events go either to the navigation fragment or to every listed fragment that
 * listens for them.
 */
package com.teltario.sdk.view.main;

import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.view.ViewGroup;

import com.teltario.sdk.TeltarioFloat;
import com.teltario.sdk.base.BaseFragment;
import com.teltario.sdk.base.OnFragmentEventListener;
import com.teltario.sdk.base.ToolBarFragment_TabLayout;
import com.teltario.sdk.common.helper.ExceptionHelper;
import com.teltario.sdk.common.utils.LogUtils;
import com.teltario.sdk.common.utils.ResUtils;
import com.teltario.sdk.view.main.home.HomeLoadStatusFragment;

import java.util.ArrayList;
import java.util.List;

public class MainFragmentHelper {
    public static final String MAIN_DIALOG_TAG = "MAIN_DIALOG_TAG";

    /**
     * Holder idiom: the instance is built on first access to getInstance, and class initialization
     * guards it across threads.
     */
    private static class MainFragmentHolder {
        private static final MainFragmentHelper INSTANCE = new MainFragmentHelper();
    }

    public static MainFragmentHelper getInstance() {
        return MainFragmentHolder.INSTANCE;
    }

    /**
     * Set by showMainDialog and cleared by clearMainDialog from the dialog's onDismiss; null means
     * no dialog is open.
     */
    private MainDialogFragment mMainDialogFragment;
    private final List<BaseFragment> mStackFragments = new ArrayList<>();
    private String mMainSelectedViewTag;

    public void showMainDialog(Activity activity) {
        FragmentManager fragmentManager = activity.getFragmentManager();
        MainDialogFragment mainDialogFragment = new MainDialogFragment();
        mainDialogFragment.show(fragmentManager, MAIN_DIALOG_TAG);
        // The float stays hidden while the dialog is up and is shown again in clearMainDialog.
        TeltarioFloat.hide();
        mMainDialogFragment = mainDialogFragment;
    }

    @Nullable
    public MainDialogFragment getMainDialogFragment() {
        return mMainDialogFragment;
    }

    public void dismissMainDialog() {
        // The dialog is dismissed only while it is attached to a manager, but the list is cleared
        // either way.
        if (mMainDialogFragment != null && mMainDialogFragment.getFragmentManager() != null) {
            mMainDialogFragment.dismissAllowingStateLoss();
        }
        clearStackFragment();
    }

    /**
     * dismiss后，清空
     */
    public void clearMainDialog() {
        mMainDialogFragment = null;
        TeltarioFloat.show();

    }

    public boolean isDismissed() {
        return mMainDialogFragment == null;
    }

    /**
     * 有回调
     */
    public void addFragmentToMainStackForResult(Context context, FragmentManager fragmentManager,
                                                BaseFragment fragment, int requestCode) {
        // -999 is reserved for no callback; passing it is reported through ExceptionHelper, and
        // because it equals the sentinel, no request code is stored.
        if (requestCode == -999) {
            ExceptionHelper.throwExceptionInDebugOrPostSentry("addFragmentToMainStackForResult must not be -999");
        }
        addFragmentToMainStack(context, fragmentManager, fragment, false, requestCode);
    }

    /**
     * 无回调
     */
    public void addFragmentToMainStack(Context context, FragmentManager fragmentManager,
                                       BaseFragment fragment) {
        addFragmentToMainStack(context, fragmentManager, fragment, false, -999);
    }

    public void addFragmentToMainStack(Context context, FragmentManager fragmentManager,
                                       BaseFragment fragment, boolean isClearStack) {
        addFragmentToMainStack(context, fragmentManager, fragment, isClearStack, -999);
    }

    public void addFragmentToMainStack(Context context, FragmentManager fragmentManager,
                                       BaseFragment fragment, boolean isClearStack, int requestCode) {
        // Pushing any other fragment onto a stack whose bottom is the load-status fragment pops
        // the back stack back through the entry named HOME_LOAD_STATUS_TAG, inclusive, and removes
        // that fragment from the list, so Back does not return to it.
        if (!(fragment instanceof HomeLoadStatusFragment)) {
            BaseFragment bottomFragment = getStackBottomFragments();
            if (bottomFragment instanceof HomeLoadStatusFragment) {
                //hide load status,切换后的fragment会回退到这个fragment,需要移除
                fragmentManager.popBackStack("HOME_LOAD_STATUS_TAG",
                        FragmentManager.POP_BACK_STACK_INCLUSIVE);
                removeStackFragment(bottomFragment);
            }
        }

        if (isClearStack)
            clearFragmentStack(fragmentManager);

        //设置请求码
        if (requestCode != -999) {
            // Existing arguments are kept and the code is added to them. Android rejects
            // setArguments on a fragment that is already active, so the fragment must not have
            // been added yet.
            Bundle fragmentArguments = fragment.getArguments();
            if (fragmentArguments == null) {
                fragmentArguments = new Bundle();
            }
            fragmentArguments.putInt("FRAGMENT_REQUEST_CODE_KEY", requestCode);
            fragment.setArguments(fragmentArguments);
        }


        // With no dialog, the list becomes just this fragment, and MainDialogFragment.onCreateView
        // adds it through restoreStackFragment. If no activity can be found, no dialog is shown
        // but the list still holds the fragment.
        if (mMainDialogFragment == null) {//没有dialog没有堆栈
            mStackFragments.clear();
            mStackFragments.add(fragment);
            Activity activity;
            // A non-Activity context falls back to the fragment's activity, which is null for a
            // fragment that has not been attached.
            if (context instanceof Activity)
                activity = (Activity) context;
            else
                activity = fragment.getActivity();

            if (activity != null)
                showMainDialog(activity);
        } else {
            //移除容器中残留的占位视图
            View decorView = mMainDialogFragment.getView();
            if (decorView instanceof ViewGroup) {
                View fragmentGhost = decorView.findViewWithTag("FRAGMENT_GHOST_TAG");
                View container = decorView.findViewById(ResUtils.getId(context, "teltario_fragment_container"));
                if (fragmentGhost != null && container instanceof ViewGroup) {
                    ((ViewGroup) container).removeView(fragmentGhost);
                }
            }
            int rootContainerId = ResUtils.getId(context, "teltario_fragment_container");
            FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
            fragmentTransaction.add(rootContainerId, fragment);
            // Only the load-status fragment gets a named entry, which is the name popped above.
            fragmentTransaction.addToBackStack(
                    fragment instanceof HomeLoadStatusFragment ? "HOME_LOAD_STATUS_TAG" : null);
            fragmentTransaction.commitAllowingStateLoss();
            mStackFragments.add(fragment);
        }
    }

    /**
     * Each listed fragment is re-added in list order, each in its own unnamed back-stack
     * transaction. Returns whether the list held anything.
     */
    public boolean restoreStackFragment(Context context, FragmentManager fragmentManager) {
        int rootContainerId = ResUtils.getId(context, "teltario_fragment_container");
        if (!mStackFragments.isEmpty()) {
            for (BaseFragment f : mStackFragments) {
                FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
                fragmentTransaction.add(rootContainerId, f);
                fragmentTransaction.addToBackStack(null);
                fragmentTransaction.commitAllowingStateLoss();
            }
        }
        return !mStackFragments.isEmpty();
    }


    private void clearFragmentStack(FragmentManager fragmentManager) {
        // A null name with POP_BACK_STACK_INCLUSIVE pops every entry on this manager's back stack.
        fragmentManager.popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
        mStackFragments.clear();
    }


    public void removeStackFragment(BaseFragment fragment) {
        mStackFragments.remove(fragment);
    }

    private void clearStackFragment() {
        mStackFragments.clear();
    }


    /**
     * Returns the live list, not a copy, so callers that change it change the helper's state.
     */
    public List<BaseFragment> getStackFragments() {
        return mStackFragments;
    }

    @Nullable
    public BaseFragment getStackBottomFragments() {
        List<BaseFragment> stackFragments = MainFragmentHelper.getInstance().getStackFragments();
        if (stackFragments.isEmpty()) return null;
        return stackFragments.get(0);
    }

    public String getMainSelectedViewTag() {
        return mMainSelectedViewTag;
    }

    public void setMainSelectedViewTag(String mMainSelectedViewTag) {
        this.mMainSelectedViewTag = mMainSelectedViewTag;
    }

    @Nullable
    public MainNavigationFragment getMainNavigationFragment() {
        Fragment fragmentByTag = null;
        // The lookup is done only while the dialog is added, through the child manager where
        // MainDialogFragment placed navigation under this tag.
        if (mMainDialogFragment != null && mMainDialogFragment.isAdded()) {
            FragmentManager fragmentManager = mMainDialogFragment.getChildFragmentManager();
            if (fragmentManager != null) {
                fragmentByTag = fragmentManager.findFragmentByTag("MAIN_NAVIGATION_TAG");
            }
        }

        // Null is returned when the tag is missing or the fragment found is of another type.
        if (fragmentByTag instanceof MainNavigationFragment) {
            fragmentByTag = ((MainNavigationFragment) fragmentByTag);
        } else
            fragmentByTag = null;

        return ((MainNavigationFragment) fragmentByTag);
    }


    public void sendEventToFragment(Class<? extends BaseFragment> cls, int requestCode, int resultCode, Intent data) {
        List<Fragment> fragments;
        boolean isCall = false;
        MainNavigationFragment mainNavigationFragment = getMainNavigationFragment();
        // isInstance is false for null, so without a navigation fragment the event goes to the
        // stack. When cls matches navigation, only navigation receives it.
        if (cls.isInstance(mainNavigationFragment)) {
            mainNavigationFragment.onFragmentEventResult(requestCode, resultCode, data);
        } else {

            // Every listed fragment, plus the tab children of any ToolBarFragment_TabLayout, that
            // implements OnFragmentEventListener receives the event whatever cls is; cls is used
            // only in the log message when none does.
            fragments = new ArrayList<>();
            for (BaseFragment f : mStackFragments) {
                fragments.add(f);
                if (f instanceof ToolBarFragment_TabLayout) {
                    fragments.addAll(((ToolBarFragment_TabLayout) f).getFragmentsList());
                }
            }
            for (Fragment f : fragments) {
                if (f instanceof OnFragmentEventListener) {
                    OnFragmentEventListener l = (OnFragmentEventListener) f;
                    l.onFragmentEventResult(requestCode, resultCode, data);
                    isCall = true;
                }
            }
            if (!isCall)
                LogUtils.errorLog("sendEventToFragment not found =>" + cls);
        }
    }

    public void sendEventToFragment(Class<? extends BaseFragment> cls, int resultCode, Intent data) {
        // Without a request code, -1 is passed; for example sendEventToFragment(cls) ends up as
        // (cls, -1, -1, null).
        sendEventToFragment(cls, -1, resultCode, data);
    }

    public void sendEventToFragment(Class<? extends BaseFragment> cls, Intent data) {
        sendEventToFragment(cls, -1, data);
    }

    public void sendEventToFragment(Class<? extends BaseFragment> cls) {
        sendEventToFragment(cls, null);
    }

}
