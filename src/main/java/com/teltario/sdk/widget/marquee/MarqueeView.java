/*
 * Loops single-line text as a seamless ticker at a fixed speed. startScroll() builds the displayed
 * string as the text, a run of spaces, and the text again. It scrolls exactly far enough for the
 * second copy to land where the first started. computeScroll() then restarts the scroll from 0
 * through start(), so the jump back cannot be seen. draw() overlays fading strips on both visible
 * edges during each pass.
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

public class MarqueeView extends TextView {

    /**
     * Alternates 1 and 2 on finished checks, so only every other check calls start().
     */
    private int time = 0;
    private Scroller mScroller;
    private int duration;
    private int distance;
    /**
     * The text as first read. It is cached so the doubled string set later is never measured as
     * the source.
     */
    private String nativeText;
    private boolean isScrolling;
    /**
     * The text followed by spaces and then the text again. This is what gets displayed and
     * scrolled.
     */
    private String dealText;


    private LinearGradient mShader;
    private Paint mPaint;
    private Matrix mMatrix;

    public MarqueeView(Context context) {
        this(context, null);
    }

    public MarqueeView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        setSingleLine();
        setEllipsize(null);
        setHorizontallyScrolling(true);
        mScroller = new Scroller(getContext(), new LinearInterpolator());
        setScroller(mScroller);

        mShader = new LinearGradient(0, 0, 0, 1, Color.WHITE, 0xFFFFFF, Shader.TileMode.CLAMP);
        mPaint = new Paint();
        mPaint.setShader(mShader);
        mMatrix = new Matrix();
    }

    @Override
    public void computeScroll() {
        super.computeScroll();
        // When the scroll finishes, clearing isScrolling lets the delayed startScroll() begin
        // again at offset 0.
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

    public void start() {
        postDelayed(new Runnable() {
            @Override
            public void run() {
                startScroll();
            }
        }, 1000);
    }


    @Override
    public void setText(CharSequence text, BufferType type) {
        super.setText(text, type);
    }

    @Override
    public void draw(Canvas canvas) {
        super.draw(canvas);
        if (isScrolling) {
            // This builds a 6-pixel horizontal fade at the left visible edge, offset by currX to
            // follow the scrolled content.
            mMatrix.setScale(1, 6);//垂直方向压缩
            mMatrix.postRotate(-90);//旋转
            mMatrix.postTranslate(mScroller.getCurrX(), 0);//位移
            mShader.setLocalMatrix(mMatrix);//设置给shader
            canvas.drawRect(mScroller.getCurrX(), 0, mScroller.getCurrX() + 6, getHeight(), mPaint);//最后画出来

            mMatrix.setScale(1, 6);
            // The opposite rotation mirrors the fade for the right edge strip.
            mMatrix.postRotate(90);
            mMatrix.postTranslate(getWidth() + mScroller.getCurrX(), 0);
            mShader.setLocalMatrix(mMatrix);
            canvas.drawRect(getWidth() - 6 + mScroller.getCurrX(), 0, getWidth() + mScroller.getCurrX(), getHeight(), mPaint);
        }
    }

    private void startScroll() {
        if (nativeText == null) {
            nativeText = getText().toString();
            // Unlike MarqueeText, whitespace-only text is not rejected here.
            if (TextUtils.isEmpty(nativeText)) {
                nativeText = null;
                return;
            }

            Rect rect = new Rect();
            getPaint().getTextBounds(nativeText, 0, nativeText.length(), rect);
            int textWidth = rect.width();
            int unit = textWidth / nativeText.length();

            // The gap is measured in widths of the character "1". In a 400 px view where "1" is 10
            // px wide, 400 / 2 / 10 gives 20 spaces.
            getPaint().getTextBounds("1", 0, "1".length(), rect);
            int charWidth = rect.width();
            int wordNumOfLine = getWidth() / 2 / charWidth;

            dealText = nativeText;
            for (int i = 0; i < wordNumOfLine; i++) {
                dealText = dealText + " ";
            }


            dealText = dealText + nativeText;
            getPaint().getTextBounds(dealText, 0, dealText.length(), rect);
            int dealWidth = rect.width();


            // dealWidth is two text widths plus the gap. Subtracting one text width leaves the
            // start of the second copy, so a full pass ends showing what was shown at offset 0.
            distance = dealWidth - textWidth;
            // The speed is fixed at 7. For example, a distance of 700 with a unit of 20 gives 700
            // / 20 / 7 = 5, so the pass takes 5000 ms.
            duration = (int) Math.ceil((float) distance / unit / 7) * (1000);
            setText(dealText);
        }

        if (!isScrolling) {
            isScrolling = true;
            mScroller.startScroll(0, 0, distance, 0, duration);
            postInvalidate();
        }
    }
}
