/*
 * Hosts three pages of phone content (photos, videos, downloads) in a NoScrollViewPager linked to
 * a TabLayout. An inner FragmentPagerAdapter on the child fragment manager builds the pages lazily
 * and keeps a position-to-fragment map, filled by both getItem and instantiateItem. The tab-level
 * calls for back press, select all and refresh read that map to reach child pages that are
 * BaseDataFragment instances. initView must run before edit mode is toggled, since only it assigns
 * the pager and the tab layout. The hidden flag is saved with the instance state and applied again
 * in onCreate.
 */
package com.garlanix.cloud.controller.display.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.view.ViewGroup;

import com.garlanix.cloud.R;
import com.garlanix.cloud.controller.common.BaseDataFragment;
import com.garlanix.cloud.controller.common.BaseFragment;
import com.garlanix.cloud.disk.DeviceManger;
import com.garlanix.cloud.disk.DeviceState;
import com.garlanix.cloud.widget.ui.NoScrollViewPager;

import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

public class TabPhoneDiskFragment extends BaseFragment {
    private static final String ARGUMENT = "arg";
    private static final String STATE_SAVE_IS_HIDDEN = "STATE_SAVE_IS_HIDDEN";
    private FragmentPagerAdapter mLocalAdapter;
    private NoScrollViewPager mViewPager;
    private TabLayout mTabLayout;

    public TabPhoneDiskFragment() { }

    @Nullable
    private BaseDataFragment getCurrentBaseDataFragment() {
        if (mLocalAdapter != null) {
            Fragment fragment = mLocalAdapter.getItem(mViewPager.getCurrentItem());
            if (fragment != null && fragment instanceof BaseDataFragment) {
                return ((BaseDataFragment)fragment);
            }
        }
        return null;
    }

    @Override
    public boolean onBackPressed() {
        // The visible child gets the back press first and its return value is passed straight up;
        // the base class handles it only when there is no such child.
        final BaseDataFragment baseDataFragment = getCurrentBaseDataFragment();
        if (baseDataFragment != null) {
            return baseDataFragment.onBackPressed();
        }
        return super.onBackPressed();
    }

    public static TabPhoneDiskFragment newInstance(String param1) {
        Bundle args = new Bundle();
        args.putString("type", param1);
        TabPhoneDiskFragment fragment = new TabPhoneDiskFragment();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * 获取子Fragment的 FragmentPagerAdapter 对象
     */
    protected FragmentPagerAdapter getFragmentPagerAdapter() {
        // Created once and then reused, so the pager and the refresh and selection calls all share
        // one adapter and one fragment map.
        if (mLocalAdapter == null) {
            mLocalAdapter = new LocalAdapter(getChildFragmentManager());
        }
        return mLocalAdapter;
    }

    @Override
    protected int getContentLayout() {
        return R.layout.fragment_tab_phone;
    }

    @Override
    protected void bindView() {

    }

    @Override
    protected void initView() {
        FragmentPagerAdapter adpater = getFragmentPagerAdapter();
        mViewPager = (NoScrollViewPager) mRootView.findViewById(R.id.viewPager_tab_phone);
        mTabLayout = (TabLayout) mRootView.findViewById(R.id.tabLayout_tab_phone);
        mViewPager.setAdapter(adpater);
        mViewPager.setEnableScroll(true);
        // A limit of 4 with only three pages keeps every page alive once it has been created, so
        // the map keeps holding all built pages for refresh and selection.
        mViewPager.setOffscreenPageLimit(4);
        // The tab labels come from the adapter's getPageTitle.
        mTabLayout.setupWithViewPager(mViewPager);
        mViewPager.setCurrentItem(0);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // On recreation the saved hidden flag is applied again with a transaction on the
        // manager that holds this fragment.
        if (savedInstanceState != null) {
            boolean isSupportHidden = savedInstanceState.getBoolean(STATE_SAVE_IS_HIDDEN);
            FragmentTransaction ft = getFragmentManager().beginTransaction();
            if (isSupportHidden) {
                ft.hide(this);
            } else {
                ft.show(this);
            }
            ft.commit();
        }
    }

    @Override
    public void onPause() {
        super.onPause();

    }

    @Override
    public void onStop() {
        super.onStop();

    }

    @Override
    public void onDeviceStateChanged(DeviceManger deviceManger, DeviceState deviceState) {
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // The isHidden() value recorded here is what onCreate reads back after recreation.
        outState.putBoolean(STATE_SAVE_IS_HIDDEN, isHidden());
    }

    @Override
    public void setChildFragmentEditMode(boolean editMode) {
        // Edit mode locks swiping and hides the tabs, so the page cannot change while it lasts.
        // Both fields are set only in initView, so the view must be built first.
        mViewPager.setEnableScroll(!editMode);
        if (editMode) {
            mTabLayout.setVisibility(View.GONE);
        } else {
            mTabLayout.setVisibility(View.VISIBLE);
        }
    }

    /**
     * 全选/全不选
     *
     * @param selected true：全选；
     */
    @Override
    public void setChildFragmentAllSelect(boolean selected) {
        // Only the page currently shown is affected; the other pages keep their own selection.
        final BaseDataFragment baseDataFragment = getCurrentBaseDataFragment();
        if (baseDataFragment != null) {
            baseDataFragment.setAllSelect(selected);
        }
    }

    @Override
    public void onRefreshData() {
        // Pages not yet built are absent from the map, so only the instantiated BaseDataFragment
        // children refresh.
        if (mLocalAdapter != null) {
            Collection<Fragment> list = ((LocalAdapter) mLocalAdapter).getFragmentList();
            if (!list.isEmpty()) {
                for (Fragment v : list) {
                    if (v != null && v instanceof BaseDataFragment) {
                        ((BaseDataFragment) v).onDataRefresh();
                    }
                }
            }
        }
    }

    /* inner class */

    private class LocalAdapter extends FragmentPagerAdapter {

        /**
         * These are string resources for the tab titles. The array length also fixes getCount at
         * 3, which must match the cases handled in getItem.
         */
        private int[] tabTitles = new int[]{
                R.string.photo, R.string.video, R.string.my_download
        };
        /**
         * Maps page position to fragment and serves as the cache for getItem.
         */
        private Map<Integer, Fragment> fragments = new HashMap<>();

        public LocalAdapter(FragmentManager fm) {
            super(fm);
        }

        public Collection<Fragment> getFragmentList() {
            return fragments.values();
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // super.instantiateItem reuses a fragment already held by the child manager under this
            // page's tag, for example after recreation, and calls getItem only when none exists.
            // Storing its result keeps the map pointing at the attached instance.
            Fragment fragment = (Fragment) super.instantiateItem(container, position);
            fragments.put(position, fragment);
            return fragment;
        }

        @Override
        public Fragment getItem(int position) {
            Fragment fragment = fragments.get(position);
            if (fragment == null) {
                switch (position) {
                case 0:
                    fragment = PhonePhotoFragment.newInstance("PhonePhotoFragment");
                    break;
                case 1:
                    fragment = PhoneVideoFragment.newInstance("PhoneVideoFragment");
                    break;
                case 2:
                    fragment = PhoneDownloadFragment.newInstance("PhoneDownloadFragment");
                    break;
                }
                // Any position outside 0..2 reaches this point and fails at once with the position
                // in the message.
                if (fragment == null) {
                    throw new RuntimeException("postion - " + position + " fragment is null");
                }
                // The arguments set by newInstance are replaced by the activity's intent extras,
                // or by null when the activity has no intent.
                fragment.setArguments(getActivity().getIntent() != null ? getActivity().getIntent().getExtras() : null);
                fragments.put(position, fragment);
            }
            return fragment;
        }

        @Override
        public int getCount() {
            return tabTitles.length;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            // Indexes the title array directly, so the position must be below getCount.
            return getString(tabTitles[position]);
        }
    }
}
