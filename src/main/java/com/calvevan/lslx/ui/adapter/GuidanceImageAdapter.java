/*
 * Pages a fixed list of prepared views through a ViewPager, adding the view for each position on
 * demand and removing it again afterwards; a null list gives no pages.
 */
package com.calvevan.lslx.ui.adapter;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;

/**
 * 功能介绍:引导页面板适配器
 */
public class GuidanceImageAdapter extends PagerAdapter {

    private List<View> views;

    public GuidanceImageAdapter(List<View> views) {
        this.views = views;
    }

    @Override
    public int getCount() {
        return views != null ? views.size() : 0;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup viewGroup, int position) {
        viewGroup.addView(views.get(position));
        return views.get(position);
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // Removes by position from the list, which is the same view that instantiateItem returned
        // for it.
        container.removeView(views.get(position));
    }
}
