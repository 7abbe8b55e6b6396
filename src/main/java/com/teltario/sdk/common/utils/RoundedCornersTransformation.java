/*
 * Glide transformation that redraws a bitmap with rounded corners inside an optional margin,
 * either on all four corners or only the top two. The radius, margin and corner type form its
 * identity: equals, hashCode and the disk cache key all depend on them, so Glide caches each
 * combination separately.
 */
package com.teltario.sdk.common.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;
import android.support.annotation.NonNull;

import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;

import java.nio.charset.Charset;
import java.security.MessageDigest;

/**
 * Glide圆角变换，可只圆上方两个角
 */
public class RoundedCornersTransformation extends BitmapTransformation {

    /**
     * Fixed prefix shared by hashCode and the disk cache key to keep them apart from other
     * transformations.
     */
    private static final String ID = "com.teltario.sdk.common.utils.RoundedCornersTransformation";

    public enum CornerType {
        ALL, TOP
    }

    /**
     * Corner radius and margin are in pixels of the source bitmap, since drawing uses its
     * coordinates.
     */
    private final int mRadius;
    private final int mMargin;
    private final CornerType mCornerType;

    public RoundedCornersTransformation(int radius, int margin, CornerType cornerType) {
        mRadius = radius;
        mMargin = margin;
        mCornerType = cornerType;
    }

    @Override
    protected Bitmap transform(@NonNull BitmapPool pool, @NonNull Bitmap toTransform, int outWidth, int outHeight) {
        int width = toTransform.getWidth();
        int height = toTransform.getHeight();
        // The output keeps the source size; outWidth and outHeight are not used for sizing.
        Bitmap bitmap = pool.get(width, height, Bitmap.Config.ARGB_8888);
        // A bitmap reused from the pool may not have alpha enabled; the cut-off corners need to be
        // transparent.
        bitmap.setHasAlpha(true);

        Canvas canvas = new Canvas(bitmap);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        // The shader paints source pixels at their own coordinates, so each shape drawn shows the
        // part of the image beneath it.
        paint.setShader(new BitmapShader(toTransform, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP));

        // The margin insets every edge, leaving a transparent border of that width.
        float right = width - mMargin;
        float bottom = height - mMargin;
        if (mCornerType == CornerType.TOP) {
            // 上方画圆角矩形，下方用直角矩形补齐
            canvas.drawRoundRect(new RectF(mMargin, mMargin, right, mMargin + mRadius * 2), mRadius, mRadius, paint);
            canvas.drawRect(new RectF(mMargin, mMargin + mRadius, right, bottom), paint);
        } else {
            canvas.drawRoundRect(new RectF(mMargin, mMargin, right, bottom), mRadius, mRadius, paint);
        }
        return bitmap;
    }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof RoundedCornersTransformation)) {
            return false;
        }
        RoundedCornersTransformation other = (RoundedCornersTransformation) o;
        // Equality uses all three fields, matching hashCode and the disk cache key.
        return other.mRadius == mRadius && other.mMargin == mMargin && other.mCornerType == mCornerType;
    }

    @Override
    public int hashCode() {
        // The weights spread radius, margin and type into different digits, so common small values
        // seldom collide.
        return ID.hashCode() + mRadius * 10000 + mMargin * 100 + mCornerType.ordinal();
    }

    @Override
    public void updateDiskCacheKey(@NonNull MessageDigest messageDigest) {
        // The key text holds all three settings, so a change in any of them gives a separate disk
        // cache entry.
        messageDigest.update((ID + "(radius=" + mRadius + ", margin=" + mMargin + ", cornerType=" + mCornerType + ")").getBytes(Charset.forName("UTF-8")));
    }
}
