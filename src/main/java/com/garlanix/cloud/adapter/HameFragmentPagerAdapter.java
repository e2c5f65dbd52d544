/*
 * Shows a caller-supplied list of fragments as pager pages, page i being the fragment at index i.
 */
package com.garlanix.cloud.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import java.util.ArrayList;

/**
 * Pages of the given fragments, in their order.
 */
public class HameFragmentPagerAdapter extends FragmentPagerAdapter {

    /**
     * Kept exactly as passed in, so later changes to the caller's list show up in getCount and
     * getItem.
     */
    private final ArrayList<Fragment> fragments;

    public HameFragmentPagerAdapter(FragmentManager manager, ArrayList<Fragment> fragments) {
        super(manager);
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
