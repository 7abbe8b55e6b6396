/*
 * Shifts a container view up just enough that a focused child stays above an on-screen keyboard of
 * the given height, and resets the shift when the height is zero or negative.
 */
package com.teltario.sdk.common.utils;

import android.content.Context;
import android.graphics.Point;
import android.view.View;
import android.view.WindowManager;

/**
 * 键盘弹出时上移布局，使焦点视图不被键盘遮挡
 */
public class KeyboardHelper {

    public static void adjustLayout(View container, View focus, int keyboardHeight) {
        // A zero or negative height means the keyboard is hidden, so any earlier upward shift is
        // undone.
        if (keyboardHeight <= 0) {
            container.setTranslationY(0);
            return;
        }
        Point screenSize = new Point();
        WindowManager windowManager = (WindowManager) container.getContext().getSystemService(Context.WINDOW_SERVICE);
        windowManager.getDefaultDisplay().getSize(screenSize);
        int[] location = new int[2];
        focus.getLocationOnScreen(location);
        // 去掉已有的平移，按原始位置计算
        int focusBottom = location[1] + focus.getHeight() - (int) container.getTranslationY();
        // Example: screen height 1920, keyboard 800, focus bottom 1300 gives offset 1300 - 1120 =
        // 180, so the container moves up by 180; a negative offset leaves it unshifted.
        int offset = focusBottom - (screenSize.y - keyboardHeight);
        container.setTranslationY(offset > 0 ? -offset : 0);
    }
}
