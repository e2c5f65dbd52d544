/*
 * Represents one file transfer: it maps to a row of the uploadFile SQLite table, tracks how many
 * bytes are done, and broadcasts a progress intent when status or loaded size changes.
 * sql$createTable and transform2ContentValues share the column-name constants, so the statement
 * and the inserted values always name the same columns. Progress is read through getProgressTxt,
 * getProgressInt and getProgressString, all computed from loadedSize and size. An observer and an
 * anchor view can be attached, and they are cleared together.
 */
package com.garlanix.cloud.bean;

import android.content.ContentValues;
import android.content.Intent;
import android.view.View;

import com.garlanix.cloud.AppContext;
import com.garlanix.cloud.api.Const;
import com.garlanix.cloud.api.Tools;
import com.garlanix.cloud.observer.UploadObserver;

import java.io.File;
import java.io.Serializable;

/**
 * Description: 上传对对象
 *
 */
public class UploadBean implements Serializable {
	
	public static String TABLE = "uploadFile";
	
    public static String _ID = "id";
    public static String _NAME = "name";
    public static String _URL = "url";
    public static String _FILE_TYPE = "type";
    public static String _MODIFY_TIME = "modify_time";
    public static String _UPLOAD_TIME = "upload_time";
    public static String _SIZE = "size";

	/**
	 * id is the table's primary key; createUploadBean fills it from the current time in
	 * milliseconds.
	 */
	public long id;
	public int type;
	public String date;
	public String name;
	public String url;
	public String mFileCRC;
	public String mUpdateBroadcast = "";
    public long size = 0;  
    public long modify_time = 0;
    public long upload_time = 0;
    public int mUploadStatus;
	private boolean enableUpload = false;
	private boolean delete = false;
	private int position = 0;
	public long time;
	
	private long loadedSize;
	private long readedSize;
	
	public UploadObserver observer;
	public View anchorView;
	public boolean mIsUpload = false;
	
	public long getReadedSize() {
		return readedSize;
	}
	public void setReadedSize(long readedSize) {
		this.readedSize = readedSize;
	}
	
    /**
     * Description:	创建上传记录
     *
     * @return		SQL语句
     */
    public static String sql$createTable() {

        // The if not exists clause means running this against a database that already has the
        // table makes no change.
        String sql = "create table if not exists "
                + TABLE + " (" + 
        		_ID + " LONG PRIMARY KEY,"
                + _NAME + " TEXT,"
                + _URL + " TEXT,"
                + _FILE_TYPE + " TEXT,"
                + _MODIFY_TIME + " LONG,"
                + _UPLOAD_TIME + " LONG,"
                + _SIZE + " LONG"
                + ");";
        return sql;
    }
    
    /**
     * Description: 转换数据对像
     *
     * @return
     */
    public ContentValues transform2ContentValues() {
        
        // Only the seven table columns are put; date, mFileCRC, loadedSize and the other progress
        // fields are not stored.
        ContentValues cv = new ContentValues();
        cv.put(_ID, id); 
        cv.put(_NAME, name);
        cv.put(_URL, url);
        cv.put(_FILE_TYPE, type);
        cv.put(_MODIFY_TIME, modify_time);
        cv.put(_UPLOAD_TIME, upload_time);
        cv.put(_SIZE, size);
        return cv;
    }
    
    public  static UploadBean createUploadBean(String name, int type, String url, String icon, long time, long size, long loadedSize) {
    	UploadBean bean = new UploadBean();
    	// The id comes from the clock, not from the arguments.
    	bean.id = System.currentTimeMillis();
    	bean.name = name;
		bean.type = type;
		bean.url = url;
		bean.time = time;
		bean.size = size;
		bean.loadedSize = loadedSize;
		// New beans start with status 16386; setUploadStatus and notifyUploadStatus replace it
		// later.
		bean.mUploadStatus = 16386;
		return bean;
    }

	public String getProgressTxt() {
		String resStr = "0%";
		// A zero size returns "0%" instead of dividing by zero; otherwise the fraction, e.g. 512
		// of 2048 bytes gives 0.25, is formatted by Const.DEC_FORMAT.
		if(size != 0) {
			double result = (double)loadedSize * 1.0 / size;
			resStr = Const.DEC_FORMAT.format(result);
		}
		return resStr;
	}
	
	public void setPosition(int value) {
		this.position = value;
	}
	
	public void setUploadStatus(int status) {
		this.mUploadStatus = status;
	}
	
	public int getPosition() {
		return position;
	}
	
	public int getProgressInt(int max) {
		// Scales loadedSize to the range 0..max: 512 of 2048 bytes with max 100 gives 25. With
		// size 0 the double division gives infinity or NaN, which the int cast turns into
		// Integer.MAX_VALUE or 0.
		int result = (int) ((double)loadedSize * (double)max * 1.0 / size);
		return result;
	}
	
	public void setUpdateBroadcast(String broadcast) {
		mUpdateBroadcast = broadcast;
	}
	
	public String getUpdateBroadcast() {
		return mUpdateBroadcast;
	}
	
	public void notifyUploadStatus(int statusFlag) {
		// Status is stored before the broadcast, so receivers read the new value.
		mUploadStatus = statusFlag;
		notifyUploadProgress();
	}
	
	public static long getLoadedFileSize(String name) {
		long loadedSize = 0;
		// Looks for the finished file under Const.FILE_FOLDER first, then for the same name with a
		// .tmp suffix, and returns 0 if neither exists. The name is appended to the folder with no
		// separator added.
		String localPath = Const.FILE_FOLDER + name;
		File localFile = new File(localPath);
		if( localFile.exists() ) {
			loadedSize = localFile.length();
		} else {
			File tmpFile = new File(localPath + ".tmp");
			if(tmpFile.exists()) {
				loadedSize = tmpFile.length();
			}
		}
		return loadedSize;
	}
	
	public long getLoadedSize() {
		return loadedSize;
	}
	
	public void setLoadedSize(long loaded) {
		loadedSize = loaded;
		notifyUploadProgress();
	}
	
	public void notifyUploadProgress() {
		// No intent is sent when mUpdateBroadcast is null or empty, which is its default.
		if(mUpdateBroadcast != null && !mUpdateBroadcast.equals("")) {
			Intent i = new Intent();
			i.setAction(mUpdateBroadcast);
			AppContext.sendHameBroadcast(i);
			try {
				// The 100 ms pause follows every broadcast, so rapid progress updates are spaced
				// out and each call blocks its own thread for that time.
				Thread.sleep(100);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}		
	}
	
	public CharSequence getProgressString() {
		// Both byte counts go through Tools.formatPhysicalSpace2Text and are joined by a slash.
		String line = Tools.formatPhysicalSpace2Text(loadedSize) + 
				"/" + Tools.formatPhysicalSpace2Text(size);
		return line;
	}
	
	public void setEnableUpload(boolean bool) {
		enableUpload = bool;
	}
	
	public boolean isenableUpload() {
		return enableUpload;
	}
	
	public UploadObserver getUploadObserver() {
		return observer;
	}
	
	public void clearUploadObserver(UploadObserver obs) {
		// Clears only when obs is the same instance now attached, so an older observer cannot
		// detach a newer one.
		if(observer != null && observer == obs) {
			observer = null;
			anchorView = null;
		}
	}
	
	public boolean setUploadObserver(UploadObserver obs) {
		// Replaces any previous observer, resets anchorView each time and always returns true.
		observer = obs;
		anchorView = null;
		return true;
	}
	
	public void setDelete(boolean bool) {
		delete = bool;
	}
	
	public boolean needDelete() {
		return delete;
	}
}
