/*
 * Background drawable that paints one rounded rectangle with a paint shadow layer, inset from its
 * bounds so the blurred shadow fits inside them. The static helpers build it and install it as a
 * view's background after switching the view to a software layer.
 */
package com.teltario.sdk.widget;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.view.View;

import com.teltario.sdk.common.utils.DisplayUtils;

/**
 * 带阴影的圆角背景，阴影占用四周shadowRadius的空间
 */
public class ShadowDrawable extends Drawable {
    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final int mRadius;
    private final int mShadowRadius;
    private final float mOffsetX;
    private final float mOffsetY;
    private final RectF mRect = new RectF();

    /**
     * Private, so instances come only from setShadowDrawable, which also sets the layer type
     * first.
     */
    private ShadowDrawable(int bgColor, int radius, int shadowColor, int shadowRadius, float offsetX, float offsetY) {
        mRadius = radius;
        mShadowRadius = shadowRadius;
        mOffsetX = offsetX;
        mOffsetY = offsetY;
        mPaint.setColor(bgColor);
        // Fill and shadow share this paint, so setAlpha and setColorFilter act on the same paint
        // that carries the shadow layer.
        mPaint.setShadowLayer(shadowRadius, offsetX, offsetY, shadowColor);
    }

    /**
     * 白色背景、8dp圆角、4dp浅色阴影
     */
    public static void setDefaultShadowDrawable(View view) {
        setShadowDrawable(view, Color.WHITE, DisplayUtils.dip2px(view.getContext(), 8f),
                Color.parseColor("#1A000000"), DisplayUtils.dip2px(view.getContext(), 4f), 0f, 0f);
    }

    /**
     * @param radius       圆角 px
     * @param shadowRadius 阴影半径 px
     * @param dx           阴影x偏移 px
     * @param dy           阴影y偏移 px
     */
    public static void setShadowDrawable(View view, int bgColor, int radius, int shadowColor, int shadowRadius, float dx, float dy) {
        // 阴影只在软件绘制时生效
        view.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        view.setBackground(new ShadowDrawable(bgColor, radius, shadowColor, shadowRadius, dx, dy));
    }

    @Override
    public void setBounds(int left, int top, int right, int bottom) {
        super.setBounds(left, top, right, bottom);
        // The rect is inset by shadowRadius and moved against the offset so the shifted shadow
        // stays centred. For bounds 0,0,100,100, radius 10 and offset 4,4 the rect is 6,6,86,86,
        // its shadow lands at 10,10,90,90, and the 10px blur reaches the edges.
        mRect.set(left + mShadowRadius - mOffsetX, top + mShadowRadius - mOffsetY,
                right - mShadowRadius - mOffsetX, bottom - mShadowRadius - mOffsetY);
    }

    @Override
    public void draw(Canvas canvas) {
        canvas.drawRoundRect(mRect, mRadius, mRadius, mPaint);
    }

    @Override
    public void setAlpha(int alpha) {
        mPaint.setAlpha(alpha);
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        mPaint.setColorFilter(colorFilter);
    }

    @Override
    public int getOpacity() {
        // Translucent because the rounded corners and the shadow leave pixels partly transparent.
        return PixelFormat.TRANSLUCENT;
    }
}
