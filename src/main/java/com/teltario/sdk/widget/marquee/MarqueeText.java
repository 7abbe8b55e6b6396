/*
 * Scrolls its single-line text horizontally with a linear Scroller, one pass per call to start().
 * start() reports a pass count to the listener and, one second later, startScroll() measures the
 * text and launches the scroll. computeScroll() notices the finished scroll and calls start()
 * again, which loops the marquee. While a pass runs, draw() paints gradient strips over both
 * visible edges unless blur is turned off.
 */
package com.teltario.sdk.widget.marquee;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Shader;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.animation.LinearInterpolator;
import android.widget.Scroller;
import android.widget.TextView;

public class MarqueeText extends TextView {


    public interface OnFrequencyListener {
        void onFrequency(int count);
    }

    /**
     * Alternates 1 and 2 on finished checks, so only every other check restarts the scroll.
     */
    private int time = 0;
    private Scroller mScroller;
    private int duration;
    private int distance;
    /**
     * Cached text. Once it is set, startScroll() reuses the measurements rather than re-reading
     * the text.
     */
    private String content;
    private boolean isScrolling;


    private int mSpeed = 2;
    private LinearGradient mShader;
    private Paint mPaint;
    private Matrix mMatrix;
    /**
     * Pass counter. It is pre-incremented, so the first notification carries 1.
     */
    private int freq = 0;
    private OnFrequencyListener mListener;

    private boolean isBlur = true;

    public MarqueeText(Context context) {
        this(context, null);
    }

    public MarqueeText(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        setSingleLine();
        setEllipsize(null);
        setHorizontallyScrolling(true);
        mScroller = new Scroller(getContext(), new LinearInterpolator());
        setScroller(mScroller);

        // The gradient runs from opaque white to white with zero alpha across one unit. The draw
        // matrix stretches it to the 6-pixel edge strips.
        mShader = new LinearGradient(0, 0, 0, 1, Color.WHITE, 0xFFFFFF, Shader.TileMode.CLAMP);
        mPaint = new Paint();
        mPaint.setShader(mShader);
        mMatrix = new Matrix();
    }


    /**
     * The listener is notified now, but the scroll begins only after the one-second delay.
     */
    public void start() {
        if (mListener != null) {
            mListener.onFrequency(++freq);
        }
        postDelayed(new Runnable() {
            @Override
            public void run() {
                startScroll();
            }
        }, 1000);
    }

    public void setSpeed(int speed) {
        this.mSpeed = speed;
    }

    public void setBlur(boolean blur) {
        isBlur = blur;
    }

    @Override
    public void setText(CharSequence text, BufferType type) {
        super.setText(text, type);
    }

    @Override
    public void draw(Canvas canvas) {
        super.draw(canvas);
        // The strips sit at currX because the content is scrolled by that offset, which keeps them
        // on the visible edges.
        if (isScrolling && isBlur) {
            mMatrix.setScale(1, 6);//垂直方向压缩
            // Rotating turns the stretched vertical fade horizontal. The right strip rotates the
            // other way, so it fades toward the opposite side.
            mMatrix.postRotate(-90);//旋转
            mMatrix.postTranslate(mScroller.getCurrX(), 0);//位移
            mShader.setLocalMatrix(mMatrix);//设置给shader
            canvas.drawRect(mScroller.getCurrX(), 0, mScroller.getCurrX() + 6, getHeight(), mPaint);//最后画出来

            mMatrix.setScale(1, 6);
            mMatrix.postRotate(90);
            mMatrix.postTranslate(getWidth() + mScroller.getCurrX(), 0);
            mShader.setLocalMatrix(mMatrix);
            canvas.drawRect(getWidth() - 6 + mScroller.getCurrX(), 0, getWidth() + mScroller.getCurrX(), getHeight(), mPaint);
        }
    }

    private void startScroll() {
        // Empty or whitespace-only text resets the cache and returns, so no scroll starts and
        // computeScroll() gets no new pass.
        if (content == null) {
            content = getText().toString();
            if (TextUtils.isEmpty(content.trim())) {
                content = null;
                return;
            }
            Rect rect = new Rect();
            getPaint().getTextBounds(content.trim(), 0, content.trim().length(), rect);
            int textWidth = rect.width();
            int unit = textWidth / content.trim().length();
            // The text starts at the left edge and ends fully off it, so the distance is view
            // width plus text width.
            distance = getWidth() + textWidth;
            // unit is the average character width. For text 200 px wide with 10 characters, in a
            // 300 px view at speed 2, unit is 20 and distance is 500. 500 / 20 / 2 = 12.5, which
            // rounds up to 13, giving 13000 ms.
            duration = (int) Math.ceil((float) distance / unit / mSpeed) * (1000);
            setText(content);
        }

        if (!isScrolling) {
            isScrolling = true;
            mScroller.startScroll(0, 0, distance, 0, duration);
            postInvalidate();
        }
    }

    @Override
    public void computeScroll() {
        super.computeScroll();
        // A finished scroll is caught here. Clearing isScrolling first lets startScroll() begin
        // the next pass.
        if (mScroller.isFinished()) {
            time++;
            if (time == 1) {
                isScrolling = false;
                start();
            } else if (time == 2) {
                time = 0;
            }
        }
    }

    public void setListener(OnFrequencyListener listener) {
        this.mListener = listener;
    }
}
