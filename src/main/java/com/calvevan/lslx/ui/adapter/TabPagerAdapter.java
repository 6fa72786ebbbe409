/*
 * Backs a tabbed ViewPager with parallel arrays of fragments and titles, where index i of each
 * array gives page i and its tab label.
 */
package com.calvevan.lslx.ui.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

public class TabPagerAdapter extends FragmentPagerAdapter {

    private String[] titles;

    private Fragment[] fragments;

    public TabPagerAdapter(FragmentManager fm, String[] titles, Fragment[] fragments) {
        super(fm);
        // Both arrays are required up front; a null one throws RuntimeException.
        if (null == titles || null == fragments) {
            throw new RuntimeException("TabPagerAdapter init: "
                    + "Neither titles nor fragments could be null!");
        }
        this.titles = titles;
        this.fragments = fragments;
    }

    @Override
    public Fragment getItem(int position) {
        return fragments[position];
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return titles[position];
    }

    @Override
    public int getCount() {
        // Extra entries in the longer array are ignored, e.g. three fragments with two titles give
        // two pages.
        return Math.min(fragments.length, titles.length);
    }

    /**
     * Only swaps the array; the pager sees the change after notifyDataSetChanged is called.
     */
    public void setTitles(String[] titles) {
        this.titles = titles;
    }

    public void setFragments(Fragment[] fragments) {
        this.fragments = fragments;
    }
}
