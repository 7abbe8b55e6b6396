/*
 * Counts touch-up events to tell a single tap from a double tap. The first up arms a delayed
 * single-tap report; a second up before that report fires cancels it and reports a double tap
 * instead.
 */
package com.teltario.sdk.widget.marquee;

import android.os.Handler;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

/**
 * 区分单击和双击的触摸监听：抬起后在双击间隔内再次抬起为双击，否则超时后为单击
 */
public class OneAndDoubleClickListener implements View.OnTouchListener {

    public interface ClickCallBack {
        void oneClick();

        void doubleClick();
    }

    private final ClickCallBack mClickCallBack;
    /**
     * Uses the main looper so the delayed single-tap callback runs on the UI thread.
     */
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private int mClickCount;

    public OneAndDoubleClickListener(ClickCallBack clickCallBack) {
        mClickCallBack = clickCallBack;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_UP) {
            mClickCount++;
            if (mClickCount == 1) {
                mHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        mClickCount = 0;
                        mClickCallBack.oneClick();
                    }
                }, ViewConfiguration.getDoubleTapTimeout());
            } else {
                // Clears every pending callback on this handler; the only one it ever holds is the
                // single-tap runnable.
                mHandler.removeCallbacksAndMessages(null);
                mClickCount = 0;
                mClickCallBack.doubleClick();
            }
        }
        // Returns true for every event and so consumes the whole gesture, which means the view's
        // own click handling never runs.
        return true;
    }
}
