/*
 * Holds one process-wide list of FileInfo, created lazily through the holder class on the first
 * getInstance call. Callers replace the contents with firstFill or append with add and addAll.
 * getData returns the live list itself, so changes made through it are seen by every user, and no
 * method is synchronized.
 */
package com.garlanix.cloud.utils;

import com.garlanix.cloud.model.FileInfo;

import java.util.ArrayList;
import java.util.List;

public class DataTempStore {
	List<FileInfo> mList = new ArrayList<>();
	private DataTempStore() {

	}

	private static final class DataTempStoreHolder {
		public static final DataTempStore instance = new DataTempStore();
	}

	public static DataTempStore getInstance() {
		return DataTempStoreHolder.instance;
	}

	public void add(FileInfo fileInfo) {
		mList.add(fileInfo);
	}

	public void addAll(List<FileInfo> fileInfoList) {
		mList.addAll(fileInfoList);
	}

	public void clear() {
		mList.clear();
	}

	/**
	 * Clears before adding, so afterwards the list equals the argument. Passing the list returned
	 * by getData empties it first and leaves it empty.
	 */
	public void firstFill(List<FileInfo> fileInfoList) {
		mList.clear();
		mList.addAll(fileInfoList);
	}

	public List<FileInfo> getData() {
		return mList;
	}
}
