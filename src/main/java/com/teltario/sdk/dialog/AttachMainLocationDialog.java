/*
 * Sizes this dialog's window each time its content is set. It turns on the fullscreen flag and
 * removes the decor view's padding. The window becomes a square whose side is the screen width in
 * portrait, docked to the bottom, or the screen height otherwise, docked to the start edge.
 */
package com.teltario.sdk.dialog;

import android.content.Context;
import android.content.res.Configuration;
import android.support.annotation.NonNull;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.Window;
import android.view.WindowManager;

public class AttachMainLocationDialog extends BaseDialog {
    public AttachMainLocationDialog(@NonNull Context context) {
        super(context);
    }

    public AttachMainLocationDialog(@NonNull Context context, int themeResId) {
        super(context, themeResId);
    }

    /**
     * Runs after setContentView, so the window parameters are applied once content exists and
     * again on every later content change.
     */
    @Override
    public void onContentChanged() {
        super.onContentChanged();

        setDialogWindowParams();
    }

    public void setDialogWindowParams() {
        Window window = getWindow();

        if (window != null) {
            //全屏显示
            window.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                    WindowManager.LayoutParams.FLAG_FULLSCREEN);
            //去除dialog四周的默认的padding
            window.getDecorView().setPadding(0, 0, 0, 0);

            //设置宽,高
            DisplayMetrics metrics = getContext().getResources().getDisplayMetrics();

            // Portrait example: at 1080x1920 the window becomes 1080x1080 at the bottom. Landscape
            // example: at 1920x1080 it becomes 1080x1080 at the start edge, leaving the rest of
            // the screen uncovered.
            int orientation = getContext().getResources().getConfiguration().orientation;
            if (orientation == Configuration.ORIENTATION_PORTRAIT) {
                int width = metrics.widthPixels;
                window.setLayout(width, width);
                window.setGravity(Gravity.BOTTOM);
            } else {
                int height = metrics.heightPixels;
                window.setLayout(height, height);
                window.setGravity(Gravity.START);
            }
        }
    }
}
