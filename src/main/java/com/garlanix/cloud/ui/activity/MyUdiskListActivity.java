/*
 * Four-tab pager over U-disk files (all, photo, video, doc) that also serves as a folder picker
 * for decrypting or uploading a selection. Static launch methods stash a decrypt list or an upload
 * list in static fields before starting the activity; a non-empty one hides the edit item, and a
 * decrypt list also changes the bar title. Each instance tracks folder navigation with dirId,
 * which starts at RootDirectory "$0", plus dirMap (history of directory ids) and pathList (path
 * segments); getParentPath and getParentName pop the current entry from these. Back at the root
 * closes the screen; onDestroy unregisters the tab fragments and clears the shared statics and
 * history lists.
 */
package com.garlanix.cloud.ui.activity;

import android.app.Activity;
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
import com.garlanix.cloud.device.DeviceManger;
import com.garlanix.cloud.model.FileInfo;
import com.garlanix.cloud.model.enums.FileType;
import com.garlanix.cloud.ui.fragment.BaseUDiskDataListFragment;
import com.garlanix.cloud.ui.fragment.UDiskAllFileFragment;
import com.garlanix.cloud.ui.fragment.UDiskDocFragment;
import com.garlanix.cloud.ui.fragment.UDiskPhotoFragment;
import com.garlanix.cloud.ui.fragment.UDiskVideoFragment;

import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.Map;

public class MyUdiskListActivity extends BaseTabActivity {

    /**
     * Id of the top-level directory; onBackClick compares dirId with it to decide whether to
     * finish.
     */
    private static final String RootDirectory = "$0";
    private FragmentPagerAdapter mCloudAdapter;
    private static Collection<FileInfo> decryptList;
    private static Collection<FileInfo> unSelectList;
    private static Collection<FileInfo> uploadList;
    private static FileType fileType;
    private static boolean isAll = false;
    private String dirId;
    private String path = "/";// default path
    /**
     * Static, so a password set on one instance is returned by getPass on any later one.
     */
    protected static String pass = "";
    /**
     * Stack-like history of visited directory ids; the last element is the parent after
     * getParentPath removes the current one.
     */
    private LinkedList<String> dirMap;
    private LinkedList<String> pathList;
    private String lastName;
    private Activity activity;
    protected MenuItem menuItem;

    {
        dirId = RootDirectory;// default dir id = $0. This operation need do not change
        dirMap = new LinkedList<String>();
        pathList = new LinkedList<String>();
    }


    @Override
    protected FragmentPagerAdapter getFragmentPagerAdapter() {
        if (mCloudAdapter == null) {
            mCloudAdapter = new CloudAdapter(getSupportFragmentManager());
        }
        return mCloudAdapter;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        activity = this;
        setTitle(from);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.edit, menu);
        menuItem = menu.findItem(R.id.edit);
        // Hides edit when either a decrypt or an upload selection is pending, since the screen is
        // then used to pick a target folder.
        if (null != decryptList && !decryptList.isEmpty() || (null != uploadList && !uploadList.isEmpty())) {
            hideEdit(true);
        }
        return true;
    }

    public void hideEdit(boolean isVisible) {
        if (null != menuItem && (menuItem.getItemId() == R.id.edit)) {
            menuItem.setVisible(!isVisible);
        }
    }

    /**
     * Chooses R.string.decrypt_choose_dir only while a non-empty decrypt list is pending,
     * otherwise R.string.my_udisk_files.
     */
    protected int getBarTitle() {
        if (null != decryptList && !decryptList.isEmpty()) {
            return R.string.decrypt_choose_dir;
        } else {
            return R.string.my_udisk_files;
        }
    }

    public void setSubTitleText(String dirId) {
    }

    public static void launch(Context context, String from) {
        Intent intent = new Intent(context, MyUdiskListActivity.class);
        intent.putExtra("from", from);
        context.startActivity(intent);
    }

    /**
     * Needs an Activity so the caller can receive the result under requestCode; the selection
     * travels through the static decryptList, not the intent.
     */
    public static void launchForResult(Activity context, Collection<FileInfo> selectList, String from, int requestCode) {
        decryptList = selectList;
        Intent intent = new Intent(context, MyUdiskListActivity.class);
        intent.putExtra("from", from);
        context.startActivityForResult(intent, requestCode);
    }

    /**
     * Also records the unselected items and the select-all flag for the caller's selection.
     */
    public static void launchForResult(Activity context, Collection<FileInfo> selectList, Collection<FileInfo>
            unselected, String from, boolean isAllClicked, int requestCode) {
        decryptList = selectList;
        unSelectList = unselected;
        isAll = isAllClicked;
        Intent intent = new Intent(context, MyUdiskListActivity.class);
        intent.putExtra("from", from);
        context.startActivityForResult(intent, requestCode);
    }

    /**
     * Upload entry point: stores the selection, flag and type, and marks the intent with
     * "from_local_upload".
     */
    public static void launch(Context context, Collection<FileInfo> selectList, FileType type, boolean isAllClicked) {
        uploadList = selectList;
        isAll = isAllClicked;
        fileType = type;
        Intent intent = new Intent(context, MyUdiskListActivity.class);
        intent.putExtra("from", "from_local_upload");
        context.startActivity(intent);
    }

    public String getPass() {

        return pass;
    }

    /**
     * Writes the shared static and also hands the password to the device manager through
     * setControlPass.
     */
    public void setPass(String pass) {
        this.pass = pass;
        DeviceManger deviceManger = getDeviceManger();
        deviceManger.setControlPass(pass);
    }

    public Collection<FileInfo> getDecryptList() {
        return decryptList;
    }


    public void setUnSelectList(Collection<FileInfo> list) {
        unSelectList = list;
    }

    public Collection<FileInfo> getUnSelectList() {

        return unSelectList;
    }

    public void setDecryptList(Collection<FileInfo> list) {
        decryptList = list;
    }

    public Collection<FileInfo> getUploadList() {
        return uploadList;
    }

    public void setUploadList(Collection<FileInfo> list) {
        uploadList = list;
    }


    public String getDirId() {
        return dirId;
    }

    public void setDirId(String dirId) {
        this.dirId = dirId;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public LinkedList<String> getDirMap() {
        return dirMap;
    }

    public void setDirMap(LinkedList<String> dirMap) {
        this.dirMap = dirMap;
    }

    public LinkedList<String> getPathList() {

        return pathList;
    }

    public void setPathList(LinkedList<String> pathList) {
        this.pathList = pathList;
    }

    public String getLastName() {
        return lastName;
    }

    public void setLastName(String lastName) {
        this.lastName = lastName;
    }

    public String getRootDirectory() {
        return RootDirectory;
    }

    public boolean isAll() {
        return isAll;
    }

    public void setIsAll(boolean isAll) {
        this.isAll = isAll;
    }

    public FileType getFileType() {
        return fileType;
    }

    public void setFileType(FileType type) {
        fileType = type;
    }

    /**
     * Caches one fragment per position; the tabTitles order must match the getItem switch cases.
     */
    public class CloudAdapter extends FragmentPagerAdapter {


        private Map<Integer, Fragment> fragments = new HashMap<Integer, Fragment>();
        private int[] tabTitles = {R.string.all_file, R.string.photo, R.string.video, R.string.doc};

        public CloudAdapter(FragmentManager fm) {
            super(fm);
        }

        public Collection<Fragment> getFragmentList() {

            return fragments.values();
        }


        /**
         * On a cache miss, builds the fragment for the position, gives it the intent's extras as
         * arguments, caches it and registers it with FragmentStackManager; a position outside 0–3
         * throws.
         */
        @Override
        public Fragment getItem(int position) {
            Fragment fragment = fragments.get(position);
            if (fragment == null) {
                switch (position) {
                    case 0:
                        fragment = Fragment.instantiate(MyUdiskListActivity.this, UDiskAllFileFragment.class.getName());
                        break;
                    case 1:
                        fragment = Fragment.instantiate(MyUdiskListActivity.this, UDiskPhotoFragment.class.getName());
                        break;
                    case 2:
                        fragment = Fragment.instantiate(MyUdiskListActivity.this, UDiskVideoFragment.class.getName());
                        break;
                    case 3:
                        fragment = Fragment.instantiate(MyUdiskListActivity.this, UDiskDocFragment.class.getName());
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

    /**
     * A null list is ignored; otherwise the current fragment must be a BaseUDiskDataListFragment
     * and is refreshed with the list.
     */
    public void refreshData(Collection<FileInfo> selectList) {
        if (null != selectList) {
            Fragment fragment = getCurrentCloudFragment();
            ((BaseUDiskDataListFragment) fragment).refresh(selectList);
        }

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Relies on mCloudAdapter having been built by getFragmentPagerAdapter, since it is cast
        // to CloudAdapter.
        FragmentStackManager.getInstance().removeFragment(((CloudAdapter) mCloudAdapter).getFragmentList());

        if (null != decryptList) {
            decryptList = null;
        }
        if (null != uploadList) {
            uploadList = null;
        }
        // Resets the static flag and type so a later plain launch does not inherit this session's
        // mode.
        isAll = false;
        fileType = null;
        dirMap.clear();
        pathList.clear();
    }

    /**
     * Drops the current dirId from the history, then returns the last remaining entry. If the
     * current id was the only entry, the list becomes empty and null is returned. Returns null when
     * the history is already empty.
     */
    public String getParentPath() {
        String s = null;
        if (!dirMap.isEmpty()) {
            // LinkedList.remove(Object) drops only the first match. Example: dirMap [$0, a, b]
            // with dirId b becomes [$0, a] and returns a; dirId itself is not changed here.
            if (dirMap.contains(dirId)) {
                dirMap.remove(dirId);
            }
            s = dirMap.peekLast();
        }
        return s;
    }

    /**
     * Removes the current path (first occurrence) from pathList and joins the remaining segments
     * in order, e.g. [a/, b/, c/] with path c/ gives "a/b/". An empty list returns null instead of
     * an empty string.
     */
    public String getParentName() {
        String parent = "";
        if (!pathList.isEmpty()) {
            if (pathList.contains(path)) {
                pathList.remove(path);
            }
            Iterator<String> iterator = pathList.iterator();
            while (iterator.hasNext()) {
                String string = (String) iterator.next();
                parent += string;
            }
        } else {
            parent = null;
        }
        return parent;
    }

    @Override
    public void onBackClick(View view) {
        if (view != null) {
            //返回键按住 直到上一级的dirid为$0时候直接退出
            if (dirId.equals(RootDirectory)) {
                dirMap.clear();
                finish();
            } else {
                onBackPressed();
            }
        }
    }


}
