/*
 * A text span that draws its characters on a rounded, coloured box with its own text size and
 * colour, padded left and right; getSize reserves the box width in the line, and draw paints the
 * box, then the text.
 */
package com.teltario.sdk.widget;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.text.style.ReplacementSpan;

import com.teltario.sdk.common.Config;
import com.teltario.sdk.common.utils.DisplayUtils;

public class RoundedBackgroundSpan extends ReplacementSpan {
    private final int mBackgroundColor;
    private final int mPaddingLeftAndRight;
    private final int mRoundRadius;
    private final int mTextSize;
    private final int mTextColor;

    public RoundedBackgroundSpan(
            int backgroundColor,
            int textColor,
            int paddingLeftAndRight,
            int roundRadius,
            int textSize) {
        mBackgroundColor = backgroundColor;
        mTextColor = textColor;

        mPaddingLeftAndRight = paddingLeftAndRight;
        mRoundRadius = roundRadius;
        mTextSize = textSize;
    }

    @Override
    public int getSize(Paint paint, CharSequence text, int start, int end,
                       Paint.FontMetricsInt fm) {
        paint.setTextSize(mTextSize);
        // Sets the text size on the shared paint before measuring: 40px of text with padding 6
        // reserves 52px. fm is left alone, so the line height does not change.
        return (int) paint.measureText(text, start, end) + mPaddingLeftAndRight * 2;
    }

    @Override
    public void draw(Canvas canvas, CharSequence text, int start, int end,
                     float x, int top, int y, int bottom, Paint paint) {
        paint.setTextSize(mTextSize);

        float textLength = paint.measureText(text.subSequence(start, end).toString());
        float length = textLength + mPaddingLeftAndRight * 2;
        // The box runs from the line's top down to the baseline plus the horizontal padding value.
        RectF rect = new RectF(x, top, x + length, y + mPaddingLeftAndRight);

        paint.setColor(mBackgroundColor);
        canvas.drawRoundRect(rect, mRoundRadius, mRoundRadius, paint);

        paint.setColor(mTextColor);
        // The text starts after the left padding and is lifted 0.5dp above the baseline;
        // Config.applicationContext must be set before this runs.
        canvas.drawText(text, start, end,
                x + mPaddingLeftAndRight,
                y - DisplayUtils.dp2px(Config.applicationContext, 0.5f),
                paint);
    }
}
