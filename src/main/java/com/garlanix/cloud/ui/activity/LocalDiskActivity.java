/*
 * Hosts a five-tab pager of local content (contacts, SMS, photos, videos, download) that can also
 * act as the download target for files chosen in the cloud screen. The static launch overloads
 * store the selection in static fields before starting the activity, and instances read them back
 * through the getters. When a download list is present, onCreate jumps to the download tab and
 * locks paging, and the options menu hides the edit item. Tab fragments are created lazily by
 * LocalAdapter and registered with FragmentStackManager; onDestroy unregisters them and clears the
 * download list, file type and directory id.
 */
package com.garlanix.cloud.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import com.garlanix.cloud.R;
import com.garlanix.cloud.api.FragmentStackManager;
import com.garlanix.cloud.device.DeviceState;
import com.garlanix.cloud.model.FileInfo;
import com.garlanix.cloud.model.enums.FileType;
import com.garlanix.cloud.ui.fragment.BaseDeviceFragment;
import com.garlanix.cloud.ui.fragment.LocalContactsFragment;
import com.garlanix.cloud.ui.fragment.LocalDownloadFragment;
import com.garlanix.cloud.ui.fragment.LocalPhotoFragment;
import com.garlanix.cloud.ui.fragment.LocalSMSFragment;
import com.garlanix.cloud.ui.fragment.LocalVideoFragment;
import com.garlanix.cloud.utils.Constants;

import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

public class LocalDiskActivity extends BaseTabActivity {

    /**
     * Created once in getFragmentPagerAdapter; onDestroy casts it back to LocalAdapter to reach
     * its fragment map.
     */
    private FragmentPagerAdapter mLocalAdapter;
    /**
     * Captured in onCreateOptionsMenu; it stays null until then, so hideEdit does nothing before
     * the menu exists.
     */
    private MenuItem menuItem;

    /**
     * Static so a launch overload can hand the selection to the instance it is about to start; it
     * outlives any one instance until onDestroy nulls it.
     */
    private static Collection<FileInfo> downloadList;
    private static Collection<FileInfo> unSelectList;
    private static FileType fileType;
    private static String dirId;
    private static boolean isAll = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(from);
        // A non-empty download list means the screen was opened from a cloud download, so it is
        // pinned to position 4 (the download tab) with scrolling turned off.
        if (null != downloadList && !downloadList.isEmpty()) {
            mViewPager.setScanScroll(false);
            mViewPager.setCurrentItem(4);
        }
    }

    @Override
    public void onDeviceStateChanged(DeviceState state, String afterUdiskType) {
    }

    public Collection<FileInfo> getDownloadList() {

        return downloadList;
    }

    /**
     * Writes the shared static, so the value is seen by every instance, not just this one.
     */
    public void setDownloadList(Collection<FileInfo> download) {
        downloadList = download;
    }

    public Collection<FileInfo> getUnSelectList() {
        return unSelectList;
    }

    public void setUnSelectList(Collection<FileInfo> unSelectList) {
        this.unSelectList = unSelectList;
    }

    public boolean isAll() {

        return isAll;
    }

    public void setIsAll(boolean isAll2) {
    }

    public FileType getFileType() {
        return fileType;
    }

    public void setFileType(FileType fileType) {
        this.fileType = fileType;
    }

    public String getDirId() {
        return dirId;
    }

    public void setDirId(String dirId) {
        this.dirId = dirId;
    }


    /**
     * Inflates the edit menu and keeps its edit item, hiding it straight away in download mode so
     * it matches the pinned tab set in onCreate.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.edit, menu);
        menuItem = menu.findItem(R.id.edit);
        if (null != downloadList && !downloadList.isEmpty()) {
            hideEdit(true);
        }
        return true;
    }

    /**
     * The flag is inverted: hideEdit(true) calls setVisible(false) and hideEdit(false) shows the
     * item again; the id check guards against a different item having been stored.
     */
    public void hideEdit(boolean isVisible) {
        if (null != menuItem && (menuItem.getItemId() == R.id.edit)) {
            menuItem.setVisible(!isVisible);
        }
    }

    @Override
    protected FragmentPagerAdapter getFragmentPagerAdapter() {
        if (mLocalAdapter == null) {
            mLocalAdapter = new LocalAdapter(getSupportFragmentManager());
        }
        return mLocalAdapter;
    }

    public static void launch(Context context, String from) {
        Intent intent = new Intent(context, LocalDiskActivity.class);
        intent.putExtra("from", from);
        context.startActivity(intent);
    }

    /**
     * Stores the selection, type and select-all flag in the statics before startActivity, so the
     * new instance sees them in onCreate; the "from" extra is fixed to "from_cloud_download".
     */
    public static void launch(Context context, Collection<FileInfo> selectList, FileType type, boolean isAllClicked) {
        downloadList = selectList;
        fileType = type;
        isAll = isAllClicked;
        Intent intent = new Intent(context, LocalDiskActivity.class);
        intent.putExtra("from", "from_cloud_download");
        context.startActivity(intent);
    }

    /**
     * Same as the shorter overload but also records the unselected items and the source directory
     * id.
     */
    public static void launch(Context context, Collection<FileInfo> selectList, Collection<FileInfo> unSelectLis,
                              FileType type, boolean isAllClicked, String dirIdValue) {
        downloadList = selectList;
        unSelectList = unSelectLis;
        fileType = type;
        isAll = isAllClicked;
        dirId = dirIdValue;
        Intent intent = new Intent(context, LocalDiskActivity.class);
        intent.putExtra("from", "from_cloud_download");
        context.startActivity(intent);
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Unregisters every fragment the adapter has created so FragmentStackManager does not keep
        // references past this activity.
        FragmentStackManager.getInstance().removeFragment(((LocalAdapter) mLocalAdapter).getFragmentList());

        setIsAll(false);
        setDownloadList(null);
        setFileType(null);
        setDirId(null);
    }

    private class LocalAdapter extends FragmentPagerAdapter {

        /**
         * Order must match the getItem switch cases, since a position indexes both; getCount uses
         * its length, so there are 5 pages.
         */
        private int[] tabTitles = {R.string.contacts, R.string.sms, R.string.photo, R.string.video, R.string
                .download_bar};
        /**
         * Cache keyed by page position so each tab's fragment is built only once per adapter.
         */
        private Map<Integer, Fragment> fragments = new HashMap<Integer, Fragment>();

        public LocalAdapter(FragmentManager fm) {
            super(fm);
        }

        public Collection<Fragment> getFragmentList() {

            return fragments.values();
        }

        /**
         * On a cache miss, builds the fragment for the position, hands it the activity intent's
         * extras as arguments (so it sees "from"), caches it and registers it with
         * FragmentStackManager. A position outside 0–4 leaves the fragment null and throws.
         */
        @Override
        public Fragment getItem(int position) {
            Fragment fragment = fragments.get(position);
            if (fragment == null) {
                switch (position) {
                    case 0:
                        fragment = Fragment.instantiate(LocalDiskActivity.this, LocalContactsFragment.class.getName());
                        break;
                    case 1:
                        fragment = Fragment.instantiate(LocalDiskActivity.this, LocalSMSFragment.class.getName());
                        break;
                    case 2:
                        fragment = Fragment.instantiate(LocalDiskActivity.this, LocalPhotoFragment.class.getName());
                        break;
                    case 3:
                        fragment = Fragment.instantiate(LocalDiskActivity.this, LocalVideoFragment.class.getName());
                        break;
                    case 4:
                        fragment = Fragment.instantiate(LocalDiskActivity.this, LocalDownloadFragment.class.getName());
                        break;
                }
                if (fragment == null) {
                    throw new RuntimeException("postion - " + position + " fragment is null");
                }
                fragment.setArguments(getIntent().getExtras());
                fragments.put(position, fragment);
                FragmentStackManager.getInstance().addFragment(fragment);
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

    @Override
    public void onBackClick(View view) {
        if (view != null) {
            String dir = "";
            // The current fragment must be a BaseDeviceFragment; only one whose file type is
            // FileType.Other is treated as a LocalDownloadFragment and asked for its local dir.
            Fragment fragment = getCurrentFragmentEx();
            if (((BaseDeviceFragment) fragment).getFileType().equals(FileType.Other)) {
                dir = ((LocalDownloadFragment) fragment).getLocalDir();
            }
            // When the download tab is at Constants.HAME_DOWNLOAD, its directory history is
            // cleared and the activity closes; anything else falls back to onBackPressed.
            if (dir != null && dir.equals(Constants.HAME_DOWNLOAD)) {
                ((LocalDownloadFragment) fragment).getDirMap().clear();
                finish();
            } else {
                onBackPressed();
            }
        }
    }
}
