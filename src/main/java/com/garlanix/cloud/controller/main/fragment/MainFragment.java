/*
 * Hosts a pager of seven child pages (camera, data, sync, photo, video, music, security) and three
 * shortcut tiles that open other activities. It is the relay between the activity level and the
 * pages. Device-state and upload-status calls are forwarded to every child page that is a
 * BaseFragment. Selecting the data page (index 1) triggers that page's disk refresh. The index
 * order given to the pager adapter is what onPageSelected relies on.
 */
package com.garlanix.cloud.controller.main.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.garlanix.cloud.R;
import com.garlanix.cloud.controller.common.BaseFragment;
import com.garlanix.cloud.controller.common.adapter.BaseFragmentPagerAdapter;
import com.garlanix.cloud.controller.display.DisplayActivity;
import com.garlanix.cloud.controller.operate.OperateActivity;
import com.garlanix.cloud.controller.sync.SyncActivity;
import com.garlanix.cloud.disk.DeviceManger;
import com.garlanix.cloud.disk.DeviceState;
import com.garlanix.cloud.widget.ui.AlphaTransformer;
import com.garlanix.cloud.widget.ui.MainItemView;
import com.garlanix.cloud.widget.ui.NoScrollViewPager;

import java.util.ArrayList;
import java.util.List;

public class MainFragment extends BaseFragment implements ViewPager.OnPageChangeListener, View.OnClickListener {
    /**
     * Shortcut tiles; their clicks arrive in onClick and are told apart by view id.
     */
    MainItemView      copyView;
    MainItemView      scanView;
    MainItemView      syncView;


    /**
     * Set in initView. The forwarding methods check it for null because state callbacks may arrive
     * before the view is built.
     */
    private BaseFragmentPagerAdapter adapter;
    NoScrollViewPager mViewPager;
    @Override
    protected int getContentLayout() {
        return R.layout.fragment_main;
    }

    @Override
    protected void initView() {
        mViewPager = (NoScrollViewPager) mRootView.findViewById(R.id.viewPager);
        copyView = (MainItemView) mRootView.findViewById(R.id.main_copy);
        scanView = (MainItemView) mRootView.findViewById(R.id.main_scan);
        syncView = (MainItemView) mRootView.findViewById(R.id.main_sync_restore);

        // Pages are added in index order 0 to 6, each with newInstance given its own index, and
        // build receives the titles in the same order, so title i belongs to page i. Pages are
        // created through the child fragment manager because they are nested inside this fragment.
        adapter = new BaseFragmentPagerAdapter.Holder(
                getChildFragmentManager()).add(CameraFragment.newInstance(0))
                .add(DataScreenFragment.newInstance(1)).add(SyncFragment.newInstance(2))
                .add(PhotoFragment.newInstance(3)).add(VideoFragment.newInstance(4))
                .add(MusicFragment.newInstance(5)).add(SecurityFragment.newInstance(6))
                .build(getString(R.string.camera_capture),
                        getString(R.string.data),
                        getString(R.string.sync_restore),
                        getString(R.string.photo),
                        getString(R.string.video),
                        getString(R.string.music),
                        getString(R.string.security));
        // The true argument asks ViewPager to draw the pages in reverse order while the
        // transformer runs.
        mViewPager.setPageTransformer(true, new AlphaTransformer());
        mViewPager.setAdapter(adapter);
        mViewPager.addOnPageChangeListener(this);
        // The pager keeps 4 pages alive on each side of the current one. From page 0 that retains
        // pages 0 to 4, so pages 5 and 6 are built only as the user nears them; from page 3 all
        // seven are retained.
        mViewPager.setOffscreenPageLimit(4);
        mViewPager.setCurrentItem(0);
        copyView.setOnClickListener(this);
        scanView.setOnClickListener(this);
        syncView.setOnClickListener(this);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Override
    public void onPageScrollStateChanged(int position) {
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public void onPageSelected(int position) {
        // Refresh disk info when the data page becomes visible
        if(position == 1 && adapter != null) {
            // The instanceof check means that if the page order changes, index 1 simply stops
            // triggering a refresh instead of failing on a cast.
            Fragment fragment = adapter.getItem(position);
            if (fragment != null && fragment instanceof DataScreenFragment) {
                ((DataScreenFragment)fragment).searchUdiskInfo();
            }

        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Calls dismissDialog on every resume, for example after returning from an activity
        // launched by a tile.
        dismissDialog();
    }

    @Override
    public void onClick(View v) {
        // Each tile starts a different activity. The scan tile passes "from_udisk" and false to
        // DisplayActivity. Ids other than the three tiles do nothing.
        switch (v.getId()) {
            case R.id.main_copy:
                mContext.startActivity(OperateActivity.getCallingIntent(mContext));
                break;
            case R.id.main_scan:
                DisplayActivity.launch(mContext,"from_udisk",false);
                break;
            case R.id.main_sync_restore:
                SyncActivity.launch(mContext);
                break;
        }
    }


    @Override
    public void onDeviceStateChanged(DeviceManger deviceManger, DeviceState state) {

        // With no adapter an empty list is used, which leads to the early return below, so nothing
        // is forwarded before initView.
        List<Fragment> fragments ;
        if(adapter != null) {
            fragments = adapter.getmFragments();
        } else {
            fragments = new  ArrayList<Fragment>();
        }
        if(fragments == null || fragments.isEmpty()) {
            return;
        }
        // Every BaseFragment page gets the call, including off-screen ones, in adapter order;
        // pages such as the data page guard themselves with isAdded.
        for(Fragment fragment:fragments) {
            if (fragment instanceof BaseFragment) {
                ((BaseFragment)fragment).onDeviceStateChanged(deviceManger, state);
            }
        }
    }

    @Override
    public void setUploadstatus(boolean uploading) {
        // Same fan-out as onDeviceStateChanged: the upload flag reaches every BaseFragment page,
        // and calls made before the adapter exists are dropped.
        List<Fragment> fragments;
        if (adapter != null) {
            fragments = adapter.getmFragments();
        } else {
            fragments = new ArrayList<Fragment>();
        }
        if (fragments == null || fragments.isEmpty()) {
            return;
        }
        for (Fragment fragment : fragments) {
            if (fragment instanceof BaseFragment) {
                ((BaseFragment) fragment).setUploadstatus(uploading);
            }
        }
    }
}
