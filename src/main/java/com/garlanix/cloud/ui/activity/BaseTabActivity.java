/*
 * Abstract base for tabbed screens: onCreate inflates a toolbar, a view pager and a tab layout,
 * fills the pager from the subclass's getFragmentPagerAdapter, and reads the "from" extra that
 * names the data source. The toolbar title is chosen from that source string. The edit menu item
 * puts the current page's fragment into edit mode, and onEditModeChanged locks paging and hides
 * the tabs while edit mode is on. Back presses reach the current page's fragment before the
 * activity.
 */
package com.garlanix.cloud.ui.activity;

import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.garlanix.cloud.R;
import com.garlanix.cloud.device.DeviceState;
import com.garlanix.cloud.ui.fragment.BaseCloudDataListFragment;
import com.garlanix.cloud.ui.fragment.BaseDeviceFragment;
import com.garlanix.cloud.ui.fragment.BaseFragment;
import com.garlanix.cloud.ui.fragment.BaseLocalDataListFragment;
import com.garlanix.cloud.ui.widget.ControllableViewPager;

public abstract class BaseTabActivity extends BaseActivity {

    public static final String EXTRA_FROM = "from";
    public static final String EXTRA_BACKUP_INFO = "backupInfo";

    /**
     * Source string from the launching intent's EXTRA_FROM; null when the extra is absent.
     */
    public String from;
    private TabLayout mTabLayout;
    protected ControllableViewPager mViewPager;
    public RelativeLayout mReturnBackLayout;

    private TextView title;
    private TextView titleSub;

    Toolbar toolbar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_base_tab);
        from = getIntent().getStringExtra(EXTRA_FROM);
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setTitle("");
        setSupportActionBar(toolbar);
        if (toolbar.getNavigationIcon() != null) {
            toolbar.setNavigationIcon(null);
        }
        // Must follow setSupportActionBar, because initView calls getSupportActionBar.
        initView();
    }

    private void initView() {
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        title = (TextView) findViewById(R.id.toolbar_title);
        titleSub = (TextView) findViewById(R.id.toolbar_title_sub);
        // The current-fragment lookups below call getFragmentPagerAdapter again and read the page
        // from whatever adapter it returns then.
        FragmentPagerAdapter adapter = getFragmentPagerAdapter();
        mViewPager = (ControllableViewPager) findViewById(R.id.viewPager);
        mViewPager.setAdapter(adapter);
        mTabLayout = (TabLayout) findViewById(R.id.tabLayout);
        mTabLayout.setupWithViewPager(mViewPager);
        mReturnBackLayout = (RelativeLayout) findViewById(R.id.base_activity_back);
        mReturnBackLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackClick(v);
            }
        });

    }

    /**
     * Replaces the base forwarding with a no-op, so device state changes do not reach this
     * screen's fragments along that path.
     */
    @Override
    public void onDeviceStateChanged(DeviceState state, String udiskType) {

    }

    /**
     * from must not be null; each listed source string maps to one title string resource.
     */
    protected void setTitle(String from) {
        int titleRes = 0;
        if (from.equals("from_history")) {
            titleRes = R.string.my_backup_history;
        } else if (from.equals("from_media")) {
            titleRes = R.string.my_medias;
        } else if (from.equals("from_udisk")) {
            titleRes = R.string.my_udisk_files;
        } else if (from.equals("from_encrypt")) {
            titleRes = R.string.my_encrypt_files;
        } else if (from.equals("from_local")) {
            titleRes = R.string.title_local_disk;
        } else if (from.equals("from_decrypt")) {
            titleRes = R.string.decrypt_choose_dir;
        } else if (from.equals("from_local_upload")) {
            titleRes = R.string.local_upload_choose_dir;
        } else if (from.equals("from_cloud_download")) {
            titleRes = R.string.cloud_download_choose_dir;
        }
        title.setText(titleRes);
    }

    /**
     * Sets the title from the source, then shows or hides the subtitle; GONE also removes its
     * space from the layout.
     */
    public void setToolBarTitle(String from,boolean subTitleVisiable){
        setTitle(from);
        titleSub.setVisibility(subTitleVisiable?View.VISIBLE:View.GONE);

    }
    /**
     * Always makes the subtitle visible, even if setToolBarTitle hid it.
     */
    protected void setSubTitle(String title) {
        titleSub.setVisibility(View.VISIBLE);
        titleSub.setText(title);
    }

    /**
     * Only a non-null view finishes the activity, so onBackClick(null) does nothing.
     */
    public void onBackClick(View v) {
        if (v != null) {
            finish();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.edit, menu);
        return true;
    }
    protected abstract FragmentPagerAdapter getFragmentPagerAdapter();

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean isHandled = true;
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                break;
            case R.id.edit:
                onModeChange();
                break;
            default:
                isHandled = super.onOptionsItemSelected(item);
                break;

        }
        return isHandled;
    }

    public void onModeChange() {
        // Does nothing when the current page has no fragment of the base type.
        BaseDeviceFragment fragment = getCurrentBaseFragment();
        if (fragment != null) {
            fragment.startEditMode();
        }
    }
    public void onEditModeChanged(boolean isEditMode){
        // Passes the inverse of isEditMode to setScanScroll; the tabs are hidden in edit mode and
        // shown again when it ends.
        mViewPager.setScanScroll(!isEditMode);
        if (isEditMode) {
            mTabLayout.setVisibility(View.GONE);
        }else {
            mTabLayout.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onBackPressed() {
        // The current page's fragment gets the first chance; the activity handles back only when
        // there is no such fragment or it returns false.
        BaseFragment baseFragment = getCurrentFragment();
        if (baseFragment == null || !baseFragment.onBackPressed()) {
            super.onBackPressed();
        }
    }

    /**
     * Asks the adapter for the item at the current pager position; an item that is not a
     * BaseFragment gives null.
     */
    private BaseFragment getCurrentFragment() {
        FragmentPagerAdapter adapter = getFragmentPagerAdapter();
        Fragment fragment = adapter.getItem(mViewPager.getCurrentItem());
        if (fragment != null && fragment instanceof BaseFragment) {
            fragment = (BaseFragment) fragment;
        } else {
            fragment = null;
        }
        return (BaseFragment) fragment;
    }

    /**
     * Same lookup as getCurrentFragment, returned as BaseDeviceFragment for starting edit mode.
     */
    private BaseDeviceFragment getCurrentBaseFragment() {
        FragmentPagerAdapter adapter = getFragmentPagerAdapter();
        Fragment fragment = adapter.getItem(mViewPager.getCurrentItem());
        if (fragment != null && fragment instanceof BaseFragment) {
            fragment = (BaseDeviceFragment) fragment;
        } else {
            fragment = null;
        }
        return (BaseDeviceFragment) fragment;
    }

    /**
     * Same lookup, returned as the local data list type.
     */
    public BaseLocalDataListFragment getCurrentFragmentEx() {
        FragmentPagerAdapter adapter = getFragmentPagerAdapter();
        Fragment fragment = adapter.getItem(mViewPager.getCurrentItem());
        if (fragment != null && fragment instanceof BaseFragment) {
            fragment = (BaseLocalDataListFragment) fragment;
        } else {
            fragment = null;
        }
        return (BaseLocalDataListFragment) fragment;

    }

    /**
     * Same lookup, returned as the cloud data list type.
     */
    public BaseCloudDataListFragment getCurrentCloudFragment() {
        FragmentPagerAdapter adapter = getFragmentPagerAdapter();
        Fragment fragment = adapter.getItem(mViewPager.getCurrentItem());
        if (fragment != null && fragment instanceof BaseFragment) {
            fragment = (BaseCloudDataListFragment) fragment;
        } else {
            fragment = null;
        }
        return (BaseCloudDataListFragment) fragment;

    }

}
