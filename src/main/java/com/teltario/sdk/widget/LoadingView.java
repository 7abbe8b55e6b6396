/*
 * Draws a spinning gradient ring followed by a loading message whose trailing dots cycle from one
 * to three. A ValueAnimator started during construction drives both: each update stores the angle
 * and redraws, and each repeat advances the dots. onMeasure sizes the view to the ring plus the
 * widest message, onLayout records the centre and attaches the shaders, and onDraw paints the
 * ring, then the text. enable either shows the view and starts it or hides it and stops it, and
 * detaching from the window stops the animator.
 */
package com.teltario.sdk.widget;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Shader;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.LinearInterpolator;

import com.teltario.sdk.common.utils.DisplayUtils;

public class LoadingView extends View {

    private static final String LOADING_PLACEHOLDER = "....";

    private static final float PROGRESS_RADIUS = 7f;

    private static final float TEXT_SIZE = 14f;

    private static final float TEXT_MARGIN = 10f;

    private static final float STROKE_WIDTH = 1.5f;

    private static final String COLOR_END = "#219bfd";

    private static final String COLOR_START = "#d3e4ff";

    private static final long ANIMATION_DURATION = 500L;

    private final int mProgressRadius = DisplayUtils.dp2px(getContext(), PROGRESS_RADIUS);

    private final float mTextSize = DisplayUtils.dp2px(getContext(), TEXT_SIZE);

    private final float mTextMargin = DisplayUtils.dp2px(getContext(), TEXT_MARGIN);

    private final float mProgressStrokeWidth = DisplayUtils.dp2px(getContext(), STROKE_WIDTH);

    private Paint mGradientTextPaint;
    private Paint mGradientProgressPaint;

    private ValueAnimator mSpinAnimator;

    private LinearGradient mTextGradient;
    private LinearGradient mProgressGradient;

    private float mRotateAngle = 0f; // 旋转角度
    /**
     * Starts empty and is set to the message with one dot when the animator starts.
     */
    private String mDisplayText = ""; // 显示文字

    private Rect mTextBound;

    private int mCenterX = 0;
    private int mCenterY = 0;

    private final String text = "正全力加载中，请稍后";

    public LoadingView(Context context) {
        super(context);
        init();
    }

    public LoadingView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public LoadingView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        mTextBound = new Rect();

        // 颜色渐变
        mTextGradient = new LinearGradient(
                mTextMargin + mProgressRadius * 2 + mProgressStrokeWidth * 2 + 40, getHeight(),
                (getWidth() - 40f) , 0,
                Color.parseColor(COLOR_END), Color.parseColor(COLOR_END), Shader.TileMode.CLAMP);

        mProgressGradient = new LinearGradient(
                mProgressRadius + 5f, mProgressStrokeWidth * 2 - 5f,
                5, 15,
                Color.parseColor(COLOR_START), Color.parseColor(COLOR_END), Shader.TileMode.CLAMP);

        // 文字画笔
        mGradientTextPaint = new Paint();
        mGradientTextPaint.setTextSize(mTextSize);
        mGradientTextPaint.setAntiAlias(true);
        mGradientTextPaint.setColor(Color.BLACK);

        // 进度环画笔
        mGradientProgressPaint = new Paint();
        mGradientProgressPaint.setAntiAlias(true);
        mGradientProgressPaint.setColor(Color.BLACK);
        mGradientProgressPaint.setStyle(Paint.Style.STROKE);
        mGradientProgressPaint.setStrokeWidth(mProgressStrokeWidth);

        // One full turn every 500 ms, repeated without end at constant speed.
        mSpinAnimator = ValueAnimator.ofFloat(0f, 360f);
        mSpinAnimator.setRepeatCount(ValueAnimator.INFINITE);
        mSpinAnimator.setInterpolator(new LinearInterpolator());
        mSpinAnimator.setDuration(ANIMATION_DURATION);
        mSpinAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationRepeat(Animator animation) {
                super.onAnimationRepeat(animation);

                // One dot becomes two and two become three; three dots, or anything else, resets
                // to one, so each 500 ms repeat steps through the cycle ., .., ..., . again.
                if (LoadingView.this.mDisplayText.contentEquals(text + ".") ||
                        LoadingView.this.mDisplayText.contentEquals(text + "..")) {
                    LoadingView.this.mDisplayText += ".";
                } else {
                    LoadingView.this.mDisplayText = text + ".";
                }

            }

            @Override
            public void onAnimationStart(Animator animation) {
                super.onAnimationStart(animation);

                LoadingView.this.mDisplayText = text + ".";
            }
        });
        mSpinAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                mRotateAngle = (float) animation.getAnimatedValue();

                invalidate();
            }
        });
        // The spin begins as soon as the view is constructed, before it is shown or attached.
        mSpinAnimator.start();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        // Measuring with four dots reserves room for the longest text shown, so the width does not
        // change as dots are added.
        mGradientTextPaint.getTextBounds(text + LOADING_PLACEHOLDER, 0, (text + LOADING_PLACEHOLDER).length(), mTextBound);

        // The measure specs are ignored after super. For example, radius 14px, stroke 3px, margin
        // 20px and text 200px wide give 14*2+200+3*2+20 = 254 by 14*2+3*2 = 34.
        setMeasuredDimension((int) (mProgressRadius * 2 + mTextBound.width() + mProgressStrokeWidth * 2f + mTextMargin),
                (int) (mProgressRadius * 2 + mProgressStrokeWidth * 2f));
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);

        mCenterX = (right - left) / 2;
        mCenterY = (bottom - top) / 2;

        // Shaders are attached here instead of in init, so any drawing before the first layout
        // uses the plain black colour.
        mGradientTextPaint.setShader(mTextGradient);
        mGradientProgressPaint.setShader(mProgressGradient);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        drawProgress(canvas);

        drawText(canvas);
    }

    private void drawProgress(Canvas canvas) {
        // 画进度环
        canvas.save();
        // Rotating about the ring's own centre keeps the circle in place while its gradient turns,
        // which is what makes it appear to spin.
        canvas.rotate(mRotateAngle, mProgressRadius + mProgressStrokeWidth, mCenterY);
        canvas.drawCircle(mProgressRadius + mProgressStrokeWidth, mCenterY, mProgressRadius, mGradientProgressPaint);
        canvas.restore();
    }

    /**
     * Subtracting half of ascent plus descent centres the text vertically: with ascent -20 and
     * descent 5, the baseline goes 7.5px below mCenterY.
     */
    private void drawText(Canvas canvas) {
        // 画文字
        canvas.drawText(mDisplayText, mTextMargin + mProgressRadius * 2 + mProgressStrokeWidth * 2f,
                (float) mCenterY - (mGradientTextPaint.descent() + mGradientTextPaint.ascent()) / 2f, mGradientTextPaint);
    }

    /**
     * The Boolean is unboxed, so passing null throws a NullPointerException.
     */
    void enable(Boolean isEnable) {
        if (isEnable) {
            start();
        } else {
            cancel();
        }
    }

    private void start() {
        setVisibility(VISIBLE);

        mSpinAnimator.start();
    }

    private void cancel() {
        // Hiding uses GONE, so the view also gives up its layout space.
        setVisibility(GONE);

        mSpinAnimator.cancel();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();

        // Stops the infinite animator so it no longer posts redraws for a detached view.
        mSpinAnimator.cancel();
    }
}
