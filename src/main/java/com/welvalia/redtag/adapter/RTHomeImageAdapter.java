/*
 * Serves a fixed list of fragments to a ViewPager: getItem returns the list entry at the page
 * position, and getCount returns the list size.
 */
package com.welvalia.redtag.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import java.util.List;

/**
 * Pager of ready-made fragments, one page per fragment in list order: the home banners and the
 * image list's pages.
 */
public class RTHomeImageAdapter extends FragmentPagerAdapter {

    /**
     * Holds the caller's list itself, not a copy, and never tells the pager when that list
     * changes.
     */
    private List<Fragment> fragments;

    public RTHomeImageAdapter(FragmentManager fragmentManager, List<Fragment> fragments) {
        super(fragmentManager);
        this.fragments = fragments;
    }

    @Override
    public Fragment getItem(int position) {
        return fragments.get(position);
    }

    @Override
    public int getCount() {
        return fragments.size();
    }
}
