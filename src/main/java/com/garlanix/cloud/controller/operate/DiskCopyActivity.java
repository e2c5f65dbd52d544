/*
 * Shows four copy-source pages of the disk in a ViewPager linked to tabs, and forwards toolbar
 * actions such as select-all and back to the page on screen. The adapter is built in initView, and
 * every other method reaches the current page through it, so none of them works before initView
 * has run.
 */
package com.garlanix.cloud.controller.operate;

import android.content.Context;
import android.content.Intent;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;

import com.garlanix.cloud.R;
import com.garlanix.cloud.controller.common.BaseDataFragment;
import com.garlanix.cloud.controller.common.BaseFragment;
import com.garlanix.cloud.controller.common.BaseTabActivity;
import com.garlanix.cloud.controller.common.adapter.BaseFragmentPagerAdapter;
import com.garlanix.cloud.controller.operate.fragment.DiskFileListCopyFragment;
import com.garlanix.cloud.controller.operate.fragment.DiskMusicCopyFragment;
import com.garlanix.cloud.controller.operate.fragment.DiskPhotoCopyFragment;
import com.garlanix.cloud.controller.operate.fragment.DiskVideoCopyFragment;
import com.garlanix.cloud.widget.toolbar.DToolbar;

/**
 * U盘复制到手机: the disk's photos, videos, music and folders, to pick files from and copy them
 * to a folder of the phone.
 */
public class DiskCopyActivity extends BaseTabActivity {

    private ViewPager viewPager;
    /**
     * Set in initView. getFragmentPagerAdapter returns this field, so it gives null if asked for
     * earlier.
     */
    private BaseFragmentPagerAdapter adapter;

    public static Intent getCallingIntent(Context context) {
        return new Intent(context, DiskCopyActivity.class);
    }

    @Override
    protected int getContentLayout() {
        return R.layout.activity_copy;
    }

    @Override
    protected FragmentPagerAdapter getFragmentPagerAdapter() {
        return adapter;
    }

    @Override
    protected void initView() {
        toolbar = (DToolbar) findViewById(R.id.toolbar);
        setToolbar(true, R.mipmap.ico_back, getString(R.string.copy_to_phone));
        setSupportActionBar(toolbar.getToolbar());
        viewPager = (ViewPager) findViewById(R.id.viewPager);
        // The pages and the tab titles are given in the same order, four of each: photos, videos,
        // music and the folder list.
        adapter = new BaseFragmentPagerAdapter.Holder(getSupportFragmentManager())
                .add(DiskPhotoCopyFragment.newInstance("from_udisk"))
                .add(DiskVideoCopyFragment.newInstance("from_udisk"))
                .add(DiskMusicCopyFragment.newInstance("from_udisk"))
                .add(DiskFileListCopyFragment.newInstance("from_udisk"))
                .build(getString(R.string.my_pic), getString(R.string.my_video), getString(R.string.my_music),
                        getString(R.string.u_disk_file));
        viewPager.setAdapter(adapter);
        ((TabLayout) findViewById(R.id.tabLayout)).setupWithViewPager(viewPager);
    }

    private Fragment currentPage() {
        // Looks up the page at the pager's current index through the adapter.
        return adapter.getItem(viewPager.getCurrentItem());
    }

    @Override
    public void setAllSelect(boolean isAll) {
        // A page that is not a BaseDataFragment ignores select-all.
        if (currentPage() instanceof BaseDataFragment) {
            ((BaseDataFragment) currentPage()).setAllSelect(isAll);
        }
    }

    /**
     * In edit mode the toolbar shows the title, the home icon leaves edit mode, and the pages
     * cannot be swiped.
     */
    public void onToolbarTitleChange(boolean isEditMode, String title, int homeIcon) {
        showTitleView(title, isEditMode);
        setToolbarHomeIcon(homeIcon);
        // Leaving edit mode puts back this screen's own title in place of the one the page
        // supplied.
        if (!isEditMode) {
            changeTitle(getString(R.string.copy_to_phone));
        }
    }

    @Override
    protected void onBackClick() {
        onBackPressed();
    }

    @Override
    public void onBackPressed() {
        Fragment page = currentPage();
        // The page sees the back press first. The activity finishes only when the page is not a
        // BaseFragment, or when the page's onBackPressed returns false.
        if (!(page instanceof BaseFragment) || !((BaseFragment) page).onBackPressed()) {
            finish();
        }
    }
}
