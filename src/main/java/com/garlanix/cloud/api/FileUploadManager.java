/*
 * Runs uploads of local files one at a time; for video files, a thumbnail is uploaded after the
 * video. A singleton from getInstance holds the loading, waiting and failed lists. newUploadFile
 * either starts an UploadThread or parks the bean in the waiting list, and building an
 * UploadThread moves its bean into the loading list. When a thread finishes, it frees its loading
 * slot and calls checkIsWatting, which starts the head of the waiting list. Failed beans collect
 * until reUploadFromFailedList feeds them back through newUploadFile.
 */
package com.garlanix.cloud.api;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.util.Log;

import com.garlanix.cloud.AppContext;
import com.garlanix.cloud.bean.UploadBean;
import com.garlanix.cloud.observer.UploadObserver;

import java.util.Iterator;
import java.util.LinkedList;

@SuppressLint("HandlerLeak")
public class FileUploadManager {
	public static final String KEY_NO_WIFI_DOWNLOAD = "noWifiUpload";
	public static final int THREAD_COUNT = 1;
	private static FileUploadManager mInstance ;
	private LinkedList<UploadBean>  mListLoading ;
	private LinkedList<UploadBean>  mListWaitting ;
	private LinkedList<UploadBean>  mListFailed ;
	private AppContext application;
	private long mLoadedSize = 0 ;
	private long mTotalSize = 0 ;
	private UploadObserver  mObserver = null ;
	/**
	 * Held only for callers of setSyncType and getSyncType; -1 until set.
	 */
	private int mSyncType = -1 ;
	/**
	 * Receives the finished upload bean from the upload thread.
	 */
    public  final Handler mMsgHandle = new Handler() {
    	// Only copies mUploadStatus into a local; the message has no other effect here.
    	@Override
		public void handleMessage(Message msg) {
			try {
				UploadBean info = (UploadBean) msg.obj;
				if(info != null){
					int status_ = info.mUploadStatus;
				}
			} catch (Exception e) {
			}
		};
	};
    
	private FileUploadManager(Context context) {
		// The context is cast directly, so the first getInstance call must pass the AppContext
		// instance or it throws ClassCastException.
		this.application = (AppContext) context;
		init(context);
	}

	private void init(Context context) {
		if(mListLoading == null){
			mListLoading = new LinkedList<UploadBean>();
		}
		if(mListWaitting == null){
			mListWaitting = new LinkedList<UploadBean>();
		}
		if(mListFailed == null){
			mListFailed = new LinkedList<UploadBean>();
		}
	}

	public void setObserver(UploadObserver observer){
		this.mObserver = observer;
	}
	
	public static FileUploadManager getInstance(Context ctx){
		if (mInstance == null) {
			mInstance = new FileUploadManager(ctx);
		}
		return mInstance;
	}

	public void setSyncType(int syncType) {
		mSyncType = syncType;
	}
	
	public int getSyncType() {
		return mSyncType;
	}
	public long getLoadedSize(){
		return mLoadedSize;
	}
	
	public void initLoadedSize(){
		mLoadedSize = 0;
	}
	
	/**
	 * Accumulates, e.g. calls with 100 and then 50 give 150 until initLoadedSize.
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
	
	public LinkedList<UploadBean> getLoadingList(){
		return mListLoading;
	}
	
	public LinkedList<UploadBean> getWattingList(){
		return mListWaitting;
	}
	
	public LinkedList<UploadBean>  getFailedList(){
		return mListFailed;
	}
	
	public UploadBean isFailed(String url){
		synchronized (mListFailed) {
			Iterator<UploadBean> it = mListFailed.iterator();
			while (it.hasNext()) {
				UploadBean bean = it.next();
				if (bean.url.equals(url)) {
					return bean;
				}
			}
		}
		return null;
	}
	
	public void add2Failed(UploadBean uBean){
		synchronized (mListFailed) {
			if(!mListFailed.contains(uBean)){
				mListFailed.addLast(uBean);
			}
		}
	}
	
	/**
	 * Each failed bean goes through newUploadFile: the first starts if no upload holds the slot,
	 * and the rest queue in mListWaitting. The list is cleared while still locked, so a thread
	 * that fails again meanwhile waits in add2Failed, and its re-add survives the clear.
	 */
	public void reUploadFromFailedList() {
		synchronized (mListFailed) {
			Iterator<UploadBean> it = mListFailed.iterator();
			while (it.hasNext()) {
				UploadBean bean = it.next();
				newUploadFile(bean);
			}
			mListFailed.clear();
		}
	}
	
	public UploadBean isLoading(String url){
		synchronized (mListLoading) {
			Iterator<UploadBean> it = mListLoading.iterator();
			while (it.hasNext()) {
				UploadBean bean = it.next();
				if (bean.url.equals(url)) {
					return bean;
				}
			}
		}
		return null;
	}
	
	public UploadBean isLoading(long _id){
		synchronized (mListLoading) {
			Iterator<UploadBean> it = mListLoading.iterator();
			while (it.hasNext()) {
				UploadBean bean = it.next();
				if (bean.id == _id) {
					return bean;
				}
			}
		}
		return null;
	}
	
	public void goonUploadBean(UploadBean bean){
		doUpload(bean,true);
	}
	
	public void newUploadFile(UploadBean dBean){
		doUpload(dBean);
	}
	
	/**
	 * With THREAD_COUNT 1, one bean in mListLoading makes newUploadFile queue instead of start.
	 */
	private boolean isLoadding(){
		synchronized (mListLoading) {
			return mListLoading.size() >= THREAD_COUNT;
		}
	}
	
	private void add2Watting(UploadBean dBean){
		synchronized (mListWaitting) {
			if(!mListWaitting.contains(dBean)){
				mListWaitting.addLast(dBean);
			}
		}
	}
	
	private void doUpload(UploadBean dBean){
		if (isLoadding()) {
			add2Watting(dBean);
		}else{
			doUpload(dBean,true);
		}
	}
	
	/**
	 * isEmpty is set when the waiting list has entries; the head is removed not here but by the
	 * UploadThread constructor.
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
				doUpload(mListWaitting.getFirst(),true);
			}
		}
	}
	
	/**
	 * Building the thread already moves the bean from waiting to loading even when flag is false
	 * and the thread never starts. A caller passing false therefore leaves the bean counted as loading.
	 */
	private void doUpload(UploadBean dBean,boolean flag){
		UploadThread downThread =new  UploadThread(dBean);
		if(flag){
			downThread.start();
			}
		}
		

		public UploadBean isLoad(String url) {
			UploadBean bean = isLoading(url);
			if (bean == null) {
				bean = isWaitting(url);
			}
			return bean;
		}
		
		public UploadBean isWaitting(String url){
			synchronized (mListWaitting) {
				Iterator<UploadBean> it = mListWaitting.iterator();
				while (it.hasNext()) {
					UploadBean bean = it.next();
					if (bean.url.equals(url)) {
						return bean;
					}
				}
			}
			return null;
		}
		
		
		/**
		 * Iterates over a copy so that removeBean can take entries out of mListLoading during the
		 * loop.
		 */
		public void cleanUploadList(){
			synchronized (mListLoading) {
				for (UploadBean bean : new LinkedList<UploadBean>(mListLoading)) {
					removeBean(bean,true);
				}
			}
		}
		
		/**
		 * Clears the bean's upload-enabled flag before removal; forever is not read.
		 */
		public void  removeBean(UploadBean bean,boolean forever){
			bean.setEnableUpload(false);
			synchronized (mListLoading) {
				mListLoading.remove(bean);
			}
		}
	
	
	class UploadThread extends Thread{
		private UploadBean bean;
		/**
		 * Puts the bean at the front of mListLoading once and drops it from the waiting list
		 * before any start, which is how checkIsWatting dequeues the head it passes in.
		 */
		public UploadThread(UploadBean bean) {
			this.bean = bean;
			this.bean.setEnableUpload(true);
			synchronized (mListLoading) {
				if(!mListLoading.contains(bean)){
					mListLoading.addFirst(bean);
				}
			}
			synchronized (mListWaitting) {
				mListWaitting.remove(bean);
			}
		}
		
		@Override
		public void run() {
			bean.notifyUploadStatus(16385);
			int ret = -1;
			AppContext.writeLog("upload", "upload URL:" + bean.url);
			boolean isFailed = true;
			// 0 = success, -18 = treated as done
			for (int i = 0; i < 3; i++) {
				// Up to three attempts. Type 2 uploads the file, then builds a 512x512 micro
				// thumbnail and uploads it only when the file upload returned 0; a failed
				// thumbnail is logged and leaves ret unchanged.
				if(bean.type == 2){
					//先上传视频文件, 再上传视频封面
					Log.e("denglin", "上传视频文件 bean.name = "+bean.name+"  上传前时间："+StringUtil.time2String(System.currentTimeMillis()));
					ret = HMI.upLoadFileEx(bean.url,1);
					Log.e("denglin", " bean.name= "+bean.name+"  上传前后时间："+StringUtil.time2String(System.currentTimeMillis()));
					try {
						//生成视频缩略图并上传到封面文件夹
						Bitmap bitmap = BitmapUtils.getVideoThumbnail(bean.url, 512, 512,  
			                    MediaStore.Video.Thumbnails.MICRO_KIND); 
						if(ret == 0 && bitmap != null){
							Log.e("denglin", "bitmap 大小 = "+BitmapUtils.compressBitmap(bitmap, 31).length/1024);
							// Integer.valueOf(bean.date) needs a date that fits an int; a parse
							// failure is caught below and only skips the thumbnail.
							int ret_thumb = HMI.uploadVideoThumb(0, 0,bean.size,Integer.valueOf(bean.date), bean.name, 
									BitmapUtils.compressBitmap(bitmap, 31),BitmapUtils.compressBitmap(bitmap, 31).length);
							if(ret_thumb < 0){
								AppContext.writeLog("denglin","upload video thumb_ret fail ret_thumb = "+ret_thumb+ " bean.url = "+bean.url+"bean.size = "+bean.size) ;
							}
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}else{
					ret = HMI.upLoadFileEx(bean.url,1);
				}
				if (ret == 0 || ret == -18) {
					isFailed = false;
					break;
				}
			}
			AppContext.writeLog("upload", "upload progress: ret:" + ret + "  size:"
					+ bean.size+ bean.url);
			if(ret != 0){
				// Out of space on the device: broadcasts, marks the bean failed, releases it from
				// mListLoading, starts the next waiting bean and returns early.
				if(ret == -23){
					//u盘 空间不足
					Intent intent = new Intent("com.garlanix.cloud.udisk_not_space");   
					AppContext.sendHameBroadcast(intent);
					add2Failed(bean);
					synchronized (mListLoading) {
						mListLoading.remove(bean);
					}
					checkIsWatting();
					return;
				}else{
					// Among non-zero codes, only -18 leaves isFailed false, so observers hear
					// about -18 results but not about a plain 0.
					if(mObserver !=null && !isFailed){
						mObserver.upLoading(bean.size);
					}
				}
			}
			if(isFailed){
				add2Failed(bean);
			}
			
			// A -21 bean stays in the failed list and is also appended to waiting, so it is tried
			// again once it reaches the head of the queue.
			if(ret == -21){
					synchronized (mListWaitting) {
						mListWaitting.add(bean);
					}
			}
			
			// Freeing the loading slot before checkIsWatting is what lets the next waiting bean
			// start.
			synchronized (mListLoading) {
				mListLoading.remove(bean);
			}
			
			checkIsWatting();
			
			// Sent for every upload that gets this far, whether it succeeded or failed; the -23
			// path returns before this.
			Message msg =new Message();
			msg.obj = bean;
			mMsgHandle.sendMessage(msg);
		
		
		}
	}

	
}
