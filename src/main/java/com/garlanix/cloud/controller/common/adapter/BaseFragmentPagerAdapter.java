/*
 * Adapts a fixed list of fragments and their titles to a ViewPager. Holder collects the fragments
 * in order, and build hands that same list and the titles to the private constructor.
 */
package com.garlanix.cloud.controller.common.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * 页面适配器: the pages are the fragments added to its Holder, in order, with their titles.
 */
public class BaseFragmentPagerAdapter extends FragmentPagerAdapter {

    private final List<Fragment> mFragments;
    private final String[] mTitles;

    private BaseFragmentPagerAdapter(FragmentManager fm, List<Fragment> fragments, String[] titles) {
        super(fm);
        mFragments = fragments;
        mTitles = titles;
    }

    @Override
    public Fragment getItem(int position) {
        return mFragments.get(position);
    }

    @Override
    public int getCount() {
        return mFragments.size();
    }

    @Override
    public CharSequence getPageTitle(int position) {
        // With no title for a position, e.g. two titles for three pages, the third page gets null.
        return mTitles != null && position < mTitles.length ? mTitles[position] : null;
    }

    public List<Fragment> getmFragments() {
        // The live list; changes here change the pages.
        return mFragments;
    }

    public static class Holder {
        private final FragmentManager fm;
        private final List<Fragment> fragments = new ArrayList<>();

        public Holder(FragmentManager fm) {
            this.fm = fm;
        }

        public Holder add(Fragment fragment) {
            fragments.add(fragment);
            return this;
        }

        public BaseFragmentPagerAdapter build(String... titles) {
            // The adapter keeps this Holder's list itself, so add calls after build still change
            // its pages. Calling build with no titles gives an empty array, so every title is
            // null.
            return new BaseFragmentPagerAdapter(fm, fragments, titles);
        }
    }
}
