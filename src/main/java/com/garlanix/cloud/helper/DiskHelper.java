/*
 * Keeps an in-memory list of DiskInfo entries, unique by url, plus an index marking the current
 * disk. Entries of type 0 are found by getLocalDisk, and entries of type 1 are the ones the
 * cloud-disk methods filter and remove. setCurDisk moves the index, and getCurDisk returns null
 * whenever the index lies outside the list. Nothing here is synchronized, and getList hands out
 * the live list.
 */
package com.garlanix.cloud.helper;

import com.garlanix.cloud.AppContext;
import com.garlanix.cloud.bean.DiskInfo;

import java.util.ArrayList;

/**
 * cloudDisk disk 帮助者
 */
public class DiskHelper {

    private ArrayList<DiskInfo> mDiskList = new ArrayList<>();
    /**
     * Position of the current disk in mDiskList. setCurDisk(int) stores any value, so readers
     * check it against the list size first.
     */
    private int mCurDiskIndex = 0;

    public DiskHelper() {
    }

    private boolean isEmpty()
    {
        return mDiskList.size() == 0;
    }

    /**
     * Returns true only when the list is non-empty and the index lies in 0..size-1; the current
     * entry is read only then.
     */
    private boolean indexIsInvalid() {
        return !isEmpty() && mCurDiskIndex >= 0 && mCurDiskIndex < mDiskList.size();
    }

    public void clean() {
        mCurDiskIndex = 0;
        mDiskList.clear();
    }

    /**
     * Walks backwards so that removing entry i does not shift entries still to be checked. For
     * example, types [0,1,1] remove index 2, then index 1, leaving [0]. mCurDiskIndex is not
     * adjusted.
     */
    public void cleanCloudDisk() {
        int order = mDiskList.size();
        for (int i = order - 1; i >= 0; i--) {
            if (mDiskList.get(i).type == 1) {
                mDiskList.remove(i);
            }
        }
    }

    /**
     * Returns the internal list itself, so any change the caller makes alters this helper's state.
     */
    public ArrayList<DiskInfo> getList() {
        return mDiskList;
    }

    public ArrayList<DiskInfo> getCloudDiskList() {
        ArrayList<DiskInfo> discovered = new ArrayList<>();
        for (int i = 0; i < mDiskList.size(); i++) {
            if (mDiskList.get(i).type == 1) {
                discovered.add(mDiskList.get(i));
            }
        }
        return discovered;
    }

    /**
     * A disk whose url is already present is ignored, which keeps urls unique. disk.url must not
     * be null.
     */
    public void insertDisk(DiskInfo disk) {
        //去重增加的多盘
        boolean isExsit = false;
        for (int i = 0; i < mDiskList.size(); i++) {
            if (disk.url.equals(mDiskList.get(i).url)) {
                isExsit = true;
                break;
            }
        }
        if (!isExsit) {
            mDiskList.add(disk);
        }
    }

    public int getCurDiskType() {
        int type = 0;
        if (indexIsInvalid()) {
            type = mDiskList.get(mCurDiskIndex).type;
        }
        return type;
    }

    /**
     * Returns the current disk unless its type is 0, so any non-zero type passes, not only 1.
     */
    public DiskInfo getCurCloudDisk() {
        DiskInfo cloudDisk = getCurDisk();
        if (cloudDisk != null && cloudDisk.type == 0) {
            cloudDisk = null;
        }
        return cloudDisk;
    }

    public DiskInfo getLocalDisk() {
        DiskInfo localDisk = null;
        for (int i = 0; i < mDiskList.size(); i++) {
            if (mDiskList.get(i).type == 0) {
                localDisk = mDiskList.get(i);
                break;
            }
        }
        return localDisk;
    }

    public DiskInfo getDiskFromUrl(String url) {
        DiskInfo disk = null;
        for (int i = 0; i < mDiskList.size(); i++) {
            if (mDiskList.get(i).url.equals(url)) {
                disk = mDiskList.get(i);
                break;
            }
        }
        return disk;
    }

    public boolean isCurDiskFromUrl(String url) {
        return (getCurDisk() != null && getCurDisk().url != null && getCurDisk().url.equals(url));
    }

    public DiskInfo getCurDisk() {
        DiskInfo disk = null;
        if (indexIsInvalid()) {
            disk = mDiskList.get(mCurDiskIndex);
        }
        return disk;
    }

    /**
     * No bounds check: an out-of-range index makes getCurDisk return null and getCurDiskType
     * return 0.
     */
    public void setCurDisk(int index) {
        mCurDiskIndex = index;
    }

    /**
     * If no entry has this url, the current index stays as it was.
     */
    public void setCurDisk(String url) {
        for (int i = 0; i < mDiskList.size(); i++) {
            if (mDiskList.get(i).url.equals(url)) {
                setCurDisk(i);
                break;
            }
        }
    }

    /**
     * Requires a current disk, since its url is read first. Only a type-1 entry with this url is
     * removed. If a different disk was current, it is found again by url so the index follows the
     * shift; for example, current at 2 and removing index 1 moves the index to 1. If the removed
     * entry was the current one, the index is left unchanged.
     */
    public void removeDisk(String url) {
        String oldUrl = getCurDisk().url;
        for (int i = 0; i < mDiskList.size(); i++) {
            if (mDiskList.get(i).type == 1 && mDiskList.get(i).url.equals(url)) {
                mDiskList.remove(i);
                break;
            }
        }
        //设置以前的磁盘位置
        if (!oldUrl.equals(url)) {
            for (int i = 0; i < mDiskList.size(); i++) {
                if (mDiskList.get(i).url.equals(oldUrl)) {
                    mCurDiskIndex = i;
                    break;
                }
            }
        }
    }

    /**
     * Changes and logs the port of the first entry with this url, but only when the port differs,
     * so repeating the same port writes no log line.
     */
    public void updateDiskPort(String url, int port) {
        for (int i = 0; i < mDiskList.size(); i++) {
            if (url.equals(mDiskList.get(i).url) && mDiskList.get(i).port != port) {
                mDiskList.get(i).port = port;
                AppContext.writeLog("disk_helper", "disk:" + mDiskList.get(i).url + "  port change to " + port);
                break;
            }
        }
    }

    //检测相同名字
    public DiskInfo checkDiskExistsForName(String url, String name) {
        DiskInfo disk = null;
        for (int i = 0; i < mDiskList.size(); i++) {
            if ((name.equals(mDiskList.get(i).name)) && !url.equals(mDiskList.get(i).url)) {
                disk = mDiskList.get(i);
                break;
            }
        }
        return disk;
    }

    //检测磁盘，避免重复
    public boolean checkDiskExists(String url) {
        boolean exists = false;
        for (int i = 0; i < mDiskList.size(); i++) {
            if (url.equals(mDiskList.get(i).url)) {
                exists = true;
                break;
            }
        }
        return exists;
    }
}
