/*
 * Dialog fragment that moves its content above the soft keyboard itself instead of letting the
 * window resize. A KeyboardHeightProvider made in onViewCreated reports keyboard heights to
 * onKeyboardHeightChanged, which shifts the container around the focused view. The provider is
 * started after the first layout, gets this fragment as observer only between onStart and onStop,
 * and is closed in onDestroyView. When set as a view's focus listener, onFocusChange asks for a
 * fresh measurement once focus reaches a view not yet adjusted for. Subclasses supply the
 * container id.
 */
package com.teltario.sdk.base;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.teltario.sdk.common.utils.KeyboardHeightObserver;
import com.teltario.sdk.common.utils.KeyboardHeightProvider;
import com.teltario.sdk.common.utils.KeyboardHelper;

/**
 * 带键盘监听的DialogFragment，与KeyBoardDialog相同
 */
public abstract class KeyBoardDialogFragment extends BaseDialogFragment implements View.OnFocusChangeListener, KeyboardHeightObserver {
    private KeyboardHeightProvider mKeyboardHeightProvider;
    private View mContainerView;
    /**
     * Focused view the layout was last adjusted for; onFocusChange skips a new measurement when
     * focus returns to it.
     */
    protected View mLastAdjustFocusView;

    protected abstract int provideContentContainerId(Context context);

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mKeyboardHeightProvider = new KeyboardHeightProvider(getActivity());
        mContainerView = view.findViewById(provideContentContainerId(view.getContext()));
        // Posted so it runs after the current layout pass; start does nothing until the activity's
        // content view has a window token, and the null check covers a view destroyed before the
        // post runs.
        mContainerView.post(new Runnable() {
            @Override
            public void run() {
                if (mKeyboardHeightProvider != null) {
                    mKeyboardHeightProvider.start();
                }
            }
        });
    }

    @Override
    public void onStart() {
        super.onStart();
        Window window = getDialogWindow();
        if (window != null) {
            // 不让窗口自己调整，由onKeyboardHeightChanged移动布局
            window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_NOTHING);
        }
        if (mKeyboardHeightProvider != null) {
            mKeyboardHeightProvider.setKeyboardHeightObserver(this);
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        if (mKeyboardHeightProvider != null) {
            // Cleared while stopped, so heights reported in the background don't move the layout.
            mKeyboardHeightProvider.setKeyboardHeightObserver(null);
        }
    }

    @Override
    public void onDestroyView() {
        if (mKeyboardHeightProvider != null) {
            mKeyboardHeightProvider.close();
            mKeyboardHeightProvider = null;
        }
        super.onDestroyView();
    }

    @Override
    public void onFocusChange(final View v, boolean hasFocus) {
        if (hasFocus && mContainerView != null) {
            //获得焦点后延迟100ms再处理键盘高度
            mContainerView.postDelayed(new Runnable() {
                @Override
                public void run() {
                    //只有焦点视图尚未调整过布局时才重新计算
                    if (mLastAdjustFocusView != v && mKeyboardHeightProvider != null) {
                        mKeyboardHeightProvider.handleOnGlobalLayout();
                    }
                }
            }, 100);
        }
    }

    @Override
    public void onKeyboardHeightChanged(int height, int orientation) {
        Window window = getDialogWindow();
        if (window != null) {
            View currentFocus = window.getCurrentFocus();
            if (currentFocus != null) {
                mLastAdjustFocusView = currentFocus;
                // The focused view is recorded before adjusting, so a later focus change to the
                // same view doesn't trigger another measurement.
                KeyboardHelper.adjustLayout(mContainerView, currentFocus, height);
            }
        }
    }

    private Window getDialogWindow() {
        Dialog dialog = getDialog();
        return dialog == null ? null : dialog.getWindow();
    }
}
