/*
 * Measures the soft keyboard with a zero-width, full-height popup that resizes along with the
 * keyboard. Each layout of the popup's content calls handleOnGlobalLayout, which compares the
 * screen height with the popup's visible frame and reports the difference and the current
 * orientation to the observer. start needs the activity's content view to have a window token, and
 * close clears the observer before dismissing.
 */
package com.teltario.sdk.common.utils;

import android.app.Activity;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.PopupWindow;

/**
 * 用一个不可见的PopupWindow（adjustResize）测量软键盘高度
 */
public class KeyboardHeightProvider extends PopupWindow {

    private final Activity mActivity;
    private final View mPopupView;
    private final View mParentView;
    private KeyboardHeightObserver mObserver;

    public KeyboardHeightProvider(Activity activity) {
        super(activity);
        mActivity = activity;
        mPopupView = new FrameLayout(activity);
        setContentView(mPopupView);
        // ADJUST_RESIZE makes the popup's visible frame shrink when the keyboard opens, which is
        // what handleOnGlobalLayout reads.
        setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE | WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
        setInputMethodMode(PopupWindow.INPUT_METHOD_NEEDED);
        mParentView = activity.findViewById(android.R.id.content);
        // Zero width keeps the popup from covering any part of the activity while still spanning
        // its full height.
        setWidth(0);
        setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
        mPopupView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                handleOnGlobalLayout();
            }
        });
    }

    /**
     * 父视图已attach到窗口后调用
     */
    public void start() {
        if (!isShowing() && mParentView != null && mParentView.getWindowToken() != null) {
            setBackgroundDrawable(new ColorDrawable(0));
            showAtLocation(mParentView, Gravity.NO_GRAVITY, 0, 0);
        }
    }

    public void close() {
        mObserver = null;
        dismiss();
    }

    public void setKeyboardHeightObserver(KeyboardHeightObserver observer) {
        mObserver = observer;
    }

    /**
     * 屏幕高度减去popup可见区域底部即为键盘高度
     */
    public void handleOnGlobalLayout() {
        Point screenSize = new Point();
        mActivity.getWindowManager().getDefaultDisplay().getSize(screenSize);
        Rect rect = new Rect();
        mPopupView.getWindowVisibleDisplayFrame(rect);
        // Clamped at 0; a screen height of 2000 and a visible bottom of 1200 give 800, while a
        // frame reaching past the screen gives 0.
        int keyboardHeight = Math.max(screenSize.y - rect.bottom, 0);
        if (mObserver != null) {
            mObserver.onKeyboardHeightChanged(keyboardHeight, mActivity.getResources().getConfiguration().orientation);
        }
    }
}
