/*
 * Draws one dot per page of the attached ViewPager in a centred row and fills the dot of the
 * current page. setViewPager takes the pager's current page and hooks its page-selected events to
 * setCurrentItem, which stores the index and redraws. The page count is read from the adapter at
 * every draw, so a changed count shows on the next redraw.
 */
package com.obnono.frankross.ui.customviews;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;

import com.obnono.frankross.R;

/**
 * One dot per page of a ViewPager, centred, with the current page's dot filled. It follows the
 * pager's page changes; setCurrentItem moves the filled dot directly.
 */
public class CirclePageIndicator extends View {
    private final Paint selectedPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    private final Paint unselectedPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    private ViewPager viewPager;

    private int currentItem;

    public CirclePageIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
        selectedPaint.setColor(ContextCompat.getColor(context, R.color.colorPrimary));
        unselectedPaint.setColor(ContextCompat.getColor(context, R.color.border_background_color));
    }

    public void setViewPager(ViewPager viewPager) {
        this.viewPager = viewPager;
        currentItem = viewPager.getCurrentItem();
        viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                setCurrentItem(position);
            }
        });
        invalidate();
    }

    public void setCurrentItem(int currentItem) {
        this.currentItem = currentItem;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Nothing draws before setViewPager or while the pager has no adapter.
        if (viewPager == null || viewPager.getAdapter() == null) {
            return;
        }
        final int count = viewPager.getAdapter().getCount();
        // The dot diameter fills the height inside the vertical padding.
        final float radius = (getHeight() - getPaddingTop() - getPaddingBottom()) / 2f;
        if (count == 0 || radius <= 0) {
            return;
        }
        // Centres are four radii apart, leaving a two-radius gap; e.g. height 20 without padding,
        // width 200 and 3 pages give radius 10, gap 40, and centres at (200 - 80) / 2 = 60, 100
        // and 140.
        final float gap = radius * 4;
        final float centreY = getPaddingTop() + radius;
        float centreX = (getWidth() - (count - 1) * gap) / 2f;
        for (int i = 0; i < count; i++) {
            // A currentItem outside 0 to count - 1 leaves every dot unfilled.
            canvas.drawCircle(centreX, centreY, radius, i == currentItem ? selectedPaint : unselectedPaint);
            centreX += gap;
        }
    }
}
