/*
 * Process-wide application object that builds shared helpers at startup and exposes them through
 * static fields and static methods. onCreate stores the application in mContext, then builds the
 * upload and update helpers, a disk helper with one local disk, the Volley request queue, the
 * Wi-Fi and contacts managers and the image loader, and starts the device monitor service. Most
 * static methods reach Android services through mContext, so they depend on onCreate having run.
 * It also acts as the completion observer for local contact, photo, video and SMS queries,
 * refreshing the local disk's counts. The two Wi-Fi connect methods share a retry loop that allows
 * one Wi-Fi restart before giving up.
 */
package com.garlanix.cloud;

import android.annotation.SuppressLint;
import android.app.ActivityManager;
import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.media.MediaScannerConnection;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.os.StatFs;
import android.util.Log;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;
import com.garlanix.cloud.R;
import com.garlanix.cloud.api.ContactsManager;
import com.garlanix.cloud.api.DebugLogger;
import com.garlanix.cloud.api.FileUploadManager;
import com.garlanix.cloud.api.HMI;
import com.garlanix.cloud.api.StringUtil;
import com.garlanix.cloud.api.WifiConnect;
import com.garlanix.cloud.bean.DiskInfo;
import com.garlanix.cloud.bean.DownloadBean;
import com.garlanix.cloud.bean.UpdateManager;
import com.garlanix.cloud.bean.UserInfo;
import com.garlanix.cloud.common.exeption.CrashHandler;
import com.garlanix.cloud.helper.DiskHelper;
import com.garlanix.cloud.helper.LocalFileHelper;
import com.garlanix.cloud.helper.PhoneHelper;
import com.garlanix.cloud.helper.UpdateHelper;
import com.garlanix.cloud.observer.CloudFileOptObserver;
import com.garlanix.cloud.observer.ContactsQueryObserver;
import com.garlanix.cloud.observer.PhotosQueryObserver;
import com.garlanix.cloud.observer.SmsQueryObserver;
import com.garlanix.cloud.observer.UpdateObserver;
import com.garlanix.cloud.observer.VideosQueryObserver;
import com.garlanix.cloud.service.DeviceMonitorService;
import com.garlanix.cloud.service.DeviceUpdateService;
import com.garlanix.cloud.service.SyncDataService;
import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

@SuppressLint({ "SimpleDateFormat", "DefaultLocale" })
public class AppContext extends Application implements ContactsQueryObserver,PhotosQueryObserver ,VideosQueryObserver,SmsQueryObserver{

	private static final String TAG = "AppContext";
	// Set to the application in onCreate; every static helper below reads it, so none of them may
	// be called before onCreate.
	public static Context mContext = null;
	public static RequestQueue mRequestQueue = null;
	public static FileUploadManager mFileUpMgr = null;
	public static DebugLogger mLogger =new DebugLogger();
	public static final String SHAREDPREFERENCE="log";
	public static boolean mIsDeviceParseContainBaseName = false;
	public static boolean mRouterLogin = true;
	public static boolean mRouterConnected = false;
	public static CloudFileOptObserver mCloudFileOptObserver = null;
	public static ContactsQueryObserver mContactsQueryObserver = null;
	public static UpdateObserver mUpdateObserver = null;
	public static boolean mRestoreFlag = false;
	public static boolean mBackUpFlag = false;
	public static boolean mCancelClicked = false;
	public static int mLocalMoid = 0;
	public static final int ADD_OPERATOR = 0;
	public static UpdateManager mUpdateManager = new UpdateManager();
	public static UserInfo mUser;
	public static DiskHelper mDiskHelper = null;
	public static UpdateHelper mUpdateHelper = null;
	public static boolean isSdcardSapceNotEnough = false;
	// Last contact count taken in onQueryComplete; it is the "total" extra of the local-contacts
	// broadcast.
	public static int mLocalContactNumber = 0;
	
	// Both Wi-Fi fields are set only in onCreate; restartWifi and the connect methods use them
	// directly.
	private static WifiManager mWifiManager;
	private static WifiConnect mWifiConnect;
	public static ContactsManager mContactsManager;

	@Override
	public void onCreate() {
		super.onCreate();
	  
		// Must come first: doAppPreparation, initDiskHelper and startDeviceMonitor all read the
		// static mContext.
		mContext=this;
		doAppPreparation();
		// Builds a fresh disk helper holding the local disk, which the query-complete callbacks
		// later read through getLocalDisk.
		initDiskHelper();
		mRequestQueue = Volley.newRequestQueue(mContext);
		sdCardSpaceIsEnough(1);
			
		CrashHandler.attach(this);
	  		
		mWifiManager = (WifiManager) mContext.getSystemService(Context.WIFI_SERVICE);
		mWifiConnect = new WifiConnect(mWifiManager);
		mContactsManager = new ContactsManager(mContext);
		// The application itself receives the contacts query result in onQueryComplete.
		mContactsManager.setObserver(this);
		initImageLoader(this);
		startDeviceMonitor();
		AppConfig.clearTmpKey(mContext);
		
		// Registers this application for SMS, photo and video query completion, which land in the
		// matching callbacks below.
		LocalFileHelper.setSmsObserver(this);
		LocalFileHelper.setObserver(this);
		LocalFileHelper.setVideosObserver(this);
		HMI.setLibsLogFile(Environment.getExternalStorageDirectory() + "/hamecloudlib.txt");
	}
	
	public static void setUpdateObserver(UpdateObserver observer){
		mUpdateObserver = observer;
	}
	
	
	// Only starts the query; the count arrives later in onQueryComplete. Does nothing if called
	// before onCreate has built the manager.
	public static void getLocalContactsCount(){
		if(mContactsManager!=null){
			mContactsManager.startQuerayContacts();
		}
	}
	
	public static void startCheckUpdateService(int type){
	}
	
	
	public static boolean sdCardSpaceIsEnough(long request_size){
		File path = Environment.getExternalStorageDirectory();  
        StatFs statfs = new StatFs(path.getPath());  
        long nBlocSize = statfs.getBlockSize();  
        long nAvailaBlock = statfs.getAvailableBlocks();  
        // Free bytes are block size times available blocks, e.g. 4096 * 1000 = 4,096,000, so a
        // request of 4,096,001 bytes returns false.
        long free = nBlocSize * nAvailaBlock;
        if(free >= request_size){
        	return true;
        }
        else
        	return false;
	}
	
	public void doAppPreparation(){
		mFileUpMgr = FileUploadManager.getInstance(this);
		// Each call empties the upload list, including a lazy call from getUploadManager.
		mFileUpMgr.cleanUploadList();
		mUpdateHelper = UpdateHelper.getInstance(this);
	}
	
	// Lazily rebuilds the upload and update helpers if they are not set yet, which also clears the
	// upload list.
	public FileUploadManager getUploadManager(){
		if(mFileUpMgr == null){
			doAppPreparation();
		}
		return mFileUpMgr;
	}
	
	
	public static  void setContactObserver(ContactsQueryObserver observer){
		mContactsQueryObserver = observer;
	}
	
	
	// Returns the application itself, which implements ContactsQueryObserver, not the observer
	// stored by setContactObserver.
	public static ContactsQueryObserver getContactObserver(){
		return (ContactsQueryObserver) mContext;
	}
	
    // Reads /proc/version and returns the token following "version ".
    public static String getKernelVersion(){    
        // Returned unchanged when /proc/version cannot be opened or parsed.
        String kernelVersion = "";
        InputStream inputStream = null;    
        try {    
            inputStream = new FileInputStream("/proc/version");    
        } catch (FileNotFoundException e) {    
            e.printStackTrace();    
            return kernelVersion;    
        }   

        BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(inputStream), 8*1024);    
        String info = "";
        String line = "";    
        try {    
            while ((line = bufferedReader.readLine()) != null) {    
                info += line;    
            }    
        } catch (IOException e) {    
            e.printStackTrace();    
        } finally{
            try {    
            	bufferedReader.close();    
            	inputStream.close();   
            } catch (IOException e) {    
                e.printStackTrace();    
            }
        }
        try {    
            // For a line such as "Linux version 3.4.0 (build@host) ...", the text after "version "
            // is cut at the next space, giving "3.4.0".
            if(info!=""){    
                final String keyword = "version ";    
                int index = info.indexOf(keyword);    
                line = info.substring(index + keyword.length());    
                // If no space follows the token, indexOf gives -1, substring throws, the catch
                // below logs it and the empty string is returned.
                index = line.indexOf(" ");    
                kernelVersion = line.substring(0, index);    
            }    
        } catch (IndexOutOfBoundsException e) {    
            e.printStackTrace();    
        }        
        return kernelVersion;    
    }
    
    // Replaces any previous helper, so every disk registered earlier is dropped and only the new
    // local disk remains.
    public static void initDiskHelper(){
    	if(null != mDiskHelper){
    		mDiskHelper = null;
    	}
    	mDiskHelper = new DiskHelper();
    	DiskInfo disk = new DiskInfo();
    	disk.type = 0;
    	// The local disk is type 0, named after the SSID of the current Wi-Fi network, and its url
    	// comes from a string resource.
    	disk.name = PhoneHelper.getWifiSsid(mContext);
    	disk.url = mContext.getResources().getString(R.string.local_disk);
    	disk.initDevice(mContext);
    	mDiskHelper.insertDisk(disk);
    }
    
    public static Resources getAppRes(){
    	return mContext.getResources();
    }
    
    
    public static void sendHameBroadcast(Intent intent){
    	mContext.sendBroadcast(intent);
    }
    
    
    public static PackageInfo getPackageInfo(){
    	PackageInfo pi=null;
    	 try {   
             PackageManager pm = mContext.getPackageManager();   
             pi= pm.getPackageInfo(mContext.getPackageName(), 0);   
         } catch (PackageManager.NameNotFoundException e) {
        	 e.printStackTrace(System.err);
			}   
    	 // Never returns null: on lookup failure an empty PackageInfo comes back, so versionCode
    	 // is 0 and versionName is null.
    	 if(pi==null)
    		 pi=new PackageInfo();
		return pi;
    }
    
    
    public static boolean serviceIsWorked(String name){
    	boolean isWork = false;
    	ActivityManager myManager=(ActivityManager) mContext.getSystemService(Context.ACTIVITY_SERVICE); 
        // Only the first 30 running services are checked, and name must be the fully qualified
        // class name.
        List<ActivityManager.RunningServiceInfo> runningService = myManager.getRunningServices(30);
        
        for(int i = 0;i<runningService.size();i++){  
            if(runningService.get(i).service.getClassName().toString().equals(name)){  
            	isWork = true;  
                break;  
            }  
        }
        return isWork;  
    }
    
    
    @Override
    public void onTerminate() {
    	super.onTerminate();
    	stopDeviceMonitor();
    	 
    	AppManager.getAppManager().AppExit(mContext);
    	 // Broadcast so other components listening for this action can shut down.
    	 Intent intent = new Intent("com.garlanix.cloud.app.exit");
    	 mContext.sendBroadcast(intent);  
    	 mDiskHelper.clean();
        AppConfig.clearTmpKey(mContext);
        System.exit(0);
    }
    
    
    
    // Starts the monitor only if the service is not already listed as running, which avoids a
    // second start request.
    public static void startDeviceMonitor(){
    	if(!serviceIsWorked("com.garlanix.cloud.service.DeviceMonitorService")){
    		Intent i = new Intent(mContext,DeviceMonitorService.class);
    		mContext.startService(i);
    	}
    }
    
    public static void startDeviceUpdateService(){
    	if(!serviceIsWorked("com.garlanix.cloud.service.DeviceUpdateService")){
    		Intent i = new Intent(mContext,DeviceUpdateService.class);
    		mContext.startService(i);
    	}
    }
    
    public static void stopDeviceMonitor(){
    	Intent i = new Intent(mContext,DeviceMonitorService.class);
    	mContext.stopService(i);
    }
    
    public static void stopDeviceUpdateService(){
    	Intent i = new Intent(mContext,DeviceUpdateService.class);
    	mContext.stopService(i);
    }
    
    public static void stopDataSyncService(){
    	Intent i = new Intent(mContext,SyncDataService.class);
    	mContext.stopService(i);
    }
    
    public static void initImageLoader(Context context) {

    	ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(context)
	            .threadPriority(3)
	  	        .denyCacheImageMultipleSizesInMemory()
	  	        .discCacheFileNameGenerator(new Md5FileNameGenerator())
	  	        .tasksProcessingOrder(QueueProcessingType.LIFO)
	  	        .writeDebugLogs()
	  	        .build();
        ImageLoader.getInstance().init(config);
        // Both caches are cleared right after setup, so each process start begins with empty image
        // caches.
        ImageLoader.getInstance().clearDiscCache();
        ImageLoader.getInstance().clearMemoryCache();
    }
	
	
	public static int getVersionCode(Context context){
		int current_versioncode=0;
		try{
			 // getPackageInfo never returns null, so a lookup failure yields 0 here rather than an
			 // exception.
			 PackageInfo pi = getPackageInfo();
			 current_versioncode=pi.versionCode;
		}
		catch(Exception e){
			e.printStackTrace();
		}
		Log.d(TAG, "CurrenVersion:" + current_versioncode);
		return current_versioncode;
	}
	
	
	public static String getVersionName(Context context){
		String current_versioncode="";
		try{
			 PackageInfo pi = getPackageInfo();
			 // Can be null when the package lookup failed, since the fallback PackageInfo has no
			 // versionName.
			 current_versioncode=pi.versionName;  		 
		}
		catch(Exception e){
			e.printStackTrace();
		}
		Log.d(TAG, "CurrenVersion:" + current_versioncode);
		return current_versioncode;
	}
	
	
	public static String getPackageName(Context context){
		return context.getPackageName();
	}
	
	public static String getPackageNameForOem(){
		return mContext.getPackageName();
	}
	
	public static String getPackageVersion(Context context){
		String strVer = "";  
		PackageManager pkgMag = context.getPackageManager();  
	    try {  
	         PackageInfo info = pkgMag.getPackageInfo(context.getPackageName(), 0);  
	         // Appending "" turns a null versionName into the text "null".
	         strVer = info.versionName + "";  
	    } catch (PackageManager.NameNotFoundException e) {  
	         e.printStackTrace();  
	    }catch (Throwable e) {  
	        throw e;  
	    }
	    return strVer;
	}

	
	// True only when this app's process reports exactly IMPORTANCE_BACKGROUND; any other
	// importance level, or an empty process list, gives false.
	public static boolean checkAppBackgroundRun() {   
	    ActivityManager am = (ActivityManager) mContext.getSystemService(Context.ACTIVITY_SERVICE);   
	    List<ActivityManager.RunningAppProcessInfo> list = am.getRunningAppProcesses();   
	    if (list != null) {   
	        for (ActivityManager.RunningAppProcessInfo temp : list) {   
	            // Processes are matched by name against the package name, so only the main process
	            // can match.
	            if (temp.processName.equals(getPackageNameForOem())) {   
	                if (temp.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_BACKGROUND) {   
	                    return true;   
	                }
	            }
	        }
	    }    
	    return false;   
	}   
	
	public static void writeLog(String tag, String log)
	{
		// When AppConfig.LOG_SWITCH is off nothing is written to the debug file or to logcat.
		if(AppConfig.LOG_SWITCH)
		{
			mLogger.write(log, mContext, false);
			Log.e(tag, log);
		}
	}
	
	
	// Blocks the calling thread for about 6 seconds: 3 s after disabling Wi-Fi and 3 s after
	// enabling it. An interrupt only cuts a wait short.
	public static void restartWifi(){
		mWifiManager.setWifiEnabled(false);
		try {
			Thread.sleep(3000);
		} catch (InterruptedException e1) {
			e1.printStackTrace();
		}
		mWifiManager.setWifiEnabled(true);
		try {
			Thread.sleep(3000);
		} catch (InterruptedException e1) {
			e1.printStackTrace();
		}
	}
	

	@SuppressLint("ShowToast")
	public static Handler mWifiConnMsgHandler = new Handler(){
		public void handleMessage(Message msg){
		}
	};
	
	// Retries the connection to the given SSID on a background thread; one Wi-Fi restart is allowed before giving up.
	public static void connect2WIFI(final String ssid,final String pass,final Handler handle, final boolean guide){
       // Runs on a new thread because the loop sleeps for seconds at a time; the result reaches
       // the caller only through handle.
       new Thread(new Runnable(){
			public void run() {
		     WifiInfo wifiInfo = null;
		     // Before the loop, Wi-Fi is switched on if off, or restarted if already on but
		     // attached to a different SSID.
		     if(!mWifiManager.isWifiEnabled()){
		    	 mWifiManager.setWifiEnabled(true);
		    	 try {
					Thread.sleep(3000);
				 } catch (InterruptedException e1) {
					e1.printStackTrace();
				}
		     }
		     else if(!PhoneHelper.getWifiSsid(mContext).equals(ssid)){
		    	 restartWifi(); 
		     }
		     
    		 int tryCnt=0;
    		 int restartCount = 0;
		     while(true){
			     // Keeps re-enabling Wi-Fi every 3 s until it reports enabled; this inner wait has
			     // no limit.
			     while(!mWifiManager.isWifiEnabled())
			       {
				    try {
				    	 if(!mWifiManager.isWifiEnabled()){
				    		 mWifiManager.setWifiEnabled(true);
				    	 }
						Thread.sleep(3000);
				    }
				    catch(Exception e){
				    }
			      }
		        	        
				try{
					ConnectivityManager connManager = (ConnectivityManager)mContext.getSystemService(Context.CONNECTIVITY_SERVICE);
				    NetworkInfo mWifi = connManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
				    wifiInfo = mWifiManager.getConnectionInfo();
					String tmp = ssid;
					// flag starts as "connected" and is forced true below when a valid gateway IP
					// shows the link is usable.
					boolean flag=mWifi.isConnected();
				      String connSSID = "";
				      Log.d("music_debug","auto connect ssid:"+ssid);
				      if(null != wifiInfo){
				    	  connSSID = wifiInfo.getSSID();
				          if(null!=connSSID)
				        	  connSSID= connSSID.replace("\"", "");
				          else
				        	  Log.e("debug","connSSID is null!1");
				      }
				      else
				    	  Log.e("debug","wifiinfo is null!1");
				      
				      writeLog("wifi_xiege", "SSID:"+connSSID+"wifi status is:"+mWifi.getState().name());
				      
				      boolean restart = false;
					  // A connecting or connected link that already has a valid gateway IP counts
					  // as connected even if isConnected is still false.
					  if(mWifi.isConnectedOrConnecting()){
						  String ip=PhoneHelper.getGateWayIp(mContext);
						  if(StringUtil.checkIP(ip)){
							  writeLog("wifi_xiege", "ok already connec to wifi");
							  flag=true;
						  }
					  }
				      
				      // Success needs all three: flag set, connection info present and the current
				      // SSID (quotes stripped) equal to the requested one.
				      if(!flag||wifiInfo==null||!tmp.equals(connSSID)){
					      // A new connect attempt is made only when disconnected, in an unknown
					      // state, or connected to another SSID. CONNECTING just counts as a try,
					      // and other states leave the counter unchanged.
					      if(mWifi.getState().name().equals("DISCONNECTED")||mWifi.getState().name().contains("UNKNOWN")||
					    		  (mWifi.getState().name().equals("CONNECTED")&&(!tmp.equals(connSSID)))){
					    	    WifiConnect.WifiCipherType ctype = WifiConnect.WifiCipherType.WIFICIPHER_WPA;
					    	    // An empty or null password selects an open network; anything else
					    	    // is treated as WPA.
					    	    if(pass==null||pass.equals(""))
					    	    	ctype = WifiConnect.WifiCipherType.WIFICIPHER_NOPASS;
						    	writeLog("wifi_xiege","connect to:"+ssid+"  try times:"+(tryCnt+1)); 
						    	// A -1 result from Connect asks for a Wi-Fi restart at the end of
						    	// this pass unless the retry limit is reached.
						    	if(mWifiConnect.Connect(ssid,pass, ctype) == -1){
							    		restart = true;
						    	}  
						    	tryCnt++;
					      }
					      else if(mWifi.getState().name().equals("CONNECTING")){
					    	 tryCnt++;
					      }
					      
					      writeLog("music_debug",tryCnt+" auto connect ssid:"+ssid+"  "+mWifi.getState().name());
				    	  // After 6 counted tries the first time, the counter resets and Wi-Fi
				    	  // restarts once; on reaching 6 again the caller is told false and the
				    	  // thread ends. So at most 12 counted tries are made.
				    	  if(tryCnt >= 6){
				    		  if(restartCount == 0){
				    			  tryCnt = 0;
				    			  restartCount++; 
				    			  restartWifi();
				    		  }
				    		  else{
					     		  if(handle != null){
					    			  Message msg=new Message();
					    			  msg.obj=(Boolean)false;
					    			  handle.sendMessage(msg);
					    		  }
					     		  break;
				    		  }
				    	  }
				    	  else if(restart){
				    		  restartWifi();
				    	  }
				    	  // 5.5 s between passes gives the attempt time to move through the
				    	  // connection states.
				    	  Thread.sleep(5500);
					    }
					    else{
					    	writeLog("WIFI", "current to "+tmp+" successfullt");
					    	if(handle != null){
					    		Message msg=new Message();
					    		// When the link was already usable and guide is false the message
					    		// has what 4098 and obj true; otherwise what stays 0 and obj is
					    		// true.
					    		if(flag && !guide){
					    			msg.what = 4098;
					    			msg.obj = true;
					    		}else{
					     		    msg.obj=(Boolean)true;
					     		}
					          	handle.sendMessage(msg);
					    	}
							break;
					    }
				}
				catch(InterruptedException e){
					e.printStackTrace();
				}
		    }
	     } 
    }).start();	        	
 }
	
	// Blocking variant of connect2WIFI; returns whether the given SSID was reached.
	public static boolean connect2WIFIEx(final String ssid,final String pass){
	     WifiInfo wifiInfo = null;
	     // Same loop as connect2WIFI but run on the caller's thread, with a limit of 5 tries per
	     // round and 8 s between passes.
	     if(!mWifiManager.isWifiEnabled()){
	    	 mWifiManager.setWifiEnabled(true);
	    	 try {
				Thread.sleep(3000);
			 } catch (InterruptedException e1) {
				e1.printStackTrace();
			}
	     }
	     else if(!PhoneHelper.getWifiSsid(mContext).equals(ssid)){
	    	 restartWifi(); 
	     }
	     
    	 // With two rounds of five tries, nine 8 s waits and up to three 6 s restarts, a failed
    	 // call can block for over a minute.
    	 int tryCnt=0;
    	 int restartCount = 0;
    	 boolean isConnected = false;
	     while(true){
		     while(!mWifiManager.isWifiEnabled())
		       {
			    try {
			    	 if(!mWifiManager.isWifiEnabled()){
			    		 mWifiManager.setWifiEnabled(true);
			    	 }
					Thread.sleep(3000);
			    }
			    catch(Exception e){
			    }
		      }
	        	        
			try{
				ConnectivityManager connManager = (ConnectivityManager)mContext.getSystemService(Context.CONNECTIVITY_SERVICE);
			    NetworkInfo mWifi = connManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
			    wifiInfo = mWifiManager.getConnectionInfo();
				String tmp = ssid;
				boolean flag=mWifi.isConnected();
			    String connSSID = "";
			    if(null != wifiInfo){
			        connSSID = wifiInfo.getSSID();
			        if(null!=connSSID)
				        	  connSSID= connSSID.replace("\"", "");
				          else
				        	  Log.e("debug","connSSID is null!1");
				      }
				      else
				    	  Log.e("debug","wifiinfo is null!1");
				      
				      writeLog("wifi_xiege", "SSID:"+connSSID+" wifi status is:"+mWifi.getState().name());
				      
				      boolean restart = false;
					  if(mWifi.isConnectedOrConnecting()){
						  String ip=PhoneHelper.getGateWayIp(mContext);
						  if(StringUtil.checkIP(ip)){
							  writeLog("wifi_xiege", "ok already connec to wifi");
							  flag=true;
						  }
					  }
				      
				      if(!flag||wifiInfo==null||!tmp.equals(connSSID)){
					      if(mWifi.getState().name().equals("DISCONNECTED")||mWifi.getState().name().contains("UNKNOWN")||
					    		  (mWifi.getState().name().equals("CONNECTED")&&(!tmp.equals(connSSID)))){
					    	    WifiConnect.WifiCipherType ctype = WifiConnect.WifiCipherType.WIFICIPHER_WPA;
					    	    if(pass==null||pass.equals(""))
					    	    	ctype = WifiConnect.WifiCipherType.WIFICIPHER_NOPASS;
						    	writeLog("wifi_xiege","connect to:"+ssid+"  try times:"+(tryCnt+1)); 
						    	if(mWifiConnect.Connect(ssid,pass, ctype) == -1){
							    		restart = true;
						    	}  
						    	tryCnt++;
						    	Log.e("denglin", "wifi 连接 tryCnt = "+tryCnt+" ssid = "+ssid);
					      }
					      else if(mWifi.getState().name().equals("CONNECTING")){
					    	 tryCnt++;
					    	 Log.e("denglin", "wifi 连接 tryCnt = "+tryCnt);
					      }
					      
					      writeLog("music_debug",tryCnt+" auto connect ssid:"+ssid+"  "+mWifi.getState().name());
				    	  // First time at 5 tries: reset the counter and restart Wi-Fi once;
				    	  // second time: leave the loop with isConnected still false.
				    	  if(tryCnt >= 5){
				    		  if(restartCount == 0){
				    			  tryCnt = 0;
				    			  restartCount++; 
				    			  restartWifi();
				    		  }
				    		  else{
				     		  	  break;
				    		  }
				    	  }
				    	  else if(restart){
				    		  restartWifi();
				    	  }
				    	  Thread.sleep(8000);
					    }
					    else{
						    writeLog("wifi_xiege", "current to "+tmp+" successfully");
						    // Set only on the success branch, so every other exit returns false.
						    isConnected = true;
							Log.e("denglin", "wifi 连接 tryCnt = "+tryCnt+" 次成功");
						    break;
					    }
				}
				catch(InterruptedException e){
					e.printStackTrace();
				}
		    }    
		return isConnected;
	 } 
	
	
	
	
	
	@Override
	public void onQueryComplete(){
		// The local disk's contact list is emptied and only its count is refreshed from the
		// device.
		DiskInfo disk = mDiskHelper.getLocalDisk();
		if(disk != null){
		   disk.contacts.list.clear();
		   disk.contacts.number = LocalFileHelper.getLocalContactCount(mContext);
		}
		// Stored statically so sendLocalContactBroadCast can send it even when called from
		// elsewhere.
		mLocalContactNumber = disk.contacts.number;
		Log.e("denglin", "disk.contacts.list.size = "+disk.contacts.number);
		// The broadcast is sent only once the contacts manager reports that no query is still
		// running.
		if(!mContactsManager.getIsQuery()){
			sendLocalContactBroadCast(mContext);
		}
	}
	
	// Broadcasts the last stored contact count as the "total" extra; the count is 0 until
	// onQueryComplete has run.
	public static void sendLocalContactBroadCast(Context context){
			Intent intent = new Intent();
			intent.setAction("com.garlanix.cloud.local.contacts.query.completed");
			intent.putExtra("total", mLocalContactNumber);
			context.sendBroadcast(intent); 
	}

	@Override
	public void onPhotoQueryComplete() {
		// Like onQueryComplete, this clears the cached list and keeps only the device count; no
		// broadcast is sent.
		DiskInfo disk = mDiskHelper.getLocalDisk();
		if(disk != null){
			disk.photos.list.clear();
			disk.photos.number = LocalFileHelper.getLocalPhotoCount(mContext);
		}
		writeLog("denglin", "disk.photos.list.size = "+disk.photos.number);
	}

	@Override
	public void onVideoQueryComplete() {
		DiskInfo disk = mDiskHelper.getLocalDisk();
		if(disk != null){
		   disk.videos.list.clear();
		   disk.videos.number = LocalFileHelper.getLocalVideoCount(mContext);
		}
		Log.e("denglin", "disk.videos.list.size = "+disk.videos.number);
	}

	@Override
	public void onQuerySMSComplete() {
		DiskInfo disk = mDiskHelper.getLocalDisk();
		if(disk != null){
		   disk.messages.list.clear();
		   disk.messages.number = LocalFileHelper.getLocalSMSCount(mContext);
		}
		Log.e("denglin", "disk.messages.list.size = "+disk.messages.number);
	}
	
	// Sums not_sync_count over photos, videos, messages and contacts, e.g. 3 + 1 + 0 + 2 = 6;
	// returns 0 when there is no local disk.
	public static int getCurLocalDataTotalNumber() {
		DiskInfo disk = mDiskHelper.getLocalDisk();
		int total = 0;
		if(disk != null){
			total = disk.photos.not_sync_count+disk.videos.not_sync_count+disk.messages.not_sync_count+disk.contacts.not_sync_count;
			Log.e("denglin", "本地同步失败数据总数 photo"+disk.photos.not_sync_count+"  video ="+disk.videos.not_sync_count
					+"  sms = "+disk.messages.sync_fail_list.size()
					+"  contacts = "+disk.contacts.sync_fail_list.size());
		}
		return total;
	}
	
	
	public static void refreshSystemFileDatebase(String url,final int opt_type,final int file_type){
		 // Asks the media scanner to index one path; when the scan finishes, a broadcast carries
		 // the path, both type codes and the content URI as text.
		 MediaScannerConnection.scanFile(mContext, new String[] {url}, null, new MediaScannerConnection.OnScanCompletedListener() {  
   	 		@Override  
   	 		public void onScanCompleted(String path, Uri uri) {  
   		 		Intent i = new Intent("com.garlanix.cloud.changed.list.data");
   		 		i.putExtra("url", path);
   		 		i.putExtra("opt_type", opt_type);
   		 		i.putExtra("file_type",file_type);
   		 		i.putExtra("uri", uri.toString());
   		 		mContext.sendBroadcast(i);
   	 		}  
     	});
	}
	
	    public static void notifyDownloadCompleted(DownloadBean bean){
	            // Passes opt_type 0, the same value as ADD_OPERATOR, so listeners see a finished
	            // download as an added file.
	            refreshSystemFileDatebase(bean.url, 0, bean.type);
	    }
	
		public static String getCurLaunguage(Context context) {
			Resources resources = context.getResources();
			Configuration config = resources.getConfiguration();
			// Returns the locale's country code, such as "US" for en_US, not its language code.
			String lang = config.locale.getCountry();
			return lang;
		}
  
BroadcastReceiver registerDownload = new BroadcastReceiver(){  
    @SuppressLint("UseValueOf")
	@Override  
    public void onReceive(Context context, Intent intent) {  
    }
    
    
}; 

}
