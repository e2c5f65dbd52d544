/*
 * Abstract base for stores of local items of one generic type: subclasses supply listing, paging,
 * saving, deleting and counting, while this class holds the shared Android context and a cancel
 * flag that long bulk operations can poll.
 */
package com.garlanix.cloud.provider;

import android.content.Context;
import android.support.annotation.NonNull;

import com.garlanix.cloud.disk.log.HMLog;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public abstract class LocalDataInfoDao<DataInfo> {
	public static final int PAGE_SIZE = 20;
	/**
	 * Static, so every subclass instance shares the context passed to the most recent constructor
	 * call, and static accessors in subclasses read it from here.
	 */
	protected static Context mContext;
	public static HMLog log = new HMLog("DataInfo");
	public static long lastSendTime = 0;
	/**
	 * LocalDownloadDao's bulk delete reads this before each item and resets it to false when it
	 * stops.
	 */
	protected boolean isCanceled = false;

	public void setCanceled(boolean canceled) {
		isCanceled = canceled;
	}

	@NonNull
	public abstract List<DataInfo> getAllFromLocal();

	@NonNull
	public List<DataInfo> getAllDisplayName() {
		return new ArrayList<>();
	}

	@NonNull
	public abstract List<DataInfo> getDataByIds(Collection<Long> ids);

	public abstract boolean saveData2LocalDb(DataInfo obj);


	public abstract boolean saveData(DataInfo obj, String filePath, String dstDir);


	public abstract boolean saveData(DataInfo obj, Collection<DataInfo> list);

	public abstract List<DataInfo> getListByPage(int page, int pageSize);

	public abstract boolean deleteDataInfo(DataInfo obj);

	public abstract boolean deleteDataInfoById(Collection<Long> ids);


	public abstract boolean deleteDataInfo(Collection<DataInfo> obj, DeleteLocalListener listener);

	/**
	 * delete the file info not exists in the param 'obj'
	 */
	public abstract boolean deleteExceptDataInfo(Collection<DataInfo> obj, DeleteLocalListener listener);

	public abstract boolean deleteAll();

	public abstract int getTotalNum();

	public LocalDataInfoDao(Context context) {
		mContext = context;
	}
}
