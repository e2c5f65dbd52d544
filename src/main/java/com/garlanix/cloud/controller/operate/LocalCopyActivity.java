/*
 * Shows three copy-source pages of the phone in a ViewPager linked to tabs, and forwards
 * select-all and back to the page on screen. It also holds a disk folder id that outside code can
 * set and read. The adapter is built in initView, and the other methods reach the current page
 * through it, so they need initView to have run.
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
import com.garlanix.cloud.controller.operate.fragment.LocalDownloadFragment;
import com.garlanix.cloud.controller.operate.fragment.LocalPhotoCopyFragment;
import com.garlanix.cloud.controller.operate.fragment.LocalVideoCopyFragment;
import com.garlanix.cloud.widget.toolbar.DToolbar;

/**
 * 手机复制到U盘: the phone's photos, videos and download folder, to pick files from and copy them
 * to a folder of the disk.
 */
public class LocalCopyActivity extends BaseTabActivity {

    private ViewPager viewPager;
    /**
     * Set in initView. getFragmentPagerAdapter returns this field, so it gives null if asked for
     * earlier.
     */
    private BaseFragmentPagerAdapter adapter;
    /**
     * Nothing in this class assigns it, so it is null until setDirId is called.
     */
    private String dirId;

    public static Intent getCallingIntent(Context context) {
        return new Intent(context, LocalCopyActivity.class);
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
        setToolbar(true, R.mipmap.ico_back, getString(R.string.copy_to_udisk));
        setSupportActionBar(toolbar.getToolbar());
        viewPager = (ViewPager) findViewById(R.id.viewPager);
        // The pages and the tab titles are given in the same order, three of each: photos, videos
        // and the download folder.
        adapter = new BaseFragmentPagerAdapter.Holder(getSupportFragmentManager())
                .add(LocalPhotoCopyFragment.newInstance("from_local"))
                .add(LocalVideoCopyFragment.newInstance("from_local"))
                .add(LocalDownloadFragment.newInstance("from_local"))
                .build(getString(R.string.photo), getString(R.string.video), getString(R.string.my_download));
        viewPager.setAdapter(adapter);
        ((TabLayout) findViewById(R.id.tabLayout)).setupWithViewPager(viewPager);
    }

    public String getDirId() {
        return dirId;
    }

    public void setDirId(String dirId) {
        this.dirId = dirId;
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
            changeTitle(getString(R.string.copy_to_udisk));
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
