package com.calvevan.lslx.widget;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;

/**
 * Wrap-around pager adapter. It offers getRealCount() + 2 pages and shows the real item
 * position % getRealCount() on page position, so the first page repeats the page at
 * getCount() - 2 and the last repeats page 1. A page listener that jumps without animation from
 * page 0 to getCount() - 2 and from getCount() - 1 to page 1 once the pager is idle (as the banner
 * listeners do) therefore loops with no visible swap.
 */
public abstract class CircularPagerAdapter extends PagerAdapter {

    protected Context mContext;

    /**
     * 真实页数
     */
    public abstract int getRealCount();

    /**
     * Creates the page for the real position and adds it to the container when it should show,
     * as PagerAdapter.instantiateItem does.
     */
    public abstract Object instantiateRealItem(ViewGroup container, int position);

    /**
     * Two pages more than the real count; none when there is nothing to show.
     */
    @Override
    public int getCount() {
        int realCount = getRealCount();
        return realCount == 0 ? 0 : realCount + 2;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        return instantiateRealItem(container, position % getRealCount());
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    /**
     * Sets the adapter and shows the first real item on page getRealCount(), so the user can page
     * both ways from the start.
     */
    public static void attach(ViewPager pager, CircularPagerAdapter adapter) {
        pager.setAdapter(adapter);
        pager.setCurrentItem(adapter.getRealCount(), false);
    }
}
