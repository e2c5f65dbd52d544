/*
 * Tracks one download's metadata, status and loaded byte count, and announces each change with an
 * app broadcast whose action is mUpdateBroadcast. setLoadedSize and notifyDownloadStatus both go
 * through notifyDownloadProgress, which pauses the calling thread for 100 ms after each broadcast.
 */
package com.garlanix.cloud.bean;

import android.content.Intent;
import android.os.Handler;
import android.util.Log;

import com.garlanix.cloud.AppContext;
import com.garlanix.cloud.api.Const;
import com.garlanix.cloud.api.Tools;
import com.garlanix.cloud.observer.DownloadObserver;

import java.io.File;
import java.io.Serializable;

public class DownloadBean implements Serializable {

	// 在更新列表之前必须设置这个属性以便有广播
	public String mUpdateBroadcast = "";
	public int mDownloadStatus = 0;
	public int id = 0;
	public String date = "";
	public String name = "";
	public String url = "";
	public String icon = "";
	public int type = 0;
	public long size = 0;
	public long time = 0;
	public int moid = 0;
	public Handler mNotifyHandle;
	// in order to download here we need local path.
	public String targetUrl = "";

	/**
	 * Written through setLoadedSize, so every update triggers a notification.
	 */
	private long loadedSize = 0;
	public DownloadObserver observer = null;

	public void setUpdateBroadcast(String info) {
		mUpdateBroadcast = info;
	}

	public void setSize(int size) {
		this.size = size;
	}

	/**
	 * Returns 0% when size is 0. Otherwise the fraction goes to Const.DEC_FORMAT; for example, 512
	 * of 2048 gives 0.25.
	 */
	public String getProgressTxt() {
		String str = "0%";
		if (size != 0) {
			double d = (loadedSize * 1.0) / size;
			str = Const.DEC_FORMAT.format(d);
		}
		return str;
	}

	public void setDownloadStatus(int status) {
		mDownloadStatus = status;
	}

	public int getProgressInt(int mItemMaxProgress) {
		// Has no zero guard: with size 0 the double division gives NaN or infinity, which the cast
		// turns into 0 or Integer.MAX_VALUE. For example, 512 of 2048 with a max of 100 gives 25.
		int d = (int) ((loadedSize * mItemMaxProgress * 1.0) / size);
		return d;
	}

	/**
	 * get current loaded file size(download.tmp)
	 * */
	public static long getLoadedFileSize(String filename) {
		long loadedLength = 0;
		// The finished file counts first. Only when it is absent is the .tmp partial measured, and
		// the result is 0 when neither exists.
		String fileLocalPath = Const.FILE_FOLDER + filename;
		File srcFile = new File(fileLocalPath);

		if (srcFile.exists()) {
			loadedLength = srcFile.length();
		} else {
			File tmpFile = new File(fileLocalPath + ".tmp");
			if (tmpFile.exists()) {
				loadedLength = tmpFile.length();
			}
		}
		return loadedLength;
	}

	public void notifyDownloadStatus(int status) {

		mDownloadStatus = status;
		// notify observer
		notifyDownloadProgress();
	}

	public long getLoadedSize() {
		return loadedSize;
	}

	public void setLoadedSize(long loadedSize) {
		this.loadedSize = loadedSize;
		// notify observer
		notifyDownloadProgress();
	}

	public void clearLastObserverSize() {
	}

	public void notifyDownloadProgress() {
		// Without a broadcast action nothing is sent and no pause happens.
		if (mUpdateBroadcast == null || mUpdateBroadcast.equals("")) {
			return;
		}
		Intent intent = new Intent();
		intent.setAction(mUpdateBroadcast);
		if (mDownloadStatus == 12291) {
			Log.d("xiege", "");
		}
		AppContext.sendHameBroadcast(intent);
		try {
			// Blocks the caller, so each progress or status update costs at least 100 ms.
			Thread.sleep(100);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
	}

	public CharSequence getProgressString() {
		CharSequence str = Tools.formatPhysicalSpace2Text(loadedSize) + "/" + Tools.formatPhysicalSpace2Text(size);

		return str;
	}

	public DownloadObserver getDownloadObserver() {
		return observer;
	}

	/**
	 * Ignores its argument and clears whatever observer is set.
	 */
	public void clearDownloadObserver(DownloadObserver obs) {
		observer = null;
	}

	public boolean setDownloadObserver(DownloadObserver observer) {
		this.observer = observer;
		return true;
	}

}
