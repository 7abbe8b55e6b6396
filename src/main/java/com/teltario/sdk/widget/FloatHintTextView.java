/*
 * Draws a white speech-bubble background behind the text: a rounded rectangle plus a filled
 * triangular point on the left, right or top edge, chosen by updateTrianglePath. The size comes
 * from onSizeChanged, and init converts the point's dimensions from dp once. Each onDraw paints
 * the bubble first, so the text from super.onDraw lands on top. Padding is reset during each draw
 * so the text stays clear of the point.
 */
package com.teltario.sdk.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;
import android.graphics.RectF;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.widget.TextView;

import com.teltario.sdk.common.utils.DisplayUtils;

public class FloatHintTextView extends TextView {

    private Paint mPointedBackgroundPaint;

    private int mWidth;
    private int mHeight;

    public enum TrianglePath {
        LEFT,
        RIGHT,
        TOP
    }

    // 三角尖角形状的方向
    private TrianglePath mTriangleDirection = TrianglePath.RIGHT;

    // 三角尖角高度
    private int mTriangleHeight;

    // 三角尖角宽度
    private int mTriangleWidth;
    /**
     * Gap between the text and the bubble's edges, added to the point's depth on the pointed side.
     */
    private int mTrianglePadding;

    public FloatHintTextView(Context context) {
        super(context);
        init();
    }

    public FloatHintTextView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public FloatHintTextView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        mPointedBackgroundPaint = new Paint();
        mPointedBackgroundPaint.setAntiAlias(true);
        mPointedBackgroundPaint.setColor(Color.WHITE);

        mTriangleHeight = DisplayUtils.dip2px(getContext(), 6.5f);
        mTriangleWidth = DisplayUtils.dip2px(getContext(), 7f);
        mTrianglePadding = DisplayUtils.dip2px(getContext(), 8f);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        drawBackground(canvas);

        super.onDraw(canvas);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);

        mWidth = w;
        mHeight = h;
    }

    public void updateTrianglePath(TrianglePath trianglePath) {
        this.mTriangleDirection = trianglePath;

        // A redraw is needed because the shape and padding are only computed inside onDraw.
        invalidate();
    }

    private void drawBackground(Canvas canvas) {
        RectF rect;
        Point corner1;
        Point corner2;
        Point corner3;

        // These hold the full size, not half; the code halves them where a midpoint is needed.
        int mWidthCenter = mWidth;
        int mHeightCenter = mHeight;

        if (mTriangleDirection == TrianglePath.LEFT) {
            rect = new RectF(mTriangleHeight, 0, mWidth, mHeight);

            // With mHeight 40 and mTriangleWidth 14, integer division gives corners
            // (mTriangleHeight, 27), (0, 20) and (mTriangleHeight, 13): a point centred on the
            // left edge whose base lies on the rectangle's left side.
            corner1 = new Point(mTriangleHeight, mHeightCenter / 2 + mTriangleWidth / 2);
            corner2 = new Point(0, mHeightCenter / 2);
            corner3 = new Point(mTriangleHeight, mHeightCenter / 2 - mTriangleWidth / 2);
            setPadding(mTriangleHeight + mTrianglePadding, 0, mTrianglePadding, 0);
        } else if (mTriangleDirection == TrianglePath.RIGHT) {
            rect = new RectF(0, 0, mWidth - mTriangleHeight, mHeight);

            corner1 = new Point(mWidthCenter - mTriangleHeight, mHeightCenter / 2 + mTriangleWidth / 2);
            corner2 = new Point(mWidthCenter, mHeightCenter / 2);
            corner3 = new Point(mWidthCenter - mTriangleHeight, mHeightCenter / 2 - mTriangleWidth / 2);
            setPadding(mTrianglePadding, 0, mTriangleHeight + mTrianglePadding, 0);
        } else {
            // TOP reaches this branch, and so does a null direction. The point sits centred on the
            // top edge, and both vertical paddings are trimmed by 2dp.
            rect = new RectF(0, mTriangleHeight, mWidth, mHeight);

            corner1 = new Point(mWidthCenter / 2 + mTriangleWidth / 2, mTriangleHeight);
            corner2 = new Point(mWidthCenter / 2, 0);
            corner3 = new Point(mWidthCenter / 2 - mTriangleWidth / 2, mTriangleHeight);
            setPadding(0, mTriangleHeight + mTrianglePadding - DisplayUtils.dip2px(getContext(), 2f), 0, mTrianglePadding - DisplayUtils.dip2px(getContext(), 2f));
        }

        // 画矩形背景
        canvas.drawRoundRect(rect, 10, 10, mPointedBackgroundPaint);

        // 画尖角
        Path path = new Path();
        // The path is left open; the Paint's default fill style closes it when filling.
        path.moveTo(corner1.x, corner1.y);
        path.lineTo(corner2.x, corner2.y);
        path.lineTo(corner3.x, corner3.y);

        canvas.drawPath(path, mPointedBackgroundPaint);
    }
}
