/*
 * Backs up a phone's contacts, text messages, photos and videos to cloud storage through the HMI
 * calls, and restores them from per-phone cloud records, as a bound Android service. startSync and
 * restoreRecord each start their own thread. Both walk the data in pages using the
 * check...IsLoaded helpers, each of which appends one page to a list and sets a shared loaded flag
 * when a page comes back short. The page indexes (mCurLocalPager for local pages, mCurPager for
 * cloud pages) and the loaded flags are instance fields shared by both directions, so each phase
 * resets the ones it uses before its loop. Progress reaches the caller's Handler as numbered
 * messages through sendMessage, and the global AppContext.mCancelClicked flag is polled between
 * items to stop a run early.
 */
package com.garlanix.cloud.service;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Binder;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.provider.MediaStore;
import android.util.Log;

import com.garlanix.cloud.AppConfig;
import com.garlanix.cloud.AppContext;
import com.garlanix.cloud.R;
import com.garlanix.cloud.api.BitmapUtils;
import com.garlanix.cloud.api.ContactsManager;
import com.garlanix.cloud.api.FileDownloadManagerEx;
import com.garlanix.cloud.api.FileUploadManager;
import com.garlanix.cloud.api.HMI;
import com.garlanix.cloud.api.StringUtil;
import com.garlanix.cloud.bean.ContactInfo;
import com.garlanix.cloud.bean.DiskInfo;
import com.garlanix.cloud.bean.DownloadBean;
import com.garlanix.cloud.bean.PhoneInfo;
import com.garlanix.cloud.bean.PhotoInfo;
import com.garlanix.cloud.bean.RecodResultInfo;
import com.garlanix.cloud.bean.ResultInfo;
import com.garlanix.cloud.bean.SMSInfo;
import com.garlanix.cloud.bean.VideoInfo;
import com.garlanix.cloud.helper.CloudHelper;
import com.garlanix.cloud.helper.LocalFileHelper;
import com.garlanix.cloud.observer.DownloadObserver;
import com.garlanix.cloud.observer.UploadObserver;
import com.garlanix.cloud.ui.MainActivity;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONArray;
import org.json.JSONObject;

public class SyncDataService extends Service
{        
    public static final String TAG = "SyncDataService";
	  /**
	   * Returned from onBind, so a client that binds gets this service instance through getService
	   * and can call startSync or restoreRecord on it directly.
	   */
	  public class SyncDataBinder extends Binder 
	{		
		public SyncDataService getService() 
		{
			return SyncDataService.this;
		}
	}
	 
	@Override
	public void onCreate() 
	{		
		super.onCreate();
		// The service itself serves as the Context passed later to ContactsManager,
		// LocalFileHelper and CloudHelper calls.
		mContext = this;
		// Created once here; reStoreAllContacts builds another only if this field is null.
		mContactsManager = new ContactsManager(mContext);
	}

	@Override
	public boolean onUnbind(Intent intent) 
	{
		return super.onUnbind(intent);
	}

	@Override
	public IBinder onBind(Intent intent) 
	{
		// Every bind gets the same binder object, created by the field initializer.
		return binder;
	}
	
	@Override
	public void onDestroy() 
	{		
		super.onDestroy();	
	}


	
	/**
	 * Packs what, arg and obj into a new Message and posts it, so the handler runs the update on
	 * its own looper's thread rather than on the worker thread that calls this. Every progress
	 * code in this service goes through here, with arg landing in arg1.
	 */
	public void sendMessage(Handler handler, int what, int arg, Object obj) 
	{
		Message msg = new Message();
		msg.what = what;
		msg.obj = obj;
		msg.arg1 = arg;
		handler.sendMessage(msg);
	}


    private SyncDataBinder binder = new SyncDataBinder();
    private Context mContext;
	private ContactsManager mContactsManager = null;
	/**
	 * Per-type totals summed over checked phones in restoreRecord; only their sum is sent, as the
	 * argument of the 4105 message.
	 */
	private int mContactNumber = 0;
	private int mSmsNumber = 0;
	private int mPhotoNumber = 0;
	private int mVideoNumber = 0;
	/**
	 * Pages fetched from the cloud during a restore collect here. Each reStoreAll method clears
	 * its own list first, so only one phone's records of that type are held at a time.
	 */
	private ArrayList<PhotoInfo> mPhotoList = new ArrayList<PhotoInfo>();
	private ArrayList<VideoInfo> mVideoList = new ArrayList<VideoInfo>();
	private ArrayList<SMSInfo> mSMSList = new ArrayList<SMSInfo>();
	private ArrayList<ContactInfo> mContactList = new ArrayList<ContactInfo>();
	private ArrayList<ContactInfo> mLocalContactList = new ArrayList<ContactInfo>();
	/**
	 * Cloud page index. Cloud queries start at page 1, and each reStoreAll method sets it back to
	 * 1 before paging.
	 */
	private int mCurPager = 1;
	/**
	 * Local page index. Local queries start at page 0, and one counter serves contacts, messages,
	 * photos and videos in turn, so the backup rewinds it to 0 when each type's pages run out.
	 */
	private int mCurLocalPager = 0;
	/**
	 * Loaded flags end the paging loops. The check helpers set them on a short or empty page, and
	 * backup and restore share them, so each phase clears the flag it uses before looping.
	 */
	private boolean mIsContactsLoaded = false;
	private boolean mIsSmsLoaded = false;
	private boolean mIsPhotoLoaded = false;
	private boolean mIsVideoLoaded = false;
    
    /**
     * 开始备份
     * @param context
     * @param uploadMgr
     * @param handler
     * @param observer 
     */
    public void startSync( final Context context,final FileUploadManager uploadMgr , final Handler handler , UploadObserver observer )
    {
	   // Cleared before the thread starts so that a cancel left over from an earlier run does not
	   // stop this one at its first check.
	   AppContext.mCancelClicked = false;
       // The whole backup runs on one background thread. Progress reaches the UI only through
       // handler messages, and any exception ends the run with a log line and 16408.
       new Thread(new Runnable()
       {
           @Override
           public void run()
           {
        	   try 
               {
        		   // The fail lists are emptied so that after this run they hold only the items
        		   // that failed in it.
        		   DiskInfo disk =  AppContext.mDiskHelper.getLocalDisk();
        		   disk.messages.sync_fail_list.clear();
        		   disk.contacts.sync_fail_list.clear();
        		   disk.photos.list_sync_fail.clear();
				   disk.videos.list_sync_fail.clear();
        		   AppContext.mDiskHelper.getCurCloudDisk();
            	   
            	   if (disk != null) 
                   {
                       // If the four counts sum to zero, the run ends at once: the
                       // sync-in-progress flag on MainActivity is cleared and 16390 is sent
                       // instead of any phase messages.
                       int total = disk.contacts.number + disk.messages.number + disk.photos.number + disk.videos.number;
                       mIsContactsLoaded = false;
                       mCurLocalPager = 0;
                       // The chained assignment copies the false just set, so all four loaded
                       // flags start false.
                       mIsVideoLoaded = mIsPhotoLoaded = mIsSmsLoaded = mIsContactsLoaded;
                       if (total == 0) 
                       {
                           MainActivity.mSyncDoing = false;
                           sendMessage(handler, 16390, 0, 0);
                           return;
                       } 

                       // 同步通讯录
                       sendMessage(handler, 16385, R.string.sync_contacts, disk.contacts.number);
                       if (disk != null && disk.contacts != null) 
                       {                    	     
                    	   // The list is refilled from the phone, so clearing it first keeps a
                    	   // second run from holding every contact twice.
                    	   disk.contacts.list.clear();
                    	   
                    	   //获取所有的联系人
                    	   while (!mIsContactsLoaded) 
                           {
                    		   // A cancel returns from run() without sending any further message,
                    		   // unlike an exception, which sends 16408.
                    		   if (AppContext.mCancelClicked) 
                    		   {
 								    return;
							   }                    		   
                    		   // Pages of 40 are read until a page comes back short. For 95
                    		   // contacts the calls return 40, 40 and 15; for exactly 80 a third
                    		   // call returns 0, which also ends the loop.
                    		   int cnt = checkLocalContactsIsLoaded(disk);
                    		   if( cnt < 40 )
                    		   {
                    			   mIsContactsLoaded = true;
                    			   mCurLocalPager = 0;
                    		   }
                    		   else
                    		   {
                    			   mIsContactsLoaded = false;
                    		   }
                           }                    		
                    	   
                    	   AppContext.writeLog("synclog", "提取所有tongxulu成功" + disk.contacts.list.size());

                       }

    			       // A negative result from the init call is only logged, and the upload goes
    			       // on.
    			       int ret_init = HMI.initContacts();
                       if( ret_init < 0 )
                       {
                    	   AppContext.writeLog("SyncDataService", "同步前ret_init = " + ret_init );
                       }
                       int contact_ok_count = 0;
                       for (ContactInfo contact : disk.contacts.list) 
                       {
                    	   if (AppContext.mCancelClicked) 
                    	   {
							    return;
						   }
                    	   
                    	   // Only a result of 1 lets the contact be inserted. Any other
                    	   // non-negative value skips it with a progress message carrying 0, while
                    	   // a negative value is logged and the insert is tried anyway.
                    	   int retUpdated = HMI.isAlreadyUploadedForContacts(contact.displayName, contact.phoneNumber, "", "", "", "");
                    	   if( retUpdated < 0 )
                    	   {
                    		   AppContext.writeLog("synclog", "上传本地联系人出错 retUpdated  = " + retUpdated);
         					   //继续上传，不管这个错误;
                    	   }
                    	   else if( retUpdated != 1 )
                    	   {
      					       sendMessage(handler, 16391, R.string.sync_contacts, 0);           					       
      					       continue;
                    	   }
                    	   
         				   int ret = HMI.insertContacts(contact.displayName, contact.phoneNumber, "", "", "", "");
         				   // -18 is treated like success here, as in the upload loops below, where
         				   // it means the item already exists in the cloud. Any other negative
         				   // result puts the contact on the fail list.
         				   if( ret < 0 && ret != -18 )
         				   {
         					   AppContext.writeLog("synclog", "上传通讯录失败 = " + contact.phoneNumber + " ret = " + ret);
         					   disk.contacts.sync_fail_list.add(contact);
         				   }
         				   else
         				   {
         					   contact_ok_count++;
         				   }
         				   // Each contact that reaches the insert sends 16391 with obj 6, whether
         				   // the insert succeeded or failed.
         				   sendMessage(handler, 16391, R.string.sync_contacts, 6);
                       }
                       
                       // Called once after every contact has been tried; a negative result is only
                       // logged.
                       int retContactCnt = HMI.cleanContacts();
                       if( retContactCnt < 0 )
                       {
                    	   AppContext.writeLog("synclog", "清理通讯录缓存失败 = " + retContactCnt );
                       }

                       // 同步短信
                       sendMessage(handler, 16385, R.string.sync_sms, disk.messages.number);
                       int sms_ok_count = 0;
                       String lastUpdateTime = AppConfig.getSyncTime(context);
                       if (disk != null && disk.messages != null) {
                    	   disk.messages.list.clear();
                    	   //获取所有的短信
						   while (!mIsSmsLoaded)
						   {
							   if (AppContext.mCancelClicked) 
							   {
								    return;
							   }
							   
							   int cnt = checkLocalSmsIsLoaded(disk);
							   // Local messages are read 20 per page. As with contacts, a short
							   // page, including an empty one, ends the loop and rewinds the page
							   // index.
							   if (cnt < 20) 
							   {
								   mIsSmsLoaded = true;
								   mCurLocalPager = 0;
							   } 
							   else 
							   {
								   mIsSmsLoaded = false;
							   }
						   }
						   
                    	   AppContext.writeLog("synclog", "提取所有短信成功" + disk.messages.list.size());
                           
                       }
                       
    			       int retSms_init = HMI.initSMS();
    			       if( retSms_init < 0 )
    			       {
    			    	   AppContext.writeLog("SyncDataService", "同步前retSms_init = " + retSms_init );
    			       }
                       if (!lastUpdateTime.equals("")) 
                       {
                           StringUtil.getStringToDateTime(lastUpdateTime);
                       }
                       for (SMSInfo sms : disk.messages.list) 
                       {
                    	   if (AppContext.mCancelClicked) 
                    	   {
							    return;
						   }
                    	   
                           // The stored date string is turned into milliseconds and cut to whole
                           // seconds in an int. For example, 1,500,000,000,123 ms becomes
                           // 1,500,000,000; an int holds up to 2,147,483,647 seconds.
                           long nMillisecond = StringUtil.getStringToDateTime(sms.dateTime);
                           int time = (int) (nMillisecond / 1000);
         				   int ret = HMI.insertSMS(sms.number, sms.content, time);
         				   // Success here means exactly 0 or -18, so a positive result counts as a
         				   // failure, unlike the contact loop, where any non-negative result
         				   // counts.
         				   if( ret != 0 && ret != -18 )//非0且非-18则上传短信失败
         				   {
         					   AppContext.writeLog("synclog", "上传短信失败 = " + sms.content);
         					   disk.messages.sync_fail_list.add(sms);
         				   }
         				   else
         				   {
         					   sms_ok_count++;
         				   }
         				   // One 16391 per message, with obj 5.
         				   sendMessage(handler, 16391, R.string.sync_sms, 5);
                       }
                       int retSmsCnt = HMI.cleanSmsCnt();
                       if( retSmsCnt < 0 )
                       {
                    	   AppContext.writeLog("synclog", "清理sms缓存失败 = " + retSmsCnt );
                       }

                       // 同步照片视频
                       long comp_size = 0;
                       int comp_count = 0;

                       // The media phase opens with arg1 0 and obj 100 instead of a string
                       // resource and an item count.
                       sendMessage(handler, 16385, 0, 100);

                       // The observer is attached before the first upload so that upLoading
                       // reports reach it.
                       uploadMgr.setObserver(observer);
                       
                       if (disk != null && (disk.photos != null || disk.videos != null)) 
                       {
                           disk.photos.list.clear();
                           disk.photos.size = 0;
                           // Photos come 21 per page. checkLocalPhotoIsLoaded does not rewind the
                           // page index itself, so this loop sets it back to 0 on the last page,
                           // and the video paging then begins at page 0.
                           while (!mIsPhotoLoaded) 
                           {
                         		   if (AppContext.mCancelClicked) 
                        		   {
 								    return;
							   	   }
                        		   //提取图片
                        		   int cnt = checkLocalPhotoIsLoaded(disk);
                        		   if( cnt < 21 )
                        		   {
                        			   mIsPhotoLoaded = true;
                        			   mCurLocalPager = 0;
                        		   }
                        		   else
                        		   {
                        			   mIsPhotoLoaded = false;
                        		   }
                           }                    		                                            
                         
                           AppContext.writeLog("synclog", "提取所有照片成功" + disk.photos.list.size());
                           
                           //提取视频
                    	   	disk.videos.list.clear();
                    	   	disk.videos.size = 0;
                    	   	//获取所有的视频
                    	   	while (!mIsVideoLoaded) 
                    	   	{
									   if (AppContext.mCancelClicked) 
									   {
										    return;
									   }
									   
									   // Videos page the same way, 21 per page starting from page
									   // 0, and their page index is rewound both here and in the
									   // helper.
									   int cnt = checkLocalVideoIsLoaded(disk);
									   if (cnt < 21) 
									   {
										   mIsVideoLoaded = true;
										   mCurLocalPager = 0;
									   } 
									   else 
									   {
										   mIsVideoLoaded = false;
									   }
                    	   	}
                    	   
                    	   	AppContext.writeLog("synclog", "提取所有video成功" + disk.videos.list.size());
                           
    				        // Called once, before any photo or video upload.
    				        HMI.initFileForUpload();
    				        int photo_ok_count = 0;
    				        //没有照片和视频时重置进度条
    				        if (disk.photos.number == 0 && disk.videos.number == 0) 
    				        {
    				        	// With no photos or videos the progress bar is reset to an empty
    				        	// total, because no per-file reset happens below.
    				        	uploadMgr.setTotalSize(0);
                                uploadMgr.initLoadedSize();                                
                            }
                            for (PhotoInfo photo : disk.photos.list) 
                            {                            	
                       		    if (AppContext.mCancelClicked) 
                       		    {
                       			    return;
                       		    }                            	
                            	//初始化进度条
                                uploadMgr.setTotalSize(Long.parseLong(photo.size));
                                // Each file resets the progress total to its own size, parsed from
                                // a string. A size that fails to parse throws to the outer catch
                                // and ends the whole backup with 16408.
                                uploadMgr.initLoadedSize();
                                
                                int ret = -1;
                                
                            	// Only a result of 1 means the file still needs uploading.
                            	// Otherwise its full size is reported to the observer so that
                            	// progress moves past it, and the photo is skipped.
                            	int retAlready = HMI.isAlreadyUploaded(photo.url, Long.valueOf(photo.date));
                            	if( retAlready != 1 )
                            	{
                            		if( observer != null )
            					    {
            					    	observer.upLoading(Long.parseLong(photo.size));
            					    }
            					    continue;
                             	}                            							
                            	else
                            	{
                            		if( photo.url != null )
                            		{
                                		File filePhoto = new File(photo.url);
                                		if( observer != null )
                    					{
                                			// A photo whose file no longer exists is skipped the
                                			// same way, but only when an observer is set; with no
                                			// observer the upload is tried anyway.
                                			if( !filePhoto.exists() )
                                			{
                                				observer.upLoading(Long.parseLong(photo.size));
                                				continue;
                                			}
                    					}
                            		}                        		                            		
                            	} 
                            	
                                // Up to four attempts; the loop stops early on 0 or -18, so ret
                                // afterwards holds the result of the last attempt.
                                for( int i=0; i<4; i++  )
                                {
                                	photo.getParentPath();
                                	if( photo.fileName == null)
                                	{
                                		Log.d(TAG, "file name is null");
                                	}
                                	ret = HMI.upLoadFileEx(photo.url, 1);
                                	if( ret == 0 )
                                	{                                		
                                		photo_ok_count++;
                                	}
                                	else if( ret < 0 )
                                	{
                                		Log.e("synclog", ("图片上传失败！ photo.fileName = " + photo.fileName + "  parent=" + photo.url));                           
                                	}
                                	if( ret == 0 || ret == -18 )
                                	{
                                		//-18代表云端已经存在这文件了，没有上传的必要......ret = 0的话，上传成功了，也没有必要再来一次
                                		break;
                                	}
                                }      
                                
                                // When the last attempt did not return 0: -18 with an observer
                                // counts as done and advances progress, -23 ends the whole run
                                // without 16407, and any other code logs the photo and adds it to
                                // the fail list.
                                if( ret != 0 )
                                {
                               	 	if( observer != null && ret == -18 )
                               	 	{
                               	 		observer.upLoading(Long.parseLong(photo.size));
                               	 		continue;
                               	 	}
                               	 	else if(  ret == -23  )
                               	 	{
                               	 		// UDisk 空间不足的广播               
                               	 		Intent itUDiskErr = new Intent( "com.garlanix.cloud.udisk_not_space");
                               	 		AppContext.sendHameBroadcast(itUDiskErr);
                               	 		return;
                               	 	}
                            	 	AppContext.writeLog("synclog", "上传文件失败！！ photo.fileName = " + photo.fileName + "  parent=" + photo.url );
                             	 	disk.photos.list_sync_fail.add(photo);                                	 		
                                 }
                            }

	                            int video_ok_count = 0;
	                            for (VideoInfo video : disk.videos.list) 
	                            {                            	
	                       		    if (AppContext.mCancelClicked) 
	                       		    {
	                       			    return;
	                       		    }                            	
	                            	//初始化进度条
	                                uploadMgr.setTotalSize(Long.parseLong(video.size));
	                                // Same per-file progress reset as for photos; a size string
	                                // that is not a number ends the run through the outer catch.
	                                uploadMgr.initLoadedSize();
	                                
	                                int ret = -1;
	                                
	                            	// Same skip rule as for photos: only 1 means upload, and a
	                            	// skipped video's size is still reported so progress stays
	                            	// whole.
	                            	int retAlready = HMI.isAlreadyUploaded(video.url,Long.valueOf(video.date));
	                            	if( retAlready != 1 )
	                            	{
	                            		if( observer != null )
	                					{
	                        				observer.upLoading(Long.parseLong(video.size));
	                					}
	                					continue;
	                             	}                            							
	                            	else
	                            	{
	                            		if( video.url != null )
	                            		{
	                            			File fileVideo = new File(video.url);	                            		
	                            			if( observer != null )
	                            			{
	                            				if( !fileVideo.exists() )
	                                			{
	                            					observer.upLoading(Long.parseLong(video.size));
	                                				continue;
	                                			}
	                            			}
	                                		
	                            		}                        		                            		
	                            	} 
	                            	
	                                // Up to four attempts, as in the photo loop. Each attempt also
	                                // builds and sends a thumbnail, even when the file upload
	                                // itself failed.
	                                for( int i=0; i<4; i++  )
	                                {
	                                	String parent = video.getParentPath();
	                                	AppContext.writeLog("SyncDataService", "upload file name:" + video.name + " parent:" + parent);
	                                	ret = HMI.upLoadFileEx(video.url, 1);
	                                	if( ret == 0 )
	                                	{
	                                		video_ok_count++;
	                                	}
	                                	else
	                                	{
	                               		    AppContext.writeLog("synclog", "上传视频失败 + ret=" + ret + "video.url = " + video.url  + "video.size =" + video.size);     
	                                	}
	                                	
	                                	if(ret == -50) {
	                               		    AppContext.writeLog("SyncDataService", "upload socket create failed + ret=" + ret);
	                                	}
	                                	try{
		                               		// A 512 by 512 micro-kind thumbnail is taken from the
		                               		// video file and compressed at 31 three separate
		                               		// times: once for the log, once for the data and once
		                               		// for its length. Any exception in this block, such as
		                               		// a size or date string that does not parse as an int,
		                               		// is printed and the attempt carries on.
		                               		Bitmap bitmap = BitmapUtils.getVideoThumbnail(video.url, 512, 512, MediaStore.Video.Thumbnails.MICRO_KIND);
		                                	Log.e("synclog","bitmap 大小 = bitmap" + bitmap + BitmapUtils.compressBitmap(bitmap, 31).length/1024 );
		                               		int ret_thumb = HMI.uploadVideoThumb( 0, 0, Integer.valueOf(video.size) , Integer.valueOf(video.date), video.name, BitmapUtils.compressBitmap(bitmap, 31), BitmapUtils.compressBitmap(bitmap, 31).length);
		                               		if( ret_thumb < 0 )
		                               		{
		                               			AppContext.writeLog("SyncDataService", "upload video thunmb fail ret_thumb = " + ret_thumb + " video.url = " + video.url  + "video.size = " + video.size);   	                               			
		                               		}
	                                	}catch(Exception e) {
	                                		e.printStackTrace();
	                                	}
	                                	
	                                	// 0 or -18 ends the retries for this video, as for photos.
	                                	if( ret == 0 || ret == -18 )
	                                	{
	                                		//-18代表云端已经存在这文件了，没有上传的必要......ret = 0的话，上传成功了，也没有必要再来一次
	                                		break;
	                                	}
	                                }      
	                                
	                                // Same outcome handling as for photos: -18 with an observer
	                                // counts as done, -23 ends the run, and anything else is
	                                // logged and goes on the fail list.
	                                if( ret != 0 )
	                                {
	                               	 	if( observer != null && ret == -18 )
	                               	 	{
	                               	 		observer.upLoading(Long.parseLong(video.size));
	                               	 		continue;
	                               	 	}
	                               	 	else if(  ret == -23  )
	                               	 	{
	                               	 		// UDisk 空间不足的广播               
	                               	 		Intent itUDiskErr = new Intent( "com.garlanix.cloud.udisk_not_space");
	                               	 		AppContext.sendHameBroadcast(itUDiskErr);
	                               	 		return;
	                               	 	}
	                               	 	AppContext.writeLog("synclog", "上传视频失败！！!! video.fileName = " + video.name + "  parent=" + video.url + "video.size = " + video.size);
	                             	 	disk.videos.list_sync_fail.add(video);
	                                 }
		                            }

			                            
                       
                       // 16407 is sent only when all four phases finish. A cancel or the -23
                       // out-of-space case returns before reaching it.
                       sendMessage(handler, 16407, 0, 0);
  					    AppContext.writeLog("SyncDataService", "upload progress: comp_size:" + comp_size + "  comp_count:" + comp_count  );
                      
                   }
                   }
               } 
               catch (Exception e) 
               {
            	   // Any exception lands here, such as a null local disk or a size string that is
            	   // not a number, and the backup stops where it was.
            	   AppContext.writeLog("SyncDataService", e.toString() );
            	   // 16408 ends the backup in progress on the screen.
            	   sendMessage(handler, 16408, 0, 0);
               }

           }
       }).start();
    }
   
    /**
     * Computes and sends totals on the caller's thread, then restores, on a new thread, every
     * phone in mAllPhoneList marked check, one after another. With mRestoreFlag false, only the
     * 4105 total is sent.
     */
    public void restoreRecord( final FileDownloadManagerEx mDownloadMgr , final  Handler mHandler, final ArrayList<PhoneInfo> mAllPhoneList,
    		final boolean mRestoreFlag, final DownloadObserver observer )
    {    	
    	AppContext.mCancelClicked  = false;
    	// Counters and cloud lists are reset so that totals from an earlier restore are not added
    	// in.
    	mVideoNumber = 0;
    	mPhotoNumber = 0;
    	mSmsNumber = 0;
    	mContactNumber = 0;
    	mContactList.clear();
    	mSMSList.clear();
    	mPhotoList.clear();
    	mVideoList.clear();
    	
    	for (PhoneInfo info : mAllPhoneList) 
    	{
			// Only checked phones count. For example, two checked phones with 10 and 5 contacts,
			// 20 and 0 messages, 3 and 4 photos, and no videos give a total of 42.
			if( info.check )
			{
				mContactNumber = mContactNumber + info.contacts.number;
				mSmsNumber = mSmsNumber + info.sms.number;
				mPhotoNumber = mPhotoNumber + info.photo.number;
				mVideoNumber = mVideoNumber + info.video.number;
			}
		}
    	
    	int mDataCount = mContactNumber + mSmsNumber + mPhotoNumber + mVideoNumber;
    	Log.e("synclog", " 联系人+短信 条数 = " + mDataCount);
    	// 4105 carries the grand total in arg1 and an empty string as obj.
    	sendMessage( mHandler, 4105 , mDataCount , "" );
    	
    	new Thread(new Runnable( )
        {
            @Override
            public void run() 
            {            	
            	if( mRestoreFlag )
     	       	{
            	 	ResultInfo result = new ResultInfo();
	        	    result.code = -1;
	    		    try
	    		    {
	    		    	long totalSize = 0;
	    		    	for (PhoneInfo info : mAllPhoneList)
	    		    	{
							if( !info.check )
							{
								continue;
							}
	    		    		
	    		    		String str = "";
	    		    		Log.e("synclog", "moid = " + info.moid + "该记录 数据 = " + str);
	    		    		// Empty record text skips the phone in this size count.
	    		    		if (str == null || str.equals("")) 
	    		    		{
	            	    		continue;
	            	    	}
		            	    // The record is JSON with an "available" number and a "list" of
		            	    // entries, each with type, num and size. The sizes are summed across
		            	    // all checked phones into totalSize.
		            	    JSONObject data = new JSONObject(str);
		            	    if (data != null) 
		            	    {
			            	    result.arg1 = data.optInt("available", 0); 
			            	    JSONArray userList = data.optJSONArray("list");
			            	    ArrayList<RecodResultInfo> recordList = new ArrayList<RecodResultInfo>();
			            	    result.object = recordList;
			            	    if (userList != null) 
			            	    {
			            	    	int len = userList.length();
			            	    	for (int i = 0; i < len; i++) 
			            	    	{
			            	    		JSONObject user = userList.getJSONObject(i);
			            	    		RecodResultInfo mRecodResultInfo = new RecodResultInfo();
			            	    		mRecodResultInfo.type = user.optString("type", "");
			            	    		mRecodResultInfo.num = user.optLong("num");
			            	    		mRecodResultInfo.size = user.optLong("size");
			            	    		recordList.add(mRecodResultInfo);
			            	    		totalSize += mRecodResultInfo.size;
			            	    	}
			            	    }
		            	    }

					}
	    		    	
	    		    	// If the summed size does not fit on the SD card, only the global flag is
	    		    	// set, and the restore below still runs. A parse error is printed and
	    		    	// likewise does not stop the restore.
	    		    	if( !AppContext.sdCardSpaceIsEnough(totalSize))
	    		    	{
	    		    		AppContext.isSdcardSapceNotEnough = true;
	    		    	}
	    		    }
	    		    catch(Exception e)
	    		    {
	    		    	e.printStackTrace();
	    		    }
	    		    
	    		    int start = 0, end = 0;
	    		    // Iterating over a copy means a change to mAllPhoneList by another thread
	    		    // during the restore does not break this loop.
	    		    List<PhoneInfo> list = new ArrayList<PhoneInfo>(mAllPhoneList);
	    		    for ( PhoneInfo info : list ) 
	    		    {
	    		    	if( !info.check )
	    		    	{
	    		    		continue;
	    		    	}
	    		    	// Cancel is checked before each phone. A phone that has already started
	    		    	// runs its four steps, and each step polls the flag itself.
	    		    	if( !AppContext.mCancelClicked  )	
	    		    	{
	    		    		// The four steps run in the order contacts, messages, photos, videos;
	    		    		// start and end are passed as 0.
	    		    		reStoreAllContacts( info, start, end, mHandler );
	    		    		reStoreAllSms( info, mHandler );
	    		    		reStoreAllPhoto( info, observer,  mDownloadMgr );
	    		    		reStoreAllVideo( info, observer,  mDownloadMgr );
	    		    	}
	    		    	else
	    		    	{
	    		    		break;
	    		    	}
					}
     	       	}	        	    
            }
        }).start();    	
    }
    
    /***
     *    还原所有联系人 
     * @param info
     * @param start
     * @param end
     * @param mHandler 
     */
    public void reStoreAllContacts( PhoneInfo info,int start, int end, final Handler mHandler)
   	{    		    		
   		// mCurPager starts at 1 because cloud pages count from 1.
   		mContactList.clear();
   		mIsContactsLoaded = false;
   		mCurPager = 1;
   		
   		// Rebuilt only if the field is null, so the instance made in onCreate is normally reused.
   		if (mContactsManager == null) 
   	    {
   	 	   mContactsManager = new ContactsManager(mContext);
   	    }

   		//获取所有的联系人
   		sendMessage( mHandler, 4100, info.contacts.number , info.name);
   		AppContext.writeLog("synclog", "发送初始化 通讯录 " + info.contacts.number );
   		// Loops until checkContactsIsLoaded marks the last page or returns a count of zero or
   		// less, such as an error code. A cancel here returns before any contact is written.
   		while (true) 
        { 
                if( mIsContactsLoaded )
                {
                	AppContext.writeLog("synclog", "下载所有tongxulu成功" + mContactList.size());
                	break;
                }
                if( AppContext.mCancelClicked )
                {
                	return;
                }	           
                int cnt = checkContactsIsLoaded( info, mHandler);
               
                if( cnt <= 0 )
                {
                	break;
                }
        }
        
        // 4118 carries the phone's combined item count in arg1 and its name in obj.
        int mDataCount = info.contacts.number + info.sms.number + info.photo.number + info.video.number;
        sendMessage(mHandler, 4118, mDataCount , info.name  );
        AppContext.writeLog("synclog", "初始化 完成后 还原数据 " + mDataCount +  " mContactList.size = " + mContactList.size() );
        
        try {
        	//联系人 照片 短信之间应该等一下
        	Thread.sleep(1000);
        }
        catch(Exception e) {
        	e.printStackTrace();
        }
        
        try
        {
	        // Contacts are written in batches of 40: cut is the number of full batches and left is
	        // the remainder.
	        int subNumber = 40;
	    	//分批写入联系人
	    	int cut = mContactList.size() / subNumber;
	        int left = mContactList.size() % subNumber;
	        // An exact multiple of 40, including an empty list, writes cut full batches and
	        // returns. For example, 80 contacts give batches 0 to 40 and 40 to 80, and 0 contacts
	        // write nothing.
	        if (left == 0) 
	        {
	                for (int i = 0; i < cut; i++) 
	                {
	                    if( AppContext.mCancelClicked )
	                    {
	                    	break;
	                    }
	                    mContactsManager.BatchAddContact(mContext,
	                            mContactList.subList(subNumber * i, (i + 1)
	                                    * subNumber), mHandler);
	                }
	                return ;
	        }
	        else 
	        {
        		// Otherwise, 95 contacts give cut 2 and left 15, with batches 0 to 40, 40 to 80
        		// and a last one from 80 to 95. Fewer than 40, such as 25, go in a single batch
        		// from 0 to 25.
        		if( mContactList.size() >= 40 )
        		{
		            for (int i = 0; i < cut; i++) 
		            {
		            	if( AppContext.mCancelClicked )
		                {
		                	return;
		                }
		                mContactsManager.BatchAddContact(mContext,
		                        mContactList.subList(subNumber * i, (i + 1)
		                                * subNumber), mHandler);
		            }
		            mContactsManager.BatchAddContact(mContext,
		                    mContactList.subList(subNumber * cut, subNumber
		                            * cut + left), mHandler);
        		}
        		else
        		{
        			if( !AppContext.mCancelClicked )
                    {
        				mContactsManager.BatchAddContact(mContext,
        						mContactList.subList(0,mContactList.size() ), mHandler);
                    }
        		}
	        }
        }
        catch(Exception e)
        {
        	// Any exception while writing is logged, and the remaining batches are not written.
        	Log.d("aa", e.toString());
        }
   	}
    
    /***
     * 下载所有的短信
     * @param info
     * @param mHandler 
     */
   public void reStoreAllSms( PhoneInfo info,final Handler mHandler  )
   {   	   
	   // Resets the list, flag and cloud page index that reStoreAllContacts left behind.
	   mSMSList.clear();
   		mIsSmsLoaded = false;
   		mCurPager = 1;
   		
   		//获取所有的短信
   		if( !AppContext.mCancelClicked  )
   		{
	           // Pages of 20 are fetched until a short page sets the flag or a count of zero or
	           // less ends the loop.
	           while (!mIsSmsLoaded) 
	           {
	   	           if( AppContext.mCancelClicked )
	   	           {
	   	           	return;
                 }
	               
	               int nRet = checkSmsIsLoaded(info);
	               if( nRet <= 0 )
	               {
	               	break;
	               }
	           }
	           // Messages are written one at a time through CloudHelper.insertSms together with
	           // the phone name. A non-zero result is only logged, and the next message follows.
	           for (int i = 0; i < mSMSList.size(); i++) 
	           {
	               if( AppContext.mCancelClicked )
	               {
	               	return;
	               }
	               
	               int ret = CloudHelper.insertSms(mSMSList.get(i), mContext,  mHandler , info.name);
	               if(  ret != 0 )
	               {
	            	   Log.e("synclog", "ret = " + ret + " mSMSList.get(i).name = " + mSMSList.get(i).number );
	               }
	           }

    	   Log.e("synclog", "下载所有短信 = " + mSMSList.size());
   		
	   		// The one-second pause runs only when the restore was not cancelled on entry.
	   		try {
	        	//联系人 照片 短信之间应该等一下
	        	Thread.sleep(1000);
	        }
	        catch(Exception e) {
	        	e.printStackTrace();
	        }  
   		}
   }
   
   /***
    * 处理下载照片
    * @param info
    * @param observer 
    * @param mDownloadMgr 
    */
   public void reStoreAllPhoto( PhoneInfo info, DownloadObserver observer, FileDownloadManagerEx mDownloadMgr )
   {   	   
	   mPhotoList.clear();
	   mIsPhotoLoaded = false;
	   mCurPager = 1;

	   
	   // end follows the list size after each fetched page, so the download loop below covers
	   // exactly the photos fetched. If the first fetch returns nothing, end stays 0.
	   int end = mPhotoList.size(); 
	   if( !AppContext.mCancelClicked  )
	   {
		   try
		   {
	   		   // A new single-thread executor per call queues the downloads so they run one after
	   		   // another, off this thread.
	   		   ExecutorService executor = Executors.newSingleThreadExecutor();
	   		   // The observer goes to both HMI and the manager so that each can report progress.
	   		   HMI.setDownloadObserver(observer);
	   		   mDownloadMgr.setDownloadObserver(observer);
	   		   // Failed and loading lists are cleared first, so failures left from an earlier run
	   		   // do not end the wait loop below at once.
	   		   mDownloadMgr.getFailedList().clear();
	   		   mDownloadMgr.cleanLoadingList();
	   		   // The cloud disk is only checked for null; nothing on it is read.
	   		   DiskInfo disk = AppContext.mDiskHelper.getCurCloudDisk();
	   		   if(disk != null)
	   		   {
	   			   StringUtil.time2String(System.currentTimeMillis());
	   			   Log.e("synclog", "取图片前 " + StringUtil.time2String(System.currentTimeMillis()));
	   			   // Pages of 42 are fetched; a cancel while fetching shuts the executor down
	   			   // before returning.
	   			   while (!mIsPhotoLoaded) 
	   			   {
	   				   if( AppContext.mCancelClicked )
	   				   {
		   					if( !executor.isShutdown() )
		   					{
		   						executor.shutdownNow();
		   					}	
	   					   return;
	   				   }
	   				   int cnt = checkPhotosIsLoaded(info);
	   				   if( cnt <= 0 )
	   				   {
	   					   break;
	   				   }
	   				   end = mPhotoList.size();
	   			   }
	   			   
	   			   Log.e("synclog", "取图片后 " + "总耗时："+StringUtil.time2String(System.currentTimeMillis()) );
	   			   for (int i = 0; i < end; i++)
	   			   {
	   				   if( AppContext.mCancelClicked )
	   				   {
		   					if( !executor.isShutdown() )
		   					{
		   						executor.shutdownNow();
		   					}	
	   					   return;
	   				   }

	   				   // Each photo is turned into a DownloadBean and handed to the manager
	   				   // together with the executor.
	   				   DownloadBean bean = mPhotoList.get(i).transform2DownloadBean();
	   				  
	   					mDownloadMgr.downloadFile(bean, executor);
	   				   
	   			   }
	   			   
	   			   // Spins with Thread.yield until the manager reports finished or any download
	   			   // has failed. On a failure, the lists are cleared, the failure broadcast is
	   			   // sent and the wait ends; a cancel calls shutdownNow, which tries to stop the
	   			   // running and queued downloads.
	   			   while(true)
	   			   {
	   				   int nFailCnt = mDownloadMgr.getFailedList().size();
	   				   
	   				    if (AppContext.mCancelClicked ) 
		   				{	
							if( !executor.isShutdown() )
							{
								executor.shutdownNow();
							}	
							return;
		               	}
	   					
	   				   
	   				   if( mDownloadMgr.isFinished()  )
	   				   {
	   					   break;
	   				   }	   				   
	   				   else if( nFailCnt > 0 )
	   				   {
	   					   mDownloadMgr.getFailedList().clear();
	   					   mDownloadMgr.cleanLoadingList();

	   					   Intent intent = new Intent("com.garlanix.cloud.file.local.down.bean.failed");
	   					   sendBroadcast(intent);
	   					   break;
	   				   }
	   				   Thread.yield();
	   			   }   			   
	   		   }
		   }
		   catch(Exception e)
		   {
			   // An exception is printed, and restoreRecord moves on to the videos.
			   e.printStackTrace();
		   }
   		}        
   }
   
   /**
    * 下载所有的视频
    * @param info
    * @param observer
    * @param mDownloadMgr
    */
   public void reStoreAllVideo(PhoneInfo info, DownloadObserver observer, FileDownloadManagerEx mDownloadMgr ){
   	   // Resets the list, flag and cloud page index for this phone's videos.
   	   mVideoList.clear();
   	   mIsVideoLoaded = false;	
   	   mCurPager = 1;
   	   
   	   if( !AppContext.mCancelClicked  )
   	   {
   		   try
   		   {
   			   // Same executor and observer setup as for photos, except that the manager's failed
   			   // and loading lists are not cleared first.
   			   ExecutorService executor = Executors.newSingleThreadExecutor();
   			   HMI.setDownloadObserver(observer);
   			   mDownloadMgr.setDownloadObserver(observer);
   			   DiskInfo disk = AppContext.mDiskHelper.getCurCloudDisk();
   			   if(disk != null)
   			   {    
   					// end follows the list size after each page, as in the photo restore.
   					int end = mVideoList.size();
					while (!mIsVideoLoaded) {
						if( AppContext.mCancelClicked )
						{
							if( !executor.isShutdown() )
							{
								executor.shutdownNow();
							}	
							return;
						}
						int cnt = checkVideosIsLoaded(info);
						if( cnt <= 0 )
						{
							break;
						}
						end = mVideoList.size();
						   
					}   
				   
				   for (int i = 0; i < end; i++) 
				   { 
					   if (AppContext.mCancelClicked) 
					   {
						   if(!executor.isShutdown()) 
						   {
							   executor.shutdownNow();
						   }
						   return;
					   }
					   DownloadBean bean = mVideoList.get(i).transform2DownloadBean();
					   
					   mDownloadMgr.downloadFile(bean, executor);
					   
				   }
				   
				   // Waits as for photos, but a failure only clears the manager's lists and ends
				   // the wait, without a broadcast.
				   while(true) 
				   {
					   int nFailCnt = mDownloadMgr.getFailedList().size();
					   
					   if (AppContext.mCancelClicked ) 
	   				   {	
	   					   if( !executor.isShutdown() )
	   					   {
	   						    executor.shutdownNow();
	   					   }	
	   					   return;
	   				   }
					   
					   if (mDownloadMgr.isFinished() ) 
					   {
						   break;
					   } 
					   else if( nFailCnt > 0 ) 
					   {
						   mDownloadMgr.getFailedList().clear();
						   mDownloadMgr.cleanLoadingList();
						   break;
					   }
					   Thread.yield();
				   }   
   			   }
   		   }
   		   catch(Exception e)
   		   {
   			   e.printStackTrace();
   		   }
   	   }

   }
   
    
	/**
	 * Fetches one cloud page of 40 contacts for the phone's moid and appends a shallow copy of it,
	 * taking result.code as the number returned. A code from 1 to 39 marks the last page, and 0 or
	 * a negative code also ends paging and is returned unchanged. For 95 contacts the codes are
	 * 40, 40 and 15, and 4117 is sent after each page with the running totals 40, 80 and 95.
	 */
	private int checkContactsIsLoaded(PhoneInfo info , Handler mHandler) 
	{	
		ResultInfo result = CloudHelper.getContactListForPhone(info.moid, mCurPager, 40 ,"check");
		if (result.code > 0) {
			mContactList.addAll((ArrayList<ContactInfo>) ((ArrayList<ContactInfo>) result.object).clone());
			mCurPager++;
			if (result.code < 40) {
				mIsContactsLoaded = true;
			}
			sendMessage(mHandler, 4117, mContactList.size() , info.name );
		}
		else {
			mIsContactsLoaded = true;
		}
		return result.code;
	}
	
	/**
	 * Same paging as for contacts, with 20 messages per page and no progress message; the code is
	 * returned for the caller's zero-or-less check.
	 */
	private int checkSmsIsLoaded(PhoneInfo info) 
	{	    
		ResultInfo result = CloudHelper.getSMSListForPhone(info.moid, mCurPager, 20, true);
		if (result.code > 0) {
			mSMSList.addAll((ArrayList<SMSInfo>) ((ArrayList<SMSInfo>) result.object).clone());
			mCurPager++;
			if (result.code < 20) {
				mIsSmsLoaded = true;
			}
		}
		else {
			mIsSmsLoaded = true;
		}
		return result.code;
	}
	
	
	/**
	 * Pages of 42. Unlike the contact and message helpers, the short-page test uses the size of
	 * the returned list rather than result.code, and it rewinds mCurPager to 1 on the last page.
	 */
	private int checkPhotosIsLoaded(PhoneInfo info) 
	{		
		ResultInfo result = CloudHelper.getPhotoListForPhone(info.moid, mCurPager, 42);
		if (result.code > 0) {
			ArrayList<PhotoInfo> list = (ArrayList<PhotoInfo>) result.object;
			// Inserting at index size() appends the page to the end.
			mPhotoList.addAll(mPhotoList.size(), list);
			mCurPager++;
			if (list.size() < 42) {
				mIsPhotoLoaded = true;				
				mCurPager = 1;
			}
		}
		else {
			mIsPhotoLoaded = true;
		}
		return result.code;
	}
	

	/**
	 * Same as the photo helper, but it leaves mCurPager advanced; the next reStoreAll call sets it
	 * to 1 itself.
	 */
	private int checkVideosIsLoaded(PhoneInfo info) 
	{
		ResultInfo result = CloudHelper.getVideoListForPhone(info.moid, mCurPager, 42);
		if (result.code > 0) 
		{
			ArrayList<VideoInfo> list = (ArrayList<VideoInfo>) result.object;
			mVideoList.addAll(mVideoList.size(), list);
			mCurPager++;
			if (list.size() < 42) 
			{
				mIsVideoLoaded = true;
			}
		}
		else 
		{
			mIsVideoLoaded = true;
		}
		return result.code;
	}
    
    
    /**
     * Reads local contact page mCurLocalPager, 40 per page, through the ContactsManager held by
     * AppContext rather than this service's own field. It appends the page to the disk's list and
     * advances the page; a short page sets the loaded flag and rewinds the page to 0. Returns the
     * page size, which startSync also compares with 40.
     */
    private int checkLocalContactsIsLoaded(DiskInfo disk) 
    {    	
    	ArrayList<ContactInfo> list = new ArrayList<ContactInfo>();
    	list = AppContext.mContactsManager.getContactListByPageExtra(40, mCurLocalPager);

    	disk.contacts.list.addAll(list);
		mCurLocalPager++;

    	if( list.size() < 40)
    	{
    		mIsContactsLoaded = true;
    		mCurLocalPager = 0;
    	}

    	AppContext.writeLog("synclog", "正在获取本地联系人 disk.contacts.list.size = " + disk.contacts.list.size());
		return list.size();
	}
	
	/**
	 * Same pattern for local messages through LocalFileHelper.getSmsInfosExtra, 20 per page, with
	 * a short page setting mIsSmsLoaded and rewinding the page to 0.
	 */
	private int checkLocalSmsIsLoaded(DiskInfo disk) 
	{		
    	ArrayList<SMSInfo> list = new ArrayList<SMSInfo>();
    	list = LocalFileHelper.getSmsInfosExtra(mContext, 20, mCurLocalPager);

    	disk.messages.list.addAll(list);
		mCurLocalPager++;

    	if( list.size() < 20)
    	{
    		mIsSmsLoaded = true;
    		mCurLocalPager = 0;
    	}

    	AppContext.writeLog("synclog", "正在获取本地短信 disk.messages.list.size = " + disk.messages.list.size() );
		return list.size();
	}
	
	
    /**
     * A page of up to 21 photos counts only when result.arg3 is positive. In that case the list is
     * appended, arg3 is added to disk.photos.size and the page advances. Returns the page count,
     * or 0 with the flag set when arg3 is not positive, and leaves rewinding the page index to
     * startSync.
     */
    private int checkLocalPhotoIsLoaded(DiskInfo disk) 
    {    	
    	int cnt = 0;
		ResultInfo result = LocalFileHelper.getLocalPhotos( mContext, 21, mCurLocalPager);

    	if (result.arg3 > 0) 
    	{
    		ArrayList<PhotoInfo> list = (ArrayList<PhotoInfo>) result.object;
    		disk.photos.list.addAll(list);
    		disk.photos.size += result.arg3;
    		mCurLocalPager++;
    		if( list.size() < 21 )
    		{    			
    			mIsPhotoLoaded = true;
    		}
    		cnt = list.size();
    	}
    	else 
    	{
    		mIsPhotoLoaded = true;
    	}
    	
		return cnt;
	}
    
	/**
	 * Same as the photo helper for videos, except that on a short page it also rewinds
	 * mCurLocalPager to 0 itself.
	 */
	private int checkLocalVideoIsLoaded( DiskInfo disk ) 
	{
		int cnt = 0;
		ResultInfo result = LocalFileHelper.getLocalVideosByPageExtra( mContext, 21, mCurLocalPager);
		if (result.arg3 > 0) 
		{
			ArrayList<VideoInfo> list = (ArrayList<VideoInfo>) result.object;
			disk.videos.list.addAll(list);
			disk.videos.size += result.arg3;
			mCurLocalPager++;
			if( list.size() < 21)
			{
				mIsVideoLoaded = true;
				mCurLocalPager = 0;
			}
			cnt = list.size();
		}
		else 
		{
			mIsVideoLoaded = true;
		}
		return cnt;
	}
	
    
}
