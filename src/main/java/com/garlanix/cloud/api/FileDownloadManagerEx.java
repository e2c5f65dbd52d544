/*
 * Queues, runs and retries media downloads, then publishes each finished file to the device's
 * MediaStore. A singleton from getInstance holds the loading, waiting and failed lists.
 * newDownloadFile either starts a DownloadThread or parks the bean in the waiting list.
 * downloadFile runs the same thread body on a caller-supplied executor and tracks the bean in
 * loadList until run() removes it. Each DownloadThread downloads into the external cache dir
 * through HMI.downAllFileEx and copies the result into MediaStore via insert2dataBase; on failure
 * it records the bean as failed and posts to mMsgHandle, which broadcasts it.
 */
package com.garlanix.cloud.api;

import android.annotation.SuppressLint;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.util.Log;

import com.garlanix.cloud.AppContext;
import com.garlanix.cloud.bean.DownloadBean;
import com.garlanix.cloud.helper.PhoneHelper;
import com.garlanix.cloud.observer.DownloadObserver;
import com.garlanix.cloud.utils.MimeUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.concurrent.Executor;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

@SuppressLint("HandlerLeak")
public class FileDownloadManagerEx {
	public static final String KEY_NO_WIFI_DOWNLOAD = "noWifiUpload";
	/**
	 * Limit checked by isLoadding: with 1, a single bean in mListLoading is enough to send new
	 * requests to the waiting list.
	 */
	public static final int THREAD_COUNT = 1;
	private static FileDownloadManagerEx mInstance ;
	private LinkedList<DownloadBean>  mListLoading ;
	private LinkedList<DownloadBean>  mListWaitting ;
	private LinkedList<DownloadBean>  mListFailed ;
	private Context mContext;
	/**
	 * Running byte counter, fed by setLoadedSize and reset by initLoadedSize.
	 */
	private long mLoadedSize = 0 ;
	private long mTotalSize = 0 ;
	private DownloadObserver  mObserver = null ;
	/**
	 * Beans submitted through downloadFile; each is removed at the end of its DownloadThread.run,
	 * so an empty list is what isFinished reports as done. The synchronized wrapper lets executor
	 * threads remove entries while callers add them.
	 */
	List<DownloadBean> loadList = Collections.synchronizedList(new ArrayList<DownloadBean>());	
	List<DownloadBean> failedList = Collections.synchronizedList(new ArrayList<DownloadBean>());	

	/**
	 * Broadcasts a failed download to the UI.
	 */
    public  final Handler mMsgHandle = new Handler() {
    	// Handler() with no Looper argument binds to the thread that first calls getInstance, so
    	// run() posts here from its worker thread. msg.what is not checked: any message whose obj
    	// is a DownloadBean triggers the broadcast, and arg1 is forwarded unchanged as the
    	// isSdcardSapceNotEnough extra.
    	@Override
		public void handleMessage(Message msg) {
			try {
				DownloadBean info = (DownloadBean) msg.obj;
				if(info != null){
					Intent intent =  new Intent();
					intent.setAction("com.garlanix.cloud.file.local.down.bean.failed");   
					intent.putExtra("isSdcardSapceNotEnough",msg.arg1);
					mContext.sendBroadcast(intent);    
				}
			} catch (Exception e) {
			}
		};
	};
    
	private FileDownloadManagerEx(Context context) {
		this.mContext = context;
		init(context);
	}

	/**
	 * Each list is created only while still null, so calling init again never discards queued
	 * beans.
	 */
	private void init(Context context) {
		if(mListLoading == null){
			mListLoading = new LinkedList<>();
		}
		if(mListWaitting == null){
			mListWaitting = new LinkedList<>();
		}
		if(mListFailed == null){
			mListFailed = new LinkedList<>();
		}
	}

	/**
	 * Empties only the loading and waiting lists; threads already started keep running and
	 * loadList is left as is.
	 */
	public void cancelDown(){
		mListLoading.clear();
		mListWaitting.clear();
	}
	
	public void setObserver(DownloadObserver observer){
		this.mObserver = observer;
	}
	
	/**
	 * Lazy singleton: the context from the first call is kept for the life of the process, and
	 * later ctx arguments are ignored.
	 */
	public static FileDownloadManagerEx getInstance(Context ctx){
		if (mInstance == null) {
			mInstance = new FileDownloadManagerEx(ctx);
		}
		return mInstance;
	}

	public long getLoadedSize(){
		return mLoadedSize;
	}
	
	public void initLoadedSize(){
		mLoadedSize = 0;
	}
	
	/**
	 * Adds to the counter rather than replacing it, e.g. setLoadedSize(100) then setLoadedSize(50)
	 * leaves 150 until initLoadedSize.
	 */
	public void setLoadedSize(long loadedSize){
		synchronized (this) {
			mLoadedSize += loadedSize;
		}
	}

	public long getTotalSize(){
		return mTotalSize;
	}
	
	public void setTotalSize(long totalSize){
		mTotalSize = totalSize;
	}
	
	public LinkedList<DownloadBean> getWattingList(){
		return mListWaitting;
	}
	public LinkedList<DownloadBean>  getFailedList(){
		return mListFailed;
	}
	
	
	/**
	 * Linear search by url under the failed-list lock; returns the first match or null.
	 */
	public DownloadBean isFailed(String url){
		synchronized (mListFailed) {
			for (DownloadBean bean : mListFailed) {
				if(bean.url.equals(url)){
					return  bean;
				}
			}
		}
		return null;
	}
	
	public DownloadBean isLoading(String url){
		synchronized (mListLoading) {
			Iterator<DownloadBean> it = mListLoading.iterator();
			while (it.hasNext()) {
				DownloadBean bean = it.next();
				if (bean.url.equals(url)) {
					return bean;
				}
			}
		}
		return null;
	}
	
	public DownloadBean isLoading(long _id){
		synchronized (mListLoading) {
			Iterator<DownloadBean> it = mListLoading.iterator();
			while (it.hasNext()) {
				DownloadBean bean = it.next();
				if (bean.id == _id) {
					return bean;
				}
			}
		}
		return null;
	}
	
	public void goonDownloadBean(DownloadBean bean){
		doDownload(bean,true);
	}
	
	public void newDownloadFile(DownloadBean dBean){
		doDownload(dBean);
	}
	
	/**
	 * The DownloadThread is handed to exec as a plain Runnable, so the loading and waiting lists
	 * are bypassed and the executor alone decides how many run at once.
	 */
	public synchronized void  downloadFile(DownloadBean dBean, Executor exec){
		DownloadThread downThread =new  DownloadThread(dBean);
		exec.execute(downThread);
		loadList.add(dBean);
	}
	public boolean isFinished(){
		return loadList.isEmpty();
	}
	public List<DownloadBean> getLoadingList(){
		return loadList;
	}
	
	public void cleanLoadingList(){
		loadList.clear();
	}
	
	/**
	 * True once mListLoading holds THREAD_COUNT beans, i.e. one.
	 */
	private boolean isLoadding(){
		synchronized (mListLoading) {
			return mListLoading.size() >= THREAD_COUNT;
		}
	}
	
	public void setDownloadObserver(DownloadObserver observer){
		mObserver = observer;
	}
	
	private void add2Failed(DownloadBean dBean){
		synchronized (mListFailed) {
			if(!mListFailed.contains(dBean)){
				mListFailed.addLast(dBean);
			}
		}
	}

	/**
	 * Replays the failed beans in order through one single-thread executor, so they download one
	 * after another. AppContext.mCancelClicked is checked before each submit; once set, queued
	 * work is interrupted with shutdownNow, the failed list and loadList are emptied and the loop
	 * stops. Because the failed-list lock is held until the final clear, a replayed bean that
	 * fails again waits in add2Failed, and its re-add survives the clear.
	 */
	public void reDownloadFromFailedList() {
		ExecutorService exce = Executors.newSingleThreadExecutor();
		synchronized (mListFailed) {
		Iterator<DownloadBean> it = mListFailed.iterator();
		while (it.hasNext()) {
			DownloadBean bean = it.next();
			if(!AppContext.mCancelClicked){
				downloadFile(bean,exce);
			}else{
				if (!exce.isShutdown()) {
					exce.shutdownNow();
					mListFailed.clear();
					cleanLoadingList();
				}
				break;
			}
		}
		mListFailed.clear();
		}
	}

	private void add2Watting(DownloadBean dBean){
		synchronized (mListWaitting) {
			if(!mListWaitting.contains(dBean)){
				mListWaitting.addLast(dBean);
			}
		}
	}
	
	/**
	 * Starts a thread at once unless isLoadding reports the slot taken; otherwise the bean is
	 * appended to the waiting list, where duplicates are ignored.
	 */
	private void doDownload(DownloadBean dBean){
		if (isLoadding()) {
			add2Watting(dBean);
		}else{
			doDownload(dBean,true);
		}
	}
	
	/**
	 * isEmpty is set when the waiting list has entries; the first waiting bean is then started
	 * without being removed from mListWaitting.
	 */
	private void checkIsWatting(){
		if(!isLoadding()){
			boolean isEmpty = false;
			synchronized (mListWaitting) {
				if(mListWaitting.size()>0){
					isEmpty = true;
				}
			}
			if(isEmpty){
				Log.e("denglin","checkIsWatting  = "+mListWaitting.size());
				doDownload(mListWaitting.getFirst(),true);
			}
		}
	}
	
	/**
	 * When flag is false the thread is only built and never started.
	 */
	private void doDownload(DownloadBean dBean,boolean flag){
		DownloadThread downThread =new  DownloadThread(dBean);
		if(flag){
			downThread.start();
		}
	}
	
	/**
	 * Checks mListLoading first, then mListWaitting; null means the url is in neither, and the
	 * failed list is not consulted.
	 */
	public DownloadBean isLoad(String url){
		DownloadBean bean = isLoading(url);
		if (bean == null) {
			bean = isWaitting(url);
		}
		return bean;
	}
	
	public DownloadBean isWaitting(String url){
		synchronized (mListWaitting) {
			Iterator<DownloadBean> it = mListWaitting.iterator();
			while (it.hasNext()) {
				DownloadBean bean = it.next();
				if (bean.url.equals(url)) {
					return bean;
				}
			}
		}
		return null;
	}
	
	
	public void cleanUploadList(){
		synchronized (mListLoading) {
			for (DownloadBean bean : mListLoading) {
				removeBean(bean,true);
			}
		}
	}
	
	/**
	 * forever is not read; the bean is only taken out of mListLoading.
	 */
	public void removeBean(DownloadBean bean,boolean forever){
		synchronized (mListLoading) {
			mListLoading.remove(bean);
		}
	}
	
	class DownloadThread extends Thread{
		private DownloadBean bean;
		public DownloadThread(DownloadBean bean) {
			this.bean = bean;
		}
		
		@Override
		public void run() {
			AppContext.writeLog("download", "down URL:" + bean.url+"bean.targetUrl = "+bean.targetUrl);
			File file = new File(bean.targetUrl);
			/** 存在文件但大小不一致,删除旧文件 */
			try {
				// A stale file, e.g. 900 bytes on disk for a bean.size of 1000, is deleted here,
				// so the check below sees it as absent and downloads again.
				if(file.exists() && file.length()!=bean.size){
				     file.delete();
				}
			} catch (Exception e1) {
				e1.printStackTrace();
			}
			/** 跳过重复文件 */
			if(file.exists() && file.length()==bean.size){
				AppContext.writeLog("denglin", "下载的文件已存在本机");
				if(mObserver != null){
					mObserver.onDownloading(bean.size, bean.size);
				}
			}else{
				String mPath = "";
				String fileTargetDown = "";
				/** 不存在则准备缓存路径和目标目录 */
				if(!file.exists()){
					boolean isExternalExsit = PhoneHelper.innerSDCardExist();
					if(isExternalExsit){
						File cachePath = mContext.getExternalCacheDir();
						// The download lands in the app's external cache as <cache>/<name>;
						// insert2dataBase later copies it into MediaStore and deletes it.
						fileTargetDown = cachePath + "/"
								+bean.name;
						int moid = bean.moid;
						int mLocalMoid = AppContext.mLocalMoid;
						// Type 1 goes under Pictures and type 2 under Video; any other type leaves
						// mPath empty, so targetUrl becomes just the name.
						if(bean.type == 1){
							mPath = Const.FILE_DOWNLOAD_FOLDER+"Pictures"+File.separator;
						}else if(bean.type == 2){
							mPath = Const.FILE_DOWNLOAD_FOLDER+"Video"+File.separator;
						}
						File fileTarget = new File(mPath);
						if(!fileTarget.exists()){
							fileTarget.mkdirs();
						}
						bean.targetUrl = mPath+bean.name;
					}
				}
				boolean isFailed  = true;
				// 0 = success, -18 = treated as done without copying
				for (int i = 0; i < 3; i++) {
					// Up to three attempts, ending at the first 0 or -18. A 0 hands the outcome to
					// insert2dataBase, so a download whose copy fails is not retried here and is
					// reported failed.
					int ret = HMI.downAllFileEx(fileTargetDown, bean.id, bean.moid);
					AppContext.writeLog("denglin333", "bean.targetUrl = "+bean.targetUrl+" bean.moid = "+bean.moid+"  ret =" + ret);
					if (ret == 0 || ret == -18) {
						isFailed = false;
						if (ret == 0) {
							// A failed insert or copy counts as a failed download.
							isFailed = !insert2dataBase(bean,fileTargetDown);
						}
						break;
					}
				}
				if(isFailed){
					add2Failed(bean);
					Message msg = new Message();
					msg.what = 4097;
					msg.obj = bean;
					// arg1 is 0 when AppContext.isSdcardSapceNotEnough is set and 1 otherwise.
					msg.arg1 = AppContext.isSdcardSapceNotEnough ? 0:1;
					mMsgHandle.sendMessage(msg);
				}
			}
			// Reached after both the skip branch and the download branch, so isFinished turns true
			// once every bean given to downloadFile has passed through here.
			synchronized (loadList) {
				loadList.remove(bean);
			}
		}
	}

	/**
	 * Returns false when any step inside the try throws. DATE_MODIFIED treats bean.date as
	 * milliseconds, e.g. "5000" becomes 5 seconds; that parse runs before the try, so a
	 * non-numeric date throws out of this method instead of returning false.
	 */
	private boolean insert2dataBase(DownloadBean bean,String fileTargetDown){
		File fileTarget = new File(fileTargetDown);
		ContentValues values = new ContentValues();
		boolean isSuccess = true;
		if(bean.type == 1){
			values.put(MediaStore.Images.Media.DISPLAY_NAME, bean.name);
			values.put(MediaStore.Images.Media.DATA, bean.targetUrl);
			values.put(MediaStore.Images.Media.DATE_ADDED, new Date().getTime()/1000);
			values.put(MediaStore.Images.Media.DATE_MODIFIED, Long.parseLong(bean.date)/1000);
			values.put(MediaStore.Images.Media.SIZE, bean.size);
			values.put(MediaStore.Images.Media.MIME_TYPE, MimeUtils.getNativeMIMEType(bean.name));
		}else if(bean.type == 2){
			values.put(MediaStore.Video.Media.DISPLAY_NAME, bean.name);
			values.put(MediaStore.Video.Media.DATA, bean.targetUrl);
			values.put(MediaStore.Video.Media.DATE_ADDED, new Date().getTime()/1000);
			values.put(MediaStore.Video.Media.DATE_MODIFIED, Long.parseLong(bean.date)/1000);
			values.put(MediaStore.Video.Media.SIZE, bean.size);
			values.put(MediaStore.Video.Media.MIME_TYPE, MimeUtils.getNativeMIMEType(bean.name));
		}
		ContentResolver contentResolver = mContext.getContentResolver();
		try {
			// For a type other than 1 or 2, no entry is inserted and uri stays null.
			Uri uri = null;
			if(bean.type == 1){
			    uri = contentResolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
			}else if(bean.type == 2){
				uri = contentResolver.insert(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, values);
			}
			//从原来的文件拷贝到新的文件
			InputStream in = null;
			OutputStream out = null;
			try {
			    in = new FileInputStream(fileTarget.getPath());
			    // Streams the cached file into the new MediaStore entry 1024 bytes at a time.
			    int size = 1024;
			    byte[] buffer = new byte[size];
			    int length = -1;
			    if(uri != null){
			    	out = contentResolver.openOutputStream(uri);
			    }
			    while ((length = in.read(buffer)) != -1) {
			        out.write(buffer, 0, length);
			    }
			} finally {
			    if(in != null){
			        in.close();
			    }
			    if(out != null){
			        out.close();
			    }
			}
			//更新文件大小
			ContentValues sizeValues = new ContentValues();
			if(bean.type == 1){
				sizeValues.put(MediaStore.Images.Media.SIZE, bean.size);
			}else if(bean.type == 2){
				sizeValues.put(MediaStore.Video.Media.SIZE, bean.size);
			}
			if(uri != null){
				contentResolver.update(uri, sizeValues, null, null);
			}
			//删除缓存
			File tempFile =new File(fileTargetDown);
			if(tempFile.exists()){
				tempFile.delete();
			}
		} catch (Exception e) {
			Log.e("denglin444", ""+e);
			e.printStackTrace();
			isSuccess = false;
		}
		return  isSuccess;
	}
}
