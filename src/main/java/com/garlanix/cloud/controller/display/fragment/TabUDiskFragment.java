/*
 * Hosts four pages of disk content (files, pictures, videos, music) in a NoScrollViewPager linked
 * to a TabLayout. An inner FragmentPagerAdapter on the child fragment manager creates the pages
 * lazily and caches them by position. Back press, select all and refresh are forwarded through
 * that cache to BaseDataFragment children. A requested start page is remembered in a field, so
 * setCurrentItem works both before and after the view is built. The hidden flag survives
 * recreation through onSaveInstanceState and onCreate.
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

public class TabUDiskFragment extends BaseFragment {
    private static final String ARGUMENT = "arg";
    private static final String STATE_SAVE_IS_HIDDEN = "STATE_SAVE_IS_HIDDEN";
    private FragmentPagerAdapter mLocalAdapter;
    private NoScrollViewPager mViewPager;
    private TabLayout mTabLayout;
    /**
     * Holds the page to show; initView reads it, so a page chosen before the view exists is still
     * honoured.
     */
    private int position=0;

    @Nullable
    private BaseDataFragment getCurrentBaseDataFragment() {
        if (mLocalAdapter != null) {
            // getItem returns the cached page or, for a position never instantiated, builds and
            // caches a fresh one.
            Fragment fragment = mLocalAdapter.getItem(mViewPager.getCurrentItem());
            if (fragment != null && fragment instanceof BaseDataFragment) {
                return ((BaseDataFragment)fragment);
            }
        }
        return null;
    }

    /**
     * 获取子Fragment的 FragmentPagerAdapter 对象
     */
    private FragmentPagerAdapter getFragmentPagerAdapter() {
        // Lazily created, so the pager and the later refresh and selection calls share the same
        // adapter and its map.
        if (mLocalAdapter == null) {
            mLocalAdapter = new LocalAdapter(getChildFragmentManager());
        }
        return mLocalAdapter;
    }

    public static TabUDiskFragment newInstance(String param1) {
        TabUDiskFragment fragment = new TabUDiskFragment();
        Bundle args = new Bundle();
        // The value goes under ARGUMENT, the key "arg".
        args.putString(ARGUMENT, param1);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected int getContentLayout() {
        return R.layout.fragment_tab_udisk;
    }

    @Override
    protected void bindView() {

    }

    @Override
    protected void initView() {
        FragmentPagerAdapter adpater = getFragmentPagerAdapter();
        mViewPager = (NoScrollViewPager) mRootView.findViewById(R.id.viewPager_tab_udisk);
        mViewPager.setAdapter(adpater);
        mViewPager.setEnableScroll(true);
        // A limit of 5 with four pages retains all pages once created, so none is dropped from the
        // child manager while the tab is shown.
        mViewPager.setOffscreenPageLimit(5);
        mTabLayout = (TabLayout) mRootView.findViewById(R.id.tabLayout_tab_udisk);
        mTabLayout.setupWithViewPager(mViewPager);
        // Applies the stored position, which is 0 unless setCurrentItem ran earlier.
        mViewPager.setCurrentItem(position);
    }

    public void setCurrentItem(int position){
        this.position = position;
        // Before initView the pager is null, so only the field changes and initView applies it
        // later.
        if(mViewPager !=null){
            mViewPager.setCurrentItem(position);
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // After recreation the saved hidden state is committed again through the fragment manager
        // that holds this fragment.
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
    public boolean onBackPressed() {
        // The current child may consume the back press; otherwise the base class decides.
        final BaseDataFragment baseDataFragment = getCurrentBaseDataFragment();
        if (baseDataFragment != null) {
            return baseDataFragment.onBackPressed();
        }
        return super.onBackPressed();
    }

    @Override
    public void onDeviceStateChanged(DeviceManger deviceManger, DeviceState deviceState) {
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        outState.putBoolean(STATE_SAVE_IS_HIDDEN, isHidden());
    }

    @Override
    public void setChildFragmentEditMode(boolean editMode) {
        // This reads mViewPager and mTabLayout, which initView sets, so it must not run before the
        // view is built. Edit mode stops swiping and hides the tabs.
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
        // Only the currently shown page is selected or cleared.
        final BaseDataFragment baseDataFragment = getCurrentBaseDataFragment();
        if (baseDataFragment != null) {
            baseDataFragment.setAllSelect(selected);
        }
    }

    @Override
    public void onRefreshData() {
        // Iterates only pages already put in the map, so unbuilt pages receive no refresh.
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

    public class LocalAdapter extends FragmentPagerAdapter {

        /**
         * There are four title resources, so getCount is 4 and positions 0..3 must each have a
         * case in getItem.
         */
        private int[] tabTitles = new int[]{
                R.string.u_disk_file,R.string.my_pic, R.string.my_video,R.string.my_music
        };
        private Map<Integer, Fragment> fragments = new HashMap<>();

        public LocalAdapter(FragmentManager fm) {
            super(fm);
        }

        public Collection<Fragment> getFragmentList() {
            return fragments.values();
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // Records whatever instance the base adapter attaches, including one restored from the
            // child fragment manager, so later lookups reach the live page.
            Fragment fragment = (Fragment) super.instantiateItem(container, position);
            fragments.put(position, fragment);
            return fragment;
        }

        @Override
        public Fragment getItem(int position) {
            Fragment fragment = fragments.get(position);
            if (fragment == null) {
                switch (position){
                    case 0:
                        fragment=UDiskFileFragment.newInstance("UDiskFileFragment");
                        break;
                    case 1:
                        fragment= UDiskPhotoFragment.newInstance("UDiskPhotoFragment");
                        break;
                    case 2:
                        fragment= UDiskVideoFragment.newInstance("UDiskVideoFragment");
                        break;
                    case 3:
                        fragment= UDiskMusicFragment.newInstance("UDiskMusicFragment");
                        break;
                }
                // Only a position outside 0..3 leaves the fragment null, and it raises an
                // exception naming that position.
                if (fragment == null) {
                    throw new RuntimeException("postion - " + position + " fragment is null");
                }
                // This overwrites the arguments from newInstance with the activity's intent
                // extras, or null when there is no intent.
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
            return getString(tabTitles[position]);
        }
    }
}
