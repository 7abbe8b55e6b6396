/*
 * Draws a drawable indicator under a row of tabs and slides it as a ViewPager scrolls.
 * setupWithTabLayout must be called before any page event, because the tab layout is read without
 * a null check; setupWithViewPager registers this view for scroll and selection callbacks. Each
 * scroll computes new bounds in generatePath, narrowed to the tab's title width, and onDraw paints
 * the drawable there. Each selection checks the title of the matching tab and unchecks the rest.
 */
package com.teltario.sdk.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;
import android.widget.CheckedTextView;
import android.widget.LinearLayout;

import com.teltario.sdk.common.utils.ResUtils;

public class TabIndicatorView extends View implements ViewPager.OnPageChangeListener {

    private LinearLayout mTabLayout;

    private int mIndicatorHeight;

    /**
     * Bounds of the indicator in this view's coordinates, written by generatePath and read by
     * onDraw.
     */
    int indicatorLeft;
    int indicatorTop;
    int indicatorRight;
    int indicatorBottom;

    public TabIndicatorView(Context context) {
        this(context, null);
    }

    public TabIndicatorView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public TabIndicatorView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        // 这一个属性是指示器高度
        mIndicatorHeight = MeasureSpec.getSize(heightMeasureSpec);
    }

    /**
     * 跟TabLayout关联起来
     */
    public void setupWithTabLayout(LinearLayout tableLayout) {
        mTabLayout = tableLayout;
    }

    /**
     * 跟ViewPager关联起来
     */
    public void setupWithViewPager(ViewPager viewPager) {
        viewPager.addOnPageChangeListener(this);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // 绘制指示器背景
        int indicatorBg = ResUtils.getDrawable(getContext(), "teltario_tab_indicator_background");
        // The drawable is resolved from the named resource on every draw and stretched to the
        // bounds last set by generatePath; before any scroll, all four bounds are 0.
        Drawable drawable = getResources().getDrawable(indicatorBg);
        drawable.setBounds(indicatorLeft, indicatorTop, indicatorRight, indicatorBottom);
        drawable.draw(canvas);
    }

    // positionOffset 向下一页滑动的比例
    public void generatePath(int position, float positionOffset) {
        RectF indicatorRect = new RectF();
        View currentTab = getTabViewByPosition(position);
        if (currentTab != null) {
            int left = 0;
            int right = 0;
            int top;
            int indicatorMarginSpace = getIndicatorExcludeSpace(position);
            // While scrolling toward a next tab, the edges are blended by the offset: current left
            // 0, next left 100 and offset 0.25 give 0*0.75+100*0.25 = 25, truncated to int by the
            // compound assignment.
            if (positionOffset > 0f && position < mTabLayout.getChildCount() - 1) {
                View nextTab = getTabViewByPosition(position + 1);
                if (nextTab != null) {
                    left += nextTab.getLeft() * positionOffset + currentTab.getLeft() * (1.0f - positionOffset);
                    right += nextTab.getRight() * positionOffset + currentTab.getRight() * (1.0f - positionOffset);
                }

                // The title margin of the current tab is applied to both blended edges, narrowing
                // the indicator on each side.
                left += indicatorMarginSpace;
                right -= indicatorMarginSpace;

                top = currentTab.getTop();
                int bottom = currentTab.getBottom();

                top += getPaddingTop();
                bottom -= getPaddingBottom();
                indicatorRect.set(left, top, right, bottom);
            } else {
                left = currentTab.getLeft() + indicatorMarginSpace;
                right = currentTab.getRight() - indicatorMarginSpace;

                top = currentTab.getTop();
                int bottom = currentTab.getBottom();

                top += getPaddingTop();
                bottom -= getPaddingBottom();
                indicatorRect.set(left, top, right, bottom);

                // An empty rectangle, such as when the tabs are not yet laid out, returns early
                // and keeps the previous bounds.
                if(indicatorRect.isEmpty()) {
                    return;
                }
            }

            indicatorRight = right;
            indicatorLeft = left;
            indicatorTop = top;
            // The bottom comes from the measured indicator height, not from the tab's bottom
            // computed above.
            indicatorBottom = mIndicatorHeight + top;

            invalidate();
        }
    }

    private View getTabViewByPosition(int position) {
        return mTabLayout.getChildAt(position);
    }

    private int getIndicatorExcludeSpace(int position) {
        int space = 0;

        View currentTab = mTabLayout.getChildAt(position);
        if (currentTab != null) {
            View viewById = currentTab.findViewById(ResUtils.getId(currentTab.getContext(), "teltario_tab_title"));
            if (viewById != null) {
                int currentTabWidth = currentTab.getWidth();
                int descTextViewWidth = viewById.getWidth();
                if (currentTabWidth > 0 && descTextViewWidth > 0) {
                    // Half the width the tab has beyond its title: a 120px tab and a 60px title
                    // give 30 on each side. It stays 0 when either width is not yet known or there
                    // is no title view.
                    space = (currentTabWidth - descTextViewWidth) / 2;
                }
            }
        }

        return space;
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        generatePath(position, positionOffset);
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    @Override
    public void onPageSelected(int position) {
        // Only a title that is a CheckedTextView is updated; other titles are left as they are.
        for (int i = 0; i < mTabLayout.getChildCount(); i++) {
            View childAt = mTabLayout.getChildAt(i);
            View tv = childAt.findViewById(ResUtils.getId(childAt.getContext(), "teltario_tab_title"));
            if (tv instanceof CheckedTextView) {
                ((CheckedTextView)tv).setChecked(position == i);
            }
        }
    }
}
