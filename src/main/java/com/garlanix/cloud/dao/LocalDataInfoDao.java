/*
 * Defines the shared contract for local data stores of one element type: saving an item (with a
 * failed list, into a directory, or as a local record), listing all items or one page of them,
 * counting them, looking items up by id, and deleting by item, by id, by collection, everything,
 * or everything except a given list. All subclasses share one static Context and logger. Each
 * instance holds a delete callback, which it only stores and returns.
 */
package com.garlanix.cloud.dao;

import android.content.Context;
import android.support.annotation.NonNull;

import com.garlanix.cloud.ui.fragment.BaseLocalDataListFragment;
import com.garlanix.cloud.disk.log.HMLog;

import java.util.Collection;
import java.util.List;

/**
 * 本地数据接口
 */
public abstract class LocalDataInfoDao<DataInfo> {

    /**
     * Static, so each constructor call overwrites it for every subclass;
     * LocalDownloadDao.getInstance builds its instance from whatever Context was stored last.
     */
    protected static Context mContext;
    public static HMLog log = new HMLog("DataInfo");

    public static final int PAGE_SIZE = 20;

    private BaseLocalDataListFragment.DeleteCallBack deleteCallBack;

    public void setDeleteCallBack(BaseLocalDataListFragment.DeleteCallBack deleteCallBack) {
        this.deleteCallBack = deleteCallBack;
    }

    public BaseLocalDataListFragment.DeleteCallBack getDeleteCallBack() {
        return deleteCallBack;
    }

    public LocalDataInfoDao(Context mContext) {
        this.mContext = mContext;
    }

    public abstract boolean saveData(DataInfo info, Collection<DataInfo> failedList);

    public abstract boolean saveData(DataInfo info, String localdir);

    public abstract boolean saveData2LocalDb(DataInfo info);

    @NonNull
    public abstract List<DataInfo> getAllFromLocal();

    public abstract boolean deleteDataInfo(DataInfo dataInfo);

    public abstract boolean deleteDataInfo(Collection<DataInfo> dataInfoList);

    public abstract boolean deleteDataInfoById(Collection<Long> Ids);
    public abstract boolean deleteExceptDataInfo(Collection<DataInfo> list);

    public abstract int getTotalNum();

    public abstract List<DataInfo> getListByPage(int page, int size);

    public abstract boolean deleteAll();

    @NonNull
    public abstract List<DataInfo> getDataByIds(Collection<Long> ids);
}
