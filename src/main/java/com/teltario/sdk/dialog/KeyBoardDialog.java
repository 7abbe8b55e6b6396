/*
 * Base dialog that measures the soft keyboard's height with KeyboardHeightProvider and has
 * KeyboardHelper shift a content container so the focused view stays visible. The provider exists
 * only when the context is an Activity; otherwise every keyboard step is skipped. setContentView
 * finds the container by the subclass's id and starts the provider once the view can run posted
 * tasks. onStart registers this dialog as the height observer and onStop unregisters it, and
 * closeKeyboardHeightProvider releases the provider. onFocusChange acts only for views that have
 * this dialog set as their focus listener.
 */
package com.teltario.sdk.dialog;

import android.app.Activity;
import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.teltario.sdk.common.utils.KeyboardHeightObserver;
import com.teltario.sdk.common.utils.KeyboardHeightProvider;
import com.teltario.sdk.common.utils.KeyboardHelper;

/**
 * 带键盘监听的dialog
 */
public abstract class KeyBoardDialog extends BaseDialog implements KeyboardHeightObserver, View.OnFocusChangeListener {
    @Nullable
    private KeyboardHeightProvider mKeyboardHeightProvider;
    private View mContainerView;
    protected View mLastAdjustFocusView;

    public KeyBoardDialog(@NonNull Context context) {
        super(context);
        if (context instanceof Activity) {
            mKeyboardHeightProvider = new KeyboardHeightProvider((Activity) context);
        }
    }

    /**
     * Id of the view that gets shifted. It must exist in the content view, because setContentView
     * reads it and posts on the result right away.
     */
    protected abstract int provideContentContainerId(Context context);

    @Override
    public void setContentView(@NonNull View view) {
        super.setContentView(view);
        mContainerView = findViewById(provideContentContainerId(getContext()));
        // Posting defers start() until the container is attached and laid out, instead of starting
        // while setContentView is still running.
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
        if (mKeyboardHeightProvider != null) {
            Window window = getWindow();
            if (window != null) {
                // ADJUST_NOTHING stops the window from resizing or panning for the keyboard
                // itself, so that only the KeyboardHelper shift moves the layout.
                window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_NOTHING);
            }
            mKeyboardHeightProvider.setKeyboardHeightObserver(this);
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        if (mKeyboardHeightProvider != null) {
            mKeyboardHeightProvider.setKeyboardHeightObserver(null);
        }
    }

    @Override
    public void onFocusChange(final View v, boolean hasFocus) {
        if (hasFocus) {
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
        Window window = getWindow();
        if (window != null) {
            View currentFocus = window.getCurrentFocus();
            if (currentFocus != null) {
                mLastAdjustFocusView = currentFocus;
                KeyboardHelper.adjustLayout(mContainerView, currentFocus, height);
            }
        }
    }

    /**
     * The observer is cleared in onStop, but the provider itself is only released when a subclass
     * calls this.
     */
    protected void closeKeyboardHeightProvider() {
        if (mKeyboardHeightProvider != null) {
            mKeyboardHeightProvider.close();
        }
    }
}
