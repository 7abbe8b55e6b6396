/*
 * Routes every touch on the text view through a GestureDetector so that a double tap is reported
 * to an optional listener, whose return value becomes the detector's answer.
 */
package com.teltario.sdk.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.widget.TextView;

public class DoubleTapTextView extends TextView {

    /**
     * Built in a field initializer, which runs after the TextView super constructor, so
     * getContext() is already set here.
     */
    private final GestureDetector mGestureDetector = new GestureDetector(getContext(), new GestureListener());

    private OnDoubleTapListener mOnDoubleTapListener;

    public DoubleTapTextView(Context context) {
        super(context);
    }

    public DoubleTapTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public DoubleTapTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setOnDoubleTapListener(OnDoubleTapListener onDoubleTapListener) {
        mOnDoubleTapListener = onDoubleTapListener;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // TextView's own touch handling is bypassed because super.onTouchEvent is never called.
        return mGestureDetector.onTouchEvent(event);
    }

    private class GestureListener extends GestureDetector.SimpleOnGestureListener {
        @Override
        public boolean onDown(MotionEvent e) {
            // Returning true claims the gesture, so the rest of the sequence keeps arriving and
            // the detector can spot a second tap.
            return true;
        }

        @Override
        public boolean onDoubleTap(MotionEvent e) {
            return mOnDoubleTapListener != null && mOnDoubleTapListener.onDoubleTap();
        }
    }

    public interface OnDoubleTapListener{
        boolean onDoubleTap();
    }
}
