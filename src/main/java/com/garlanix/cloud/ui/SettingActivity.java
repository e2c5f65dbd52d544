/*
 * Runs the settings screen: a four-entry menu list under a header that shows the app version, plus
 * the whole update flow that one menu entry starts. Entry 3 runs a version check. Entries 0 to 2
 * need an initialized current cloud disk and open the Wi-Fi password, Wi-Fi name and
 * cache-clearing actions. Callbacks from the update helper, the HMI layer and background threads
 * do no UI work themselves; each posts a Message to mHandler, which shows dialogs, starts
 * downloads, tracks firmware progress and cleans up. The progress fields and the static flags
 * UpdateHelper.mCheckRunning and MainActivity.mSyncDoing carry state across these messages.
 */
package com.garlanix.cloud.ui;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.garlanix.cloud.AppConfig;
import com.garlanix.cloud.AppContext;
import com.garlanix.cloud.AppManager;
import com.garlanix.cloud.R;
import com.garlanix.cloud.adapter.PushPopupAdapter;
import com.garlanix.cloud.api.AppRes;
import com.garlanix.cloud.api.Const;
import com.garlanix.cloud.api.HMI;
import com.garlanix.cloud.api.StringUtil;
import com.garlanix.cloud.bean.DiskInfo;
import com.garlanix.cloud.bean.UpdateInfo;
import com.garlanix.cloud.helper.PhoneHelper;
import com.garlanix.cloud.helper.UIHelper;
import com.garlanix.cloud.helper.UpdateHelper;
import com.garlanix.cloud.observer.ConfirmationDialogObserver;
import com.garlanix.cloud.observer.DialogClickObserver;
import com.garlanix.cloud.observer.UpdateObserver;
import com.garlanix.cloud.observer.UpgradeProgressObserver;

import java.io.File;

public class SettingActivity extends BaseActivity implements DialogClickObserver, UpdateObserver, UpgradeProgressObserver
{
	
	private static final String TAG = "setting_activity";
	private ImageButton mBackButton;
	private TextView mTitleView; 	
	private Context mContext;

	private ImageView mImageCloseIv;
	private FrameLayout mFrameLayout;
	private RelativeLayout mTopLayout;
	private RelativeLayout mImageClose;
	private ListView menuList;
	private TextView mWifiDiskTv;
	private TextView mVersionTv;
	private RelativeLayout	mHeaderLayout;
	private RelativeLayout mSettingTopinfoLayout;
	
	/**
	 * Holds the download percentage (0 to 100) during downloads, and during a firmware upgrade a
	 * counter on a 0 to 300 scale that the 4105 handler advances on its own.
	 */
	private int         mUpdateFirmwarePos = 0;
	private int         mDownFirmwarePos = 0;
	/**
	 * mUpdateStep keeps the last positive upgrade status. mUpdateStatus holds a string resource
	 * id, not a status code, and is shown next to the progress bar.
	 */
	private int         mUpdateStep = 0;
	private int         mUpdateStatus = 0;
	
	private UpdateInfo mUpdateInfo = null;
	private long mFirmwareSize = 0;
	


	
	
	
	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The activity is added to the global stack here and removed in onDestroy, so every
        // instance is tracked only while it is alive.
        AppManager.activityStack.add(this);
        
		mContext = this;
		setContentView(R.layout.setting_layout); 
        initViews();

    }

	
	private void initViews() 
	{
		
		
		mTopLayout = (RelativeLayout) this.findViewById(R.id.setting_top_layout);
		mFrameLayout = (FrameLayout) this.findViewById(R.id.setting_top_frame_layout);	
		mImageClose = (RelativeLayout) this.findViewById(R.id.setting_top_info_close);
		mImageCloseIv = (ImageView) this.findViewById(R.id.setting_top_info_back);	
		mWifiDiskTv = (TextView) this.findViewById(R.id.setting_top_info_wifidisk);
		mVersionTv = (TextView) this.findViewById(R.id.setting_top_info_version);
		menuList = (ListView) this.findViewById(R.id.main_more_popup_menu_list);
		mSettingTopinfoLayout = (RelativeLayout) this.findViewById(R.id.setting_top_info_layout);
		
		// Sizes are scaled from design values by UIHelper. The frame gets the same value for width
		// and height, so it stays square.
		mFrameLayout.getLayoutParams().height = mFrameLayout.getLayoutParams().width =
												UIHelper.computerBigScaleForHeight(mContext, 160);
		mTopLayout.getLayoutParams().height = UIHelper.computerBigScaleForHeight(mContext, 380);
		mImageClose.getLayoutParams().height = UIHelper.computerBigScaleForHeight(mContext, 100);
		mSettingTopinfoLayout.getLayoutParams().height = UIHelper.computerBigScaleForHeight(mContext, 120);
		// The cast assumes the list's parent is a RelativeLayout; any other parent makes it throw
		// ClassCastException.
		RelativeLayout.LayoutParams mglp = (RelativeLayout.LayoutParams) menuList.getLayoutParams();
		int mMarginScaleForHeight = UIHelper.computerBigScaleForHeight(mContext, 10);
		mglp.topMargin = mMarginScaleForHeight;
		mglp.rightMargin = mMarginScaleForHeight;
		mglp.leftMargin = mMarginScaleForHeight;
		int mListViewDiliverH = UIHelper.computerBigScaleForHeight(mContext, 10);
		menuList.setDividerHeight(mListViewDiliverH);
		mWifiDiskTv.getLayoutParams().height=
		mVersionTv.getLayoutParams().height = UIHelper.computerBigScaleForHeight(mContext, 45);
		
		RelativeLayout.LayoutParams mVersionTvParams=(RelativeLayout.LayoutParams)mVersionTv.getLayoutParams();
		mVersionTvParams.bottomMargin=UIHelper.computerBigScaleForHeight(mContext, 20);
		mVersionTvParams.topMargin=UIHelper.computerBigScaleForHeight(mContext, 5);
		RelativeLayout.LayoutParams mCloseIvlp = (RelativeLayout.LayoutParams) mImageCloseIv.getLayoutParams();
		mCloseIvlp.topMargin = UIHelper.computerBigScaleForHeight(mContext, 5);

		
		
		mVersionTv.setText(getString(R.string.setting_version)+AppContext.getVersionName(mContext));
		PushPopupAdapter listAdapter = new PushPopupAdapter(mContext, 4);
		listAdapter.notifyDataSetChanged();
		menuList.setAdapter(listAdapter);
		
		menuList.setOnItemClickListener(mItemClick);
		
		mImageClose.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
	}

	/**
	 * Dispatches by list position. Any position other than 0 to 3 reaches no action, but still
	 * creates the download folder.
	 */
	private AdapterView.OnItemClickListener mItemClick = 
			   new AdapterView.OnItemClickListener () {
	        @Override
	        public void onItemClick(AdapterView<?> parent, View view,
	                int position, long id) {
	        	// While a sync is running, every entry is refused with a toast.
	        	if(MainActivity.mSyncDoing) {
	        		Toast.makeText(mContext, R.string.sync_doing_not_this_opt, Toast.LENGTH_SHORT).show();
				}else {
					// Makes sure the download folder exists before any action that may write into
					// it. The mkdirs result is ignored.
					File folder = new File(Const.FILE_FOLDER);

					if(!folder.exists()){
						folder.mkdirs();
					}
					if(position == 3 ) {
						// Registers this activity as the update observer before the check, because
						// the guard below reads AppContext.mUpdateObserver.
						AppContext.setUpdateObserver(SettingActivity.this);
						if(UpdateHelper.mCheckRunning) {
						   Toast.makeText(mContext, R.string.check_running_msg, Toast.LENGTH_SHORT).show();
						}else {
							  Toast.makeText(mContext, R.string.check_and_update_msg, Toast.LENGTH_SHORT).show();
							  UIHelper.showDialog(mContext, R.layout.upgrade_tip_dialog);
							  if(AppContext.mUpdateObserver != null && AppContext.mUpdateHelper != null ) {
								  // The results come back asynchronously through onUpdate or
								  // onNotUpdate, which turn them into handler messages.
								  AppContext.mUpdateHelper.checkVersions(mContext, SettingActivity.this, false, 2);
							  }	
						}
						
					}else {
						DiskInfo disk = AppContext.mDiskHelper.getCurCloudDisk();
						if(disk == null) {
							Toast.makeText(mContext, R.string.not_cloud_disk, Toast.LENGTH_SHORT).show();
						}else {
							// An uninitialized disk gets initDevice instead of the chosen action,
							// so the user has to tap the entry again once it is ready.
							if(!disk.isInit) {
								disk.initDevice(mContext);
							}else {
								if(position == 0) {
									UIHelper.callSetWifiPassword(mContext);
								}else if(position == 1) {
									UIHelper.callSetWifiName(mContext);
								}else if(position == 2) {
									clearCacheDialog(mContext, R.layout.custom_alertdialog);
								}
							}
						}
						
					}	
					
				}
	        	
	          }
	 };

	/**
	 * May be called off the UI thread. It forwards the info as message 39321 so the dialog is
	 * built on the handler's thread.
	 */
	@Override
	public void onUpdate(UpdateInfo updateInfo) {
		Message m = new Message();
        m.what = 39321;
        m.obj = updateInfo;
        mHandler.sendMessage(m);
	}
	

	/**
	 * count selects the case. For 0, a "no update" message is sent only for manual checks. For 1,
	 * the first list entry is offered only when it is really newer. For 2, a message without an
	 * UpdateInfo is sent whenever the list is non-empty, even for automatic checks, so handler
	 * case 4121 sees an empty platform.
	 */
	@Override
	public void onNotUpdate(int count, boolean isAuto) {
		Message msg = new Message();
		msg.what = 4121;
		msg.arg1 = count;
		if(count == 0) {
			if(!isAuto) {
				mHandler.sendMessage(msg);
			}
		}else if(count == 1){
			// This local shadows the field of the same name, so the stored mUpdateInfo is not
			// changed here.
			UpdateInfo mUpdateInfo = AppContext.mUpdateManager.mUpdateList.get(0);
			if(!isAuto && mUpdateInfo != null) {
				// Firmware versions are compared as numbers, not strings. Example: version "105"
				// against oldFwVersion "104" gives 105 > 104, so the message is sent.
				if(mUpdateInfo.plat.equals("FW") && Long.parseLong(mUpdateInfo.version) > 
				   Long.parseLong(mUpdateInfo.oldFwVersion)) {
					msg.obj = mUpdateInfo;
					mHandler.sendMessage(msg);
				}else if(mUpdateInfo.plat.equals("ANDROID") && 
						 StringUtil.checkAppVersion(mContext, mUpdateInfo.version)) {
					msg.obj = mUpdateInfo;
					mHandler.sendMessage(msg);
				}
			}
		}else if(count == 2){
			if(AppContext.mUpdateManager.mUpdateList.size() > 0) {
				mHandler.sendMessage(msg);
			}
		}
	}

	
	/**
	 * The Handler is created while the activity is constructed, so it binds to that thread's
	 * looper, which is the main thread for an Activity.
	 */
	public final Handler mHandler = new Handler()
	{
		@Override
		public void handleMessage(Message msg)
		{
			// Messages that arrive after the activity starts finishing are dropped, so no dialog
			// is opened on a closing window.
			if (!SettingActivity.this.isFinishing())
			{
				switch (msg.what)
				{
				case 39321: // an update was found
                {
                	// Stored in the field so that case 4130 can later find and delete the
                	// downloaded firmware file.
                	mUpdateInfo = (UpdateInfo)msg.obj;
                	UIHelper.hideDialog();
                	if (mUpdateInfo != null) {
                		
                		if(mUpdateInfo.plat.equals("ANDROID")) {
                			UIHelper.hideFirmwareUpdateDialog();
                			String message = getString(R.string.app_update_msg);
                			UIHelper.showDialog(mContext, R.layout.dialog_layout, message, SettingActivity.this,
                					mUpdateInfo);
                		}else if(mUpdateInfo.plat.equals("FW")) {
                			// A firmware offer needs a current cloud disk to name in the prompt.
                			// Without one, check_update is reset to "0".
                			DiskInfo disk = AppContext.mDiskHelper.getCurCloudDisk();
        					if(disk != null) {
        						mFirmwareSize = mUpdateInfo.size;
        						String message = String.format(getString(R.string.update_cloud_update_msg), disk.name);
        						UIHelper.showDialog(mContext, R.layout.dialog_layout, message, SettingActivity.this, 
        								mUpdateInfo);
        					}else {
        						Toast.makeText(mContext, R.string.not_cloud_disk, Toast.LENGTH_SHORT).show();
        						AppConfig.setKey(mContext, "check_update", "0");
        					}
                		}
                	}
                	
                	break;
                }
				
				case 4104: // the update dialog was confirmed
				{
					 final UpdateInfo update = (UpdateInfo)msg.obj;
					 // Firmware path: it opens the progress dialog and registers for HMI progress
					 // callbacks, then downloads and flashes on a worker thread. The download call
					 // comes first, so the file check only passes once the file is present.
					 if (update.plat.equals("FW")) {
						String message = String.format(AppRes.getString(R.string.firmware_current_version), 
								                                        update.version);
						 UIHelper.showFirmwareUpdateDialog(mContext, 
								 R.string.already_upgrade_for_cloud, "firmware_update_layout", "");
						 UIHelper.setFirmwareVersion(message);
						 HMI.setUpgradeObserver(SettingActivity.this); 
						 new  Thread(new Runnable() {
							
							@Override
							public void run() {
								if (AppContext.mUpdateHelper != null ) {
									AppContext.mUpdateHelper.downloadUpdateFile(mContext, update, SettingActivity.this);
								}
								
								File file = new File(update.localUrl);
							    if (file.exists()) {
							    	int retValue = HMI.upgradeFirmware(update.localUrl);
							    	// A return value of 0 clears the pending update_fw flag. Any
							    	// other value only goes to the upgrade log.
							    	if (retValue == 0) {
							    		AppConfig.setUpdateInfo(mContext, "update_fw", "0");
							    	} else {
							    		AppContext.writeLog("upgrade_log", "固件升级失败 ret = " + retValue );
							      	}
							    }
							     
							}
						}).start();
						 
					}else {
						  // App path: it starts the APK install and clears the app flags. It then
						  // offers each firmware entry still in the update list, so a firmware
						  // update can follow the app update.
						  PhoneHelper.installNewApk(mContext, update.localUrl);
						  AppConfig.setUpdateInfo(mContext, "ANDROID", "");
						  AppConfig.setUpdateInfo(mContext, "update_app", "0");
						  DiskInfo disk = AppContext.mDiskHelper.getCurCloudDisk();
	  					  if (disk != null) {
	  						 for(final UpdateInfo mUpdateInfo : AppContext.mUpdateManager.mUpdateList) {
	  							if(mUpdateInfo != null && mUpdateInfo.plat.equals("FW")) {       
	  								String message = String.format(getString(R.string.update_cloud_update_msg), disk.name);
	  		  						UIHelper.showDialog(mContext, R.layout.dialog_layout, 
	  		  								 message, SettingActivity.this, mUpdateInfo);
	  		  					}
							 }
	  					  }else {
	  						 AppConfig.setKey(mContext, "check_update", "0");
	  					  }
					}
					break;
                }
					
				case 4105: // firmware upgrade progress
				{
					// arg1 is the upgrade status. Only status 1 carries a Float position in obj.
					// The delayed re-posts below have arg1 0 and no obj, so they keep the step and
					// only move the counter.
					int status = msg.arg1;
					int message = R.string.upload_firmware_to_disk;
					if( status > 0) {
						mUpdateStep = status;
					}
					if(status == 1) {
						mUpdateStatus = message;
						if(msg.obj != null) {
							float pos = (Float)msg.obj;
							mUpdateFirmwarePos = (int)pos; 
						}
					}
					
					if(status == 2) {
						message = R.string.verify_firmware_is_ok;
						mUpdateStatus = message;
					}else if(status == 3){
						message = R.string.upgrade_firmware_for_cloud;
						mUpdateStatus = message;
						
					}else if(status == 4) {
						message = R.string.disk_device_restart;
						mUpdateStatus = message;
					}else if (mUpdateFirmwarePos >= 280 && mUpdateStep != 4){
						message = R.string.disk_device_restart;
						mUpdateStatus = message;
					}
					   
                    // Once the real position reaches 100, the counter ticks by one every 1.5 s.
                    // From 100 it takes 201 re-posts, about 301 s, to pass 300.
                    if ( mUpdateFirmwarePos >= 100 && mUpdateFirmwarePos <= 300) {
                        mUpdateFirmwarePos = mUpdateFirmwarePos + 1;
                        mHandler.sendEmptyMessageDelayed(4105, 1500);
                    }
                    if(mUpdateFirmwarePos <= 300){
                    	AppContext.writeLog(TAG, "update pos:" + mUpdateFirmwarePos + "mUpdateStep = " + mUpdateStep);
                    	UIHelper.setFirmwareUpdateProgress(300, mUpdateFirmwarePos, mUpdateStatus);
                    }else if (mUpdateStep == 4){
                    	AppContext.writeLog("upgrade_log", "mUpdateStep == 4 重启中");
                        mUpdateStep = 0;
                        mUpdateFirmwarePos = 300;
                        mHandler.sendEmptyMessageDelayed(4130, 5000);
                    }
                    break;
                }
                    
                case 4130: // firmware upgrade finished
                {
                	// Finishing the upgrade clears the cached disk and the firmware flags. It then
                	// deletes the firmware file named by the stored info, or, when that is not
                	// firmware, the file of each firmware entry in the update list.
                	UIHelper.hideFirmwareUpdateDialog();
                    AppContext.mDiskHelper.cleanCloudDisk();
                    AppConfig.setUpdateInfo(mContext, "FW", "");
                    AppConfig.setUpdateInfo(mContext, "update_fw", "0");
                    if(mUpdateInfo != null && mUpdateInfo.plat.equals("FW")) {
                    	File file = new File(mUpdateInfo.localUrl);
						if(file.exists()) {
							file.delete();
						}
                	}else {
                		for(final UpdateInfo mUpdateInfo : AppContext.mUpdateManager.mUpdateList) {
                			if(mUpdateInfo != null && mUpdateInfo.plat.equals("FW")) {
                				File file = new File(mUpdateInfo.localUrl);
        						if(file.exists()) {
        							file.delete();
        						}
                			}
                		}
                	}
                    AppConfig.setKey(mContext, "check_update", "0");
                    Toast.makeText(mContext, R.string.upgrade_complete, Toast.LENGTH_SHORT).show();
                	
                	break;
                }
                    
                case 4119: // download progress
                {
                	int status = msg.arg1;
                	if(AppContext.mUpdateHelper != null) {
                		long total = AppContext.mUpdateHelper.getTotalSize();
                    	long load  = AppContext.mUpdateHelper.getLoadedSize();
                    	// Percent is computed in double. Example: load 512 and total 1024 give 50.
                    	// A total of 0 gives Infinity, which casts to Integer.MAX_VALUE, or NaN
                    	// when load is also 0, which casts to 0.
                    	mUpdateFirmwarePos = (int)(load*100.0/total);
                    	AppContext.writeLog("upgrade_log", "down pos:"+ mUpdateFirmwarePos + " loaded = " 
                    			                + load + " total = " + total);
                    	if (mUpdateFirmwarePos <= 100){
                    		UIHelper.setFirmwareUpdateProgress(100, mUpdateFirmwarePos, R.string.downloading);
                    		// && binds tighter than ||, so this reads (pos == 100 && load ==
                    		// total) || status == 5.
                    		if (mUpdateFirmwarePos == 100 && load == total || status == 5) {
                    			mDownFirmwarePos = 0;
                    			AppContext.mUpdateHelper.initLoadedSize();
                    			UIHelper.setFirmwareStatus(R.string.already_done);
                    			UIHelper.setDownloadDone(getString(R.string.already_done));
                            	// On completion, app entries go back through onUpdate to get the
                            	// install prompt (case 39321). Firmware entries only change the
                            	// status text.
                            	for(final UpdateInfo mUpdateInfo : AppContext.mUpdateManager.mUpdateList) {
        							if(mUpdateInfo.plat.equals("ANDROID")) {
        								onUpdate(mUpdateInfo);
        							}else if(mUpdateInfo.plat.equals("FW")){
        								UIHelper.setFirmwareStatus(R.string.download_fw_done);
        							}
                                }  
                            }
                    		// Status 6 closes the dialog, reports the failure and clears the
                    		// running flag, so a new check can start.
                    		if(status == 6) {
                    			UIHelper.hideFirmwareUpdateDialog();
                    			UIHelper.ToastMessage(mContext, getString(R.string.down_failed));
                    			UpdateHelper.mCheckRunning = false;
                    		}                       	
                        }else {
                    		mDownFirmwarePos = 0;
                    	}
                	}
                	break;
                }
                    
                case 4120: // start downloading
                {
                	// For case 4121, arg1 carries the count from onNotUpdate.
                	int downLoadUri = msg.arg1;
                	UpdateInfo updateInfo = (UpdateInfo)msg.obj;
                	String plat = "";
                	if(updateInfo != null) {
                		plat = updateInfo.plat;
                	}
                	// Firmware is routed through the confirm dialog (39321), and its download
                	// starts only after confirmation in case 4104. An app update, or an unknown
                	// mix (empty platform), starts downloading at once, with progress reported
                	// through onUpdateLoad.
                	if(plat.equals("FW")) {
						onUpdate(updateInfo);
					}else if (plat.equals("") || plat.equals("ANDROID")) {
						UIHelper.hideFirmwareUpdateDialog();
						UIHelper.showFirmwareUpdateDialog(mContext, R.string.downloading, "firmware_download_layout", plat);
						if(AppContext.mUpdateHelper != null) {
							AppContext.mUpdateHelper.initLoadedSize();
							AppContext.mUpdateHelper.downLoadSoftWare(mContext, updateInfo, SettingActivity.this);
						}
					}
                	break;
                }
                    
                case 4121: // result of the version check
                {
                	// status is the count from onNotUpdate: 0 means nothing to do, 1 means a
                	// single entry, 2 means a mixed list with no info object.
                	int status = msg.arg1;
                	UpdateInfo mUpdateInfo = (UpdateInfo)msg.obj;
                	String plat = "";
                	if(mUpdateInfo != null) {
                		plat = mUpdateInfo.plat;
                	}
                	String message = "";
                	UIHelper.hideDialog();
                   if(status == 0) {
                	   Toast.makeText(mContext, R.string.not_need_update_msg, Toast.LENGTH_SHORT).show();
                	   UpdateHelper.mCheckRunning = false;
                	   AppConfig.setUpdateInfo(mContext, "ANDROID", "");
                	   AppConfig.setUpdateInfo(mContext, "FW", "");
                   }else if(status == 1 || status == 2) {
                	   if(plat.equals("ANDROID")){
                    	   message = mContext.getString(R.string.app_download_msg);
                   }else if(plat.equals("FW")) {
                       message = String.format(getString(R.string.fw_download_msg), "");
                       }else if(plat.equals("")) {
                       message = mContext.getString(R.string.app_fw_update_msg);
                   }
                	   
                   // agree does not start the download itself. It posts 4120 from a new thread
                   // with the same status and info, so the download dialog is opened by the
                   // handler.
                   UIHelper.confirmationDialog(mContext, null, message, mContext.getString(R.string.cancel), 
                   mContext.getString(R.string.ok), plat, new ConfirmationDialogObserver() {
                     
                    @Override
                    public void cancel() {
                    	// Cancel also clears the running flag, while other only clears the pending
                    	// app and firmware records.
                    	UpdateHelper.mCheckRunning = false;
                    	AppConfig.setUpdateInfo(mContext, "ANDROID", "");
                    	AppConfig.setUpdateInfo(mContext, "FW", "");
                    }
                    
                    @Override
                    public void agree(Object value) {
                    	new Thread(new Runnable() {	
   						  @Override
   						  public void run() {
   							   Message m = Message.obtain();
   							   m.what = 4120;
   							   m.arg1 = status;
   							   m.obj = mUpdateInfo;
   							   mHandler.sendMessage(m);
   							   
   						  }
   					   }).start();

                    }
                    
                    @Override
                    public void other() {
                    	AppConfig.setUpdateInfo(mContext, "ANDROID", "");
                    	AppConfig.setUpdateInfo(mContext, "FW", "");
                    }
                   });	   
                  }	
                  break;
                    
                }
				
				case 4128: // cache cleanup finished
				{
					// A negative result code from HMI.cleanThumb means failure. Zero or a positive
					// code is reported as success.
					int code = msg.arg1;
					if(code < 0) {
						Toast.makeText(mContext, R.string.main_more_menu_clear_cache_failed, 
								Toast.LENGTH_SHORT).show();
					}else {
						Toast.makeText(mContext, R.string.main_more_menu_clear_cache_success, 
								Toast.LENGTH_SHORT).show();
					}
					break;
				}
					
				default:
					break;
				}
			}
		}
	};
	
	
	@Override
	protected void onDestroy(){
		 AppManager.activityStack.remove(this);
		 // Removes queued messages and posted runnables, including the delayed 4105 ticks, the
		 // 4130 completion and a pending cache-clean runnable, so none of them runs after
		 // destruction.
		 mHandler.removeCallbacksAndMessages(null);
		 UpdateHelper.mCheckRunning = false;
		 UIHelper.hideProgDialog();
		 super.onDestroy();
	}


	@Override
	public void onDialogClick(int res, Object object) {

		// Any button hides the dialog and clears the running flag, whatever the choice.
		UIHelper.hideDialog();
		UpdateHelper.mCheckRunning = false;
		
        if (res == R.id.dialog_enter) {
			// Confirming with an attached UpdateInfo posts 4104 to start the download or install
			// for that platform. A null object only closes the dialog.
			if(object != null){
				Message m = new Message();
		        m.what =  4104;
		        m.obj = object;
		        mHandler.sendMessage(m);
		        AppConfig.setUpdateStatus(mContext, true);
			}
			
		}else if (res == R.id.dialog_cancle) {
			
			// Declining resets check_update and the update status, and clears both pending
			// platform records.
			AppConfig.setKey(mContext, "check_update", "0");
			AppConfig.setUpdateStatus(mContext, false);
			AppConfig.setUpdateInfo(mContext, "ANDROID", "");
        	AppConfig.setUpdateInfo(mContext, "FW", "");
		}
		
	}

	@Override
	public void onUpdateLoad(int status, long load) {
		Message m = new Message();
		m.what = 4119;
		m.arg1 = status;
		m.obj = load;
		if(AppContext.mUpdateHelper != null) {
			// The loaded size is stored in the helper before posting, because case 4119 reads it
			// from there through getLoadedSize and not from the boxed Long in obj.
			AppContext.mUpdateHelper.setLoadedSize(load);
		}
		mHandler.sendMessage(m);
	}

	@Override
	public void onUpgradeProgress(int statu, float pos) {
		Message m = new Message();
		m.what = 4105;
		m.arg1 = statu;
		// pos is boxed as a Float and unboxed again in case 4105 for status 1.
		m.obj = pos;
		mHandler.sendMessage(m);
	}

	/**
	 * Posted through mHandler, so it runs on the handler's thread. The result code comes back as
	 * message 4128. An exception is only printed, and then no result message is sent.
	 */
	private final Runnable mRunnable = new Runnable() {
		
		@Override
		public void run() {
			try {
				int code = HMI.cleanThumb();
				final Message msg = Message.obtain();
				msg.what = 4128;
				msg.arg1 = code;
				mHandler.sendMessage(msg);
			}catch(Exception ex) {
				ex.printStackTrace();
			}
		}
	};
	public final void clearCacheDialog(final Context context,final int layout) {
		
		String title=context.getString(R.string.main_more_menu_clear_cache);
		String msgbody=context.getString(R.string.main_more_menu_clear_cache_message);
		// The content view is set after show(), so the custom layout replaces the one AlertDialog
		// installs when it is first shown.
		final AlertDialog dialog = new AlertDialog.Builder(context).create();
		dialog.show();
		dialog.setCanceledOnTouchOutside(false);
		dialog.getWindow().setContentView(layout);
		// Touching outside and the back key cannot close the dialog, so it ends only through one
		// of its two buttons.
		dialog.setCancelable(false);
		
		
		Window dialogWindow = dialog.getWindow();
		android.view.WindowManager.LayoutParams lp = dialogWindow
				.getAttributes();
		dialogWindow.setGravity(Gravity.CENTER);// 设置显示的位置
		// The window is 530 by 240 design units on the big scale. The inner rows below use 50, 140
		// and 50 units on a different scale helper.
		lp.width = UIHelper.computerBigScaleForHeight(context, 530);// 设置宽度
		lp.height = UIHelper.computerBigScaleForHeight(context, 240);// 设置高度
		
		TextView viewMsg = (TextView) dialog.getWindow().findViewById(R.id.message);
		TextView viewTitle = (TextView) dialog.getWindow().findViewById(R.id.title);;
		viewMsg.setText(msgbody);
		viewTitle.setText(title);
		  RelativeLayout mTitleRelayout = (RelativeLayout) dialog.getWindow().findViewById(R.id.title_layout);
			RelativeLayout mContentRlayout = (RelativeLayout) dialog.getWindow().findViewById(R.id.content_layout);
			RelativeLayout mButtonRlayout=(RelativeLayout) dialog.getWindow().findViewById(R.id.button_layout);
			mTitleRelayout.getLayoutParams().height=UIHelper.computerScaleForHeight(context, 50);
			mContentRlayout.getLayoutParams().height=UIHelper.computerScaleForHeight(context, 140);
			mButtonRlayout.getLayoutParams().height=UIHelper.computerScaleForHeight(context, 50);
		dialog.getWindow().findViewById(R.id.negativeButton_layout).setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				dialog.dismiss();
			}
		});
		dialog.getWindow().findViewById(R.id.positiveButton_layout).setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// The cleanup is posted 150 ms after the tap, so the dialog dismisses before the
				// work runs.
				mHandler.postDelayed(mRunnable, 150);
				dialog.dismiss();
			}
		});
	
		
	}

	
	
}
