/*
 * Draws its dots from the pager it is given: setViewPager makes the indicator the pager's listener
 * and records the current page, and onPageSelected updates that page and redraws. Measuring and
 * drawing both ask the adapter for the page count each time. Other page listeners must be
 * registered through this view, since the pager's single listener slot is taken by the indicator.
 */
package com.calvevan.lslx.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;

/**
 * 圆点页码指示器. One dot per page, the current one filled white, the others half transparent.
 * With a CircularPagerAdapter it shows one dot per real item and marks position % real count.
 * The indicator becomes the pager's page listener and passes every call on to the listener given
 * to setOnPageChangeListener.
 */
public class CirclePageIndicator extends View implements ViewPager.OnPageChangeListener {

    private static final int COLOR_SELECTED = 0xFFFFFFFF;
    private static final int COLOR_NORMAL = 0x80FFFFFF;

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float radius;
    private final float gap;

    private ViewPager viewPager;
    private ViewPager.OnPageChangeListener listener;
    private int currentPage;

    public CirclePageIndicator(Context context) {
        this(context, null);
    }

    public CirclePageIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
        float density = getResources().getDisplayMetrics().density;
        // Sizes are 3 and 6 density-independent pixels; at density 2 the radius is 6 px and the
        // gap 12 px.
        radius = 3 * density;
        gap = 6 * density;
    }

    public void setViewPager(ViewPager pager) {
        this.viewPager = pager;
        pager.setOnPageChangeListener(this);
        currentPage = pager.getCurrentItem();
        // The width depends on the page count, so a new pager needs a fresh measure as well as a
        // redraw.
        requestLayout();
        invalidate();
    }

    public void setOnPageChangeListener(ViewPager.OnPageChangeListener listener) {
        this.listener = listener;
    }

    /**
     * Real page count: the adapter's real count for a circular adapter, else its count.
     */
    private int getPageCount() {
        if (viewPager == null || viewPager.getAdapter() == null) {
            return 0;
        }
        PagerAdapter adapter = viewPager.getAdapter();
        if (adapter instanceof CircularPagerAdapter) {
            return ((CircularPagerAdapter) adapter).getRealCount();
        }
        return adapter.getCount();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int count = getPageCount();
        // Dot diameters plus the gaps between them, plus 1 for the truncating cast; e.g. 3 pages
        // at density 2 give 36 + 24 + 1 = 61 px before padding. With no pages the gap term stays 0
        // rather than going negative.
        int width = (int) (getPaddingLeft() + getPaddingRight() + count * 2 * radius
                + Math.max(0, count - 1) * gap + 1);
        int height = (int) (getPaddingTop() + getPaddingBottom() + 2 * radius + 1);
        setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int count = getPageCount();
        if (count == 0) {
            return;
        }
        float dotsWidth = count * 2 * radius + (count - 1) * gap;
        // The dots are centred in the space inside the padding.
        float left = getPaddingLeft() + (getWidth() - getPaddingLeft() - getPaddingRight() - dotsWidth) / 2;
        float cy = getPaddingTop() + (getHeight() - getPaddingTop() - getPaddingBottom()) / 2f;
        // Maps wrap-around positions to a real dot; with 3 real items, page 4 selects dot 1 and
        // page 3 selects dot 0.
        int selected = currentPage % count;
        for (int i = 0; i < count; i++) {
            paint.setColor(i == selected ? COLOR_SELECTED : COLOR_NORMAL);
            // Dot i is centred one radius past left plus i steps of diameter and gap; at density
            // 2, dot 2 sits at left + 6 + 36.
            canvas.drawCircle(left + radius + i * (2 * radius + gap), cy, radius, paint);
        }
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        if (listener != null) {
            listener.onPageScrolled(position, positionOffset, positionOffsetPixels);
        }
    }

    @Override
    public void onPageSelected(int position) {
        // The raw pager position is kept; the modulo is applied only when drawing.
        currentPage = position;
        invalidate();
        if (listener != null) {
            listener.onPageSelected(position);
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {
        if (listener != null) {
            listener.onPageScrollStateChanged(state);
        }
    }
}
