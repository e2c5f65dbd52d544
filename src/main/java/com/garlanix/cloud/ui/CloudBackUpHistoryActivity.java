/*
 * Lists the cloud backup history of phones grouped by year, and lets the user open one phone's
 * backup, or select records to delete or restore. A GetBackupHistoryListTask fills mYearList and
 * the flat mAllPhoneList, which HistoryListAdapter draws. Clicks, broadcasts and worker threads
 * all post numbered messages to mHandler, which owns every view and selection-state change on the
 * UI thread. Restore goes through the bound SyncDataService, which is handed mHandler to report
 * progress. Delete runs HMI.deleteMobile on a worker thread and posts progress and a final
 * message. Selection state lives in mSelectOpen, mAllSelect, mSelectCount and mSelectStatus, and
 * each phone's check flag.
 */
package com.garlanix.cloud.ui;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.garlanix.cloud.AppContext;
import com.garlanix.cloud.R;
import com.garlanix.cloud.adapter.HistoryListAdapter;
import com.garlanix.cloud.api.Const;
import com.garlanix.cloud.api.FileDownloadManagerEx;
import com.garlanix.cloud.api.HMI;
import com.garlanix.cloud.api.StringUtil;
import com.garlanix.cloud.bean.ContactInfo;
import com.garlanix.cloud.bean.DiskInfo;
import com.garlanix.cloud.bean.DownloadBean;
import com.garlanix.cloud.bean.HistoryInfo;
import com.garlanix.cloud.bean.PhoneInfo;
import com.garlanix.cloud.bean.PhotoInfo;
import com.garlanix.cloud.bean.ResultInfo;
import com.garlanix.cloud.bean.SMSInfo;
import com.garlanix.cloud.bean.VideoInfo;
import com.garlanix.cloud.bean.YearInfo;
import com.garlanix.cloud.helper.CloudHelper;
import com.garlanix.cloud.helper.LocalFileHelper;
import com.garlanix.cloud.helper.PhoneHelper;
import com.garlanix.cloud.helper.UIHelper;
import com.garlanix.cloud.observer.DialogClickObserver;
import com.garlanix.cloud.observer.DownloadObserver;
import com.garlanix.cloud.observer.InputDialogObserver;
import com.garlanix.cloud.service.SyncDataService;
import com.garlanix.cloud.widget.LoadView;
import com.garlanix.cloud.widget.PullToRefreshListView;

import java.util.ArrayList;
import java.util.LinkedList;

/**
 * Acts as the adapter's click observer, the dialog observer for the delete and progress dialogs,
 * and the download observer that turns finished downloads into progress messages.
 */
public class CloudBackUpHistoryActivity extends BaseActivity implements InputDialogObserver, DialogClickObserver,
		DownloadObserver {
	private Context mContext;
	private ImageView mBackButton;
	private PullToRefreshListView mBackupListView;
	private LoadView mLoadView;
	private TextView mTitleView;
	private TextView mDeiviceTitleView;
	private HistoryListAdapter mHistoryAdapter;
	/**
	 * Page number for paged cloud queries; the history task reads it, and every restore paging
	 * helper resets it to 1 and advances it.
	 */
	private int mCurPager = 1;
	/**
	 * Ends the paging loops in the restore helpers; each check*IsLoaded method sets it once a
	 * short or empty page arrives.
	 */
	private boolean mIsLoaded = false;
	private ArrayList<YearInfo> mYearList = new ArrayList<YearInfo>();
	private ArrayList<PhoneInfo> mAllPhoneList = new ArrayList<PhoneInfo>();
	private HistoryInfo mHistory;
	private GetBackupHistoryListTask mGetBackupListTask;
	private String mPhontType = "";
	private Button mOptTitleView;
	private ImageView mTopBarMore;
	private View mCurrentDeviceInfoLayout;
	private TextView mCurrentDeviceView;
	private TextView mSMSView;
	private TextView mContactsView;
	private TextView mPhotoView;
	private TextView mVideoView;
	private ImageView mCurrentPhoneImageFlag;
	private View mDeviceListLayout;
	private View mHeaderLayout;
	private boolean mSelectOpen = false;
	private boolean mAllSelect = false;
	private static final int NORMAL = 0;
	private static final int SELECTED = 1;
	/**
	 * -1 before any click, SELECTED (1) while choosing records one by one, 2 once every record is
	 * selected.
	 */
	private int mSelectStatus = -1;
	private int mSelectCount = 0;
	private int mDataCount = 0;
	private boolean isDisconnect = false;
	private boolean mDeleteFlag = false;
	private boolean mRestoreFlag = false;
	private View mBottomLayout;
	private Button mBottomRestoreLayout;
	private Button mBottomDeleteLayout;
	private FileDownloadManagerEx mDownloadMgr;
	private ArrayList<PhotoInfo> mPhotoList = new ArrayList<PhotoInfo>();
	private ArrayList<VideoInfo> mVideoList = new ArrayList<VideoInfo>();
	private ArrayList<SMSInfo> mSMSList = new ArrayList<SMSInfo>();
	private ArrayList<ContactInfo> mContactList = new ArrayList<ContactInfo>();
	private int mContactNumber = 0;
	private int mSmsNumber = 0;
	private int mPhotoNumber = 0;
	private int mVideoNumber = 0;
	private long mPhotoSize = 0;
	private long mVideoSize = 0;
	/**
	 * curPro counts finished items against the progress bar maximum of the current step; mTotalPro
	 * and mTotalNumber count finished items over the whole restore.
	 */
	private int curPro = 0;
	private int mTotalPro = 0;
	private int mTotalNumber = 0;
	/**
	 * Set only in onServiceConnected; isRestoreServiceRunning guards every use of it.
	 */
	private SyncDataService.SyncDataBinder binderRestore;
	private boolean isRestoreServiceRunning = false;
	private String curDeviceName = "";
	private PopupWindow mPopupWindow;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mContext = this;
		setContentView(R.layout.activity_cloud_backup_history);
		initViews();
		initCurrentDeviceInfo();
		registerBroadcast();
		mDownloadMgr = FileDownloadManagerEx.getInstance(mContext);
		// Starts the first history load with an empty device filter, while the service binding
		// below completes asynchronously; restore is refused with a toast until it connects.
		mGetBackupListTask = new GetBackupHistoryListTask();
		mGetBackupListTask.execute(mPhontType);
		Intent intent = new Intent();
		intent.setClass(this, SyncDataService.class);
		bindService(intent, restoreConnection, Context.BIND_AUTO_CREATE);
	}

	public void initViews() {
		mHeaderLayout = (RelativeLayout) findViewById(R.id.cloud_backup_history_header);
		mDeviceListLayout = (RelativeLayout) findViewById(R.id.cloud_backup_device_layout);
		mOptTitleView = (Button) findViewById(R.id.cloud_bakcup_device_opt_text);
		mTopBarMore = (ImageView) findViewById(R.id.header_more_image);
		mCurrentDeviceInfoLayout = findViewById(R.id.cloud_backup_device_total_info);
		mCurrentDeviceView = (TextView) findViewById(R.id.cloud_backup_device_total_title);
		mContactsView = (TextView) findViewById(R.id.cloud_backup_device_contacts_info);
		mSMSView = (TextView) findViewById(R.id.cloud_backup_device_sms_info);
		mPhotoView = (TextView) findViewById(R.id.cloud_backup_device_photo_info);
		mVideoView = (TextView) findViewById(R.id.cloud_backup_device_video_info);
		mLoadView = (LoadView) findViewById(R.id.cloud_backup_list_load_view);
		mBackupListView = (PullToRefreshListView) findViewById(R.id.cloud_backup_list);
		mCurrentPhoneImageFlag = (ImageView) findViewById(R.id.cloud_backup_device_flag_image);
		mBottomLayout = findViewById(R.id.backup_list_bottom_layout);
		mBottomRestoreLayout = (Button) findViewById(R.id.backup_list_restore_layout);
		mBottomDeleteLayout = (Button) findViewById(R.id.backup_list_delete_layout);
		mTopBarMore.setVisibility(View.INVISIBLE);
		mBackButton = (ImageView) findViewById(R.id.header_return_home);
		// Scales the back button width from a base of 74 to the screen height through UIHelper.
		mBackButton.getLayoutParams().width = UIHelper.computerScaleForHeight(mContext, 74);
		mTitleView = (TextView) findViewById(R.id.header_title);
		mDeiviceTitleView = (TextView) findViewById(R.id.header_device_title);
		mDeiviceTitleView.setVisibility(View.VISIBLE);
		mTitleView.setText(R.string.cloud_backup_history);
		mDeiviceTitleView.setText(PhoneHelper.getDeviceModel());
		mHistoryAdapter = new HistoryListAdapter(mContext, mYearList, mHandler);
		mHistoryAdapter.notifyDataSetChanged();
		mHistoryAdapter.setObserver(this);
		// Registers this activity as the history observer in CloudHelper.
		CloudHelper.setBackHistoryObserver(this);
		mBackupListView.setAdapter(mHistoryAdapter);
		mBackButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});
		mOptTitleView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Cycles the option button through three labels: opt_record opens selection,
				// select_unit selects all, any other label closes selection. The view updates
				// happen in the 4099 handler case.
				Message msg = Message.obtain();
				String title = mOptTitleView.getText().toString();
				if (title.equals(mContext.getString(R.string.opt_record))) {
					mSelectOpen = true;
					mSelectStatus = SELECTED;
				} else if (title.equals(mContext.getString(R.string.select_unit))) {
					// Status 2 makes the 4099 case set mSelectCount to the size of mAllPhoneList
					// and check every phone.
					mSelectStatus = 2;
					mSelectOpen = true;
					mAllSelect = true;
				} else {
					mSelectStatus = SELECTED;
					mSelectOpen = false;
				}
				msg.what = 4099;
				msg.obj = mSelectOpen;
				msg.arg1 = mSelectStatus;
				mHandler.sendMessage(msg);
			}
		});
		mBottomRestoreLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (mSelectCount > 0) {
					// When requestPermission() returns false, the same restore call is made later
					// from onRequestPermission if the result is a success.
					if (requestPermission()) {
						mRestoreFlag = true;
						if (isRestoreServiceRunning) {
							binderRestore.getService().restoreRecord(mDownloadMgr, mHandler, mAllPhoneList,
									mRestoreFlag, CloudBackUpHistoryActivity.this);
						} else {
							Toast.makeText(mContext, "服务启动失败", Toast.LENGTH_SHORT).show();
						}
					}
				} else {
					UIHelper.ToastMessage(mContext, getString(R.string.not_select));
				}
			}
		});
		mBottomDeleteLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (mSelectCount > 0) {
					// mDeleteFlag marks the shown dialog as a delete confirmation; onDialogClick
					// posts 4104 only when it is set, and cancel clears it.
					UIHelper.showDialog(mContext, R.layout.dialog_layout, CloudBackUpHistoryActivity.this);
					mDeleteFlag = true;
				} else {
					UIHelper.ToastMessage(mContext, getString(R.string.not_select));
				}
			}
		});
		mLoadView.setClickable(true);
		mLoadView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The load view doubles as a retry button, but it only reloads when a cloud disk
				// is current and no history task is still pending or running.
				DiskInfo disk = AppContext.mDiskHelper.getCurCloudDisk();
				if (null != disk) {
					AppContext.writeLog("backup_debug", "重新加载历时备份记录数据");
					if (mGetBackupListTask == null || mGetBackupListTask.getStatus() == AsyncTask.Status.FINISHED) {
						mGetBackupListTask = new GetBackupHistoryListTask();
						mGetBackupListTask.execute(mPhontType);
					}
				}
			}
		});
	}

	public void registerBroadcast() {
		IntentFilter filter = new IntentFilter();
		filter.addAction("com.garlanix.cloud.update.history.info");
		filter.addAction("com.garlanix.cloud.local.contacts.query.completed");
		filter.addAction("com.garlanix.cloud.local.sms.query.completed");
		filter.addAction("com.garlanix.cloud.local.photos.query.completed");
		filter.addAction("com.garlanix.cloud.local.videos.query.completed");
		filter.addAction("com.garlanix.wifi.disk.wifi.disconnect");
		filter.addAction("com.garlanix.cloud.file.local.down.bean.failed");
		// From API 33 the receiver can be registered as not exported, so only broadcasts from this
		// app and the system reach it.
		if (Build.VERSION.SDK_INT >= 33) {
			mContext.registerReceiver(mReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
		} else {
			mContext.registerReceiver(mReceiver, filter);
		}
	}

	@Override
	protected void onRequestPermission(boolean isSuccess) {
		if (isSuccess) {
			mRestoreFlag = true;
			if (isRestoreServiceRunning) {
				binderRestore.getService().restoreRecord(mDownloadMgr, mHandler, mAllPhoneList, mRestoreFlag,
						CloudBackUpHistoryActivity.this);
			} else {
				Toast.makeText(mContext, "服务启动失败", Toast.LENGTH_SHORT).show();
			}
		}
	}

	/**
	 * Refreshes one count label when a local query finishes. The type codes match the broadcasts
	 * in mReceiver: 6 contacts, 5 SMS, 1 photos, 2 videos. The new count is stored on the local
	 * DiskInfo before being shown.
	 */
	public void setCurrentDeviceInfo(int type) {
		DiskInfo disk = AppContext.mDiskHelper.getLocalDisk();
		if (null != disk) {
			String info = "";
			if (type == 6) {
				disk.contacts.number = LocalFileHelper.getLocalContactCount(mContext);
				info = disk.contacts.number + " " + mContext.getResources().getText(R.string.contacts);
				mContactsView.setText(info);
			} else if (type == 5) {
				disk.messages.number = LocalFileHelper.getLocalSMSCount(mContext);
				info = disk.messages.number + " " + mContext.getResources().getText(R.string.sms);
				mSMSView.setText(info);
			} else if (type == 1) {
				disk.photos.number = LocalFileHelper.getLocalPhotoCount(mContext);
				info = disk.photos.number + " " + mContext.getResources().getText(R.string.photo);
				mPhotoView.setText(info);
			} else if (type == 2) {
				disk.videos.number = LocalFileHelper.getLocalVideoCount(mContext);
				info = disk.videos.number + " " + mContext.getResources().getText(R.string.video);
				mVideoView.setText(info);
			}
		}
	}

	/**
	 * Marks the local disk as type 0 and lets initDevice fill its counts before the four labels
	 * are written; with no local disk the labels keep their layout text.
	 */
	public void initCurrentDeviceInfo() {
		DiskInfo disk = AppContext.mDiskHelper.getLocalDisk();
		if (null != disk) {
			disk.type = 0;
			disk.initDevice(mContext);
			String info = disk.contacts.number + " " + mContext.getResources().getText(R.string.contacts);
			mContactsView.setText(info);
			info = disk.messages.number + " " + mContext.getResources().getText(R.string.sms);
			mSMSView.setText(info);
			info = disk.photos.number + " " + mContext.getResources().getText(R.string.photo);
			mPhotoView.setText(info);
			info = disk.videos.number + " " + mContext.getResources().getText(R.string.video);
			mVideoView.setText(info);
		}
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public void onDestroy() {
		// Unregisters first so that no broadcast can post more work, then unbinds and drops queued
		// handler messages so that no later update touches the views of a destroyed activity.
		mContext.unregisterReceiver(mReceiver);
		curPro = 0;
		stopBackUpService();
		mHandler.removeCallbacksAndMessages(null);
		UIHelper.hideProgDialog();
		super.onDestroy();
	}

	/**
	 * Unbinds only after a binder arrived, and logs any exception from unbindService rather than
	 * throwing it during onDestroy.
	 */
	public void stopBackUpService() {
		isRestoreServiceRunning = false;
		try {
			if (restoreConnection != null && binderRestore != null) {
				unbindService(restoreConnection);
			}
		} catch (Exception e) {
			Log.e("backup_debug", "", e);
		}
	}

	/**
	 * Logs in to the chosen phone's backup on a worker thread because HMI is a blocking call.
	 * Success posts 4097 with the phone; return codes other than 0 and -6 give no feedback.
	 */
	public void showBackupInfoForPhone(final PhoneInfo phone) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				DiskInfo disk = AppContext.mDiskHelper.getCurDisk();
				if (null != disk) {
					int ret = HMI.loginOtherPhone(phone.moid, phone.password);
					if (ret == 0) {
						Message msg = new Message();
						msg.what = 4097;
						msg.obj = phone;
						mHandler.sendMessage(msg);
					} else if (ret == -6) { // 密码错误
						mHandler.sendEmptyMessage(4098);
					}
				}
			}
		}).start();
	}

	/**
	 * Loads one page of history, 20 entries, filtered by device name, and rebuilds both lists on
	 * the UI thread.
	 */
	private class GetBackupHistoryListTask extends AsyncTask<String, String, ResultInfo> {
		@Override
		protected void onPreExecute() {
			mLoadView.setVisibility(View.VISIBLE);
			mBackupListView.setVisibility(View.GONE);
			mLoadView.setLoadingStatus(R.string.reading_backup_history);
		}

		@Override
		protected void onPostExecute(ResultInfo result) {
			// A positive code means data came back; both lists are cleared and rebuilt so the flat
			// list always holds exactly the phones of the year groups, in year order.
			if (result.code > 0) {
				mYearList.clear();
				mAllPhoneList.clear();
				mHistory = (HistoryInfo) result.object;
				// Adds a shallow clone of the year list so that later clearing of mYearList leaves
				// mHistory.yearList intact; the YearInfo objects themselves are shared.
				mYearList.addAll((ArrayList<YearInfo>) mHistory.yearList.clone());
				for (int i = 0; i < mYearList.size(); i++) {
					for (int j = 0; j < mYearList.get(i).phoneList.size(); j++) {
						PhoneInfo info = mYearList.get(i).phoneList.get(j);
						mAllPhoneList.add(info);
					}
				}
				mHistoryAdapter.setPhoneList(mAllPhoneList);
				mHistoryAdapter.notifyDataSetChanged();
				mLoadView.setVisibility(View.GONE);
				mBackupListView.setVisibility(View.VISIBLE);
			} else if (result.code == 0) { // 空记录
				// An empty result keeps a list that is already shown and shows the empty message
				// only when nothing was loaded before.
				if (mYearList.size() <= 0) {
					mLoadView.setVisibility(View.VISIBLE);
					mLoadView.setLoadFailedStatus(R.string.backup_history_empty);
				} else {
					mLoadView.setVisibility(View.GONE);
					mBackupListView.setVisibility(View.VISIBLE);
				}
			} else {
				mLoadView.setVisibility(View.VISIBLE);
				mLoadView.setLoadFailedStatus(R.string.net_exception);
			}
		}

		@Override
		protected void onCancelled() {
			super.onCancelled();
		}

		@Override
		protected ResultInfo doInBackground(String... params) {
			// The localized "all devices" label maps to an empty name, which queries every device.
			String name = params[0];
			if (name.equals(AppContext.getAppRes().getString(R.string.all_backup_device))) {
				name = "";
			}
			ResultInfo result = CloudHelper.getAllHistoryListInfo(mCurPager, 20, name);
			return result;
		}
	}

	@Override
	public void onClick(int id, Object object) {
		if (null != object) {
			showBackupInfoForPhone((PhoneInfo) object);
		}
	}

	@Override
	public void onDialogClick(int id, Object object) {
		if (id == R.id.dialog_enter) {
			if (mDeleteFlag) {
				mHandler.sendEmptyMessage(4104);
			}
		} else if (id == R.id.dialog_cancle) {
			mDeleteFlag = false;
		} else if (id == R.id.progress_dialog_tip_close) {
			// Done resets the whole selection UI and clears the cancel flag in AppContext,
			// returning the screen to the plain list.
			if (UIHelper.getProTextClose().equals(getString(R.string.done))) {
				curPro = 0;
				mRestoreFlag = false;
				UIHelper.hideProgDialog();
				changeDeleteButtonStatus(NORMAL);
				mOptTitleView.setText(getString(R.string.opt_record));
				mBottomLayout.setVisibility(View.GONE);
				mSelectOpen = false;
				mAllSelect = false;
				mSelectCount = 0;
				isDisconnect = false;
				mHistoryAdapter.setPhoneList(mAllPhoneList);
				mHistoryAdapter.setYearList(mYearList);
				mHistoryAdapter.setSelectOpen(mSelectOpen);
				mHistoryAdapter.setAllSelect(mAllSelect);
				mHistoryAdapter.setSelectCount(mSelectCount);
				mHistoryAdapter.notifyDataSetChanged();
				AppContext.mCancelClicked = false;
				restoreSmsPermission();
			} else {
				// Early close sets AppContext.mCancelClicked to true and leaves the selection in
				// place.
				isDisconnect = true;
				mRestoreFlag = false;
				UIHelper.hideProgDialog();
				AppContext.mCancelClicked = true;
			}
			// In both cases the local disk is re-initialized so its counts reflect anything that
			// was restored.
			DiskInfo localDisk = AppContext.mDiskHelper.getLocalDisk();
			localDisk.type = 0;
			localDisk.initDevice(mContext);
		}
	}

	@SuppressLint("ResourceAsColor")
	public void changeDeleteButtonStatus(int type) {
		if (type == NORMAL) {
			mBottomDeleteLayout.setTextColor(getResources().getColor(R.color.light_black_1));
			mBottomRestoreLayout.setTextColor(getResources().getColor(R.color.light_black_1));
			mBottomRestoreLayout.setBackgroundResource(R.drawable.back_2_device_normal);
			mBottomDeleteLayout.setBackgroundResource(R.drawable.back_2_device_normal);
		} else {
			mBottomDeleteLayout.setTextColor(getResources().getColor(R.color.white));
			mBottomRestoreLayout.setTextColor(getResources().getColor(R.color.white));
			mBottomRestoreLayout.setBackgroundResource(R.drawable.back_2_device_opt);
			mBottomDeleteLayout.setBackgroundResource(R.drawable.back_2_device_opt);
		}
	}

	public BroadcastReceiver mReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent.getAction().equals("com.garlanix.cloud.update.history.info")) {
				// A history update broadcast reloads only when no load is in progress, so
				// back-to-back broadcasts start one task.
				if (mGetBackupListTask == null || mGetBackupListTask.getStatus() == AsyncTask.Status.FINISHED) {
					mGetBackupListTask = new GetBackupHistoryListTask();
					mGetBackupListTask.execute(mPhontType);
				}
			} else if (intent.getAction().equals("com.garlanix.wifi.disk.wifi.disconnect")) {
				// On Wi-Fi loss the cloud disk list is cleared before 4103 resets the screen.
				if (AppContext.mDiskHelper.getCloudDiskList().size() > 0) {
					AppContext.mDiskHelper.clean();
				}
				mHandler.sendEmptyMessage(4103);
			} else if (intent.getAction().equals("com.garlanix.cloud.local.contacts.query.completed")) {
				setCurrentDeviceInfo(6);
			} else if (intent.getAction().equals("com.garlanix.cloud.local.sms.query.completed")) {
				setCurrentDeviceInfo(5);
			} else if (intent.getAction().equals("com.garlanix.cloud.local.photos.query.completed")) {
				setCurrentDeviceInfo(1);
			} else if (intent.getAction().equals("com.garlanix.cloud.local.videos.query.completed")) {
				setCurrentDeviceInfo(2);
			} else if (intent.getAction().equals("com.garlanix.cloud.file.local.down.bean.failed")) {
				// The extra defaults to 1 when absent, so 4116 then reports a download failure; 0
				// reports low space. The 100 ms delay queues the report behind messages already
				// waiting.
				int isSapceN = intent.getIntExtra("isSdcardSapceNotEnough", 1);
				Message msg = Message.obtain();
				msg.what = 4116;
				msg.arg1 = isSapceN;
				mHandler.sendMessageDelayed(msg, 100);
			}
		}
	};

	private ServiceConnection restoreConnection = new ServiceConnection() {
		@Override
		public void onServiceDisconnected(ComponentName name) {
			Toast.makeText(mContext, "备份服务退出", Toast.LENGTH_LONG).show();
		}

		@Override
		public void onServiceConnected(ComponentName name, IBinder service) {
			binderRestore = (SyncDataService.SyncDataBinder) service;
			isRestoreServiceRunning = true;
		}
	};

	@SuppressLint("HandlerLeak")
	public Handler mHandler = new Handler() {
		// Every UI change for selection, restore and delete progress runs here on the main thread;
		// worker threads and the service only post message codes.
		public void handleMessage(Message msg) {
			if (msg.what == 4097) {
				PhoneInfo phone = (PhoneInfo) msg.obj;
				UIHelper.callCloudDiskInfo(mContext, phone);
			} else if (msg.what == 4098) {
				Toast.makeText(mContext, R.string.password_error, Toast.LENGTH_SHORT).show();
			} else if (msg.what == 4099) {
				// Entering selection shows the bottom buttons; select_unit means single selection
				// is active, and status 2 selects every phone. Leaving selection clears the count
				// and hides the buttons.
				if (mSelectOpen) {
					mBottomLayout.setVisibility(View.VISIBLE);
					if (mSelectStatus == SELECTED) {
						mOptTitleView.setText(R.string.select_unit);
					} else if (mSelectStatus == 2) {
						mOptTitleView.setText(R.string.select_cancel);
						mAllSelect = true;
						mSelectCount = mAllPhoneList.size();
					}
				} else {
					mOptTitleView.setText(R.string.opt_record);
					mAllSelect = false;
					mSelectCount = 0;
					mBottomLayout.setVisibility(View.GONE);
				}
				if (mSelectCount > 0) {
					changeDeleteButtonStatus(SELECTED);
				} else {
					changeDeleteButtonStatus(NORMAL);
				}
				// Writes mAllSelect into every phone's check flag, so opening single selection
				// clears old checks and select-all checks every phone.
				for (int i = 0; i < mAllPhoneList.size(); i++) {
					mAllPhoneList.get(i).check = mAllSelect;
				}
				if (mHistoryAdapter != null) {
					mHistoryAdapter.setYearList(mYearList);
					mHistoryAdapter.setSelectOpen(mSelectOpen);
					mHistoryAdapter.setSelectCount(mSelectCount);
					mHistoryAdapter.setAllSelect(mAllSelect);
					mHistoryAdapter.notifyDataSetChanged();
				}
			} else if (msg.what == 6400) {
				// Sent with the handler given to the adapter: arg1 is the new checked count and
				// obj the all-selected flag. Reaching the full list size, for example 5 of 5,
				// switches the label to select_cancel and status to 2; fewer reverts to
				// select_unit.
				mSelectCount = msg.arg1;
				mAllSelect = (Boolean) msg.obj;
				Log.e("backup_debug", "mSelectCount = " + mSelectCount + " mAllSelect =" + mAllSelect);
				if (mSelectOpen) {
					if (mSelectCount >= mAllPhoneList.size()) {
						mOptTitleView.setText(R.string.select_cancel);
						mAllSelect = true;
						mSelectCount = mAllPhoneList.size();
						mSelectStatus = 2;
					} else {
						mAllSelect = false;
						mOptTitleView.setText(R.string.select_unit);
					}
					if (mSelectCount > 0) {
						changeDeleteButtonStatus(SELECTED);
					} else {
						changeDeleteButtonStatus(NORMAL);
					}
				} else {
					changeDeleteButtonStatus(NORMAL);
				}
				mHistoryAdapter.setPhoneList(mAllPhoneList);
				mHistoryAdapter.setSelectOpen(mSelectOpen);
				mHistoryAdapter.setSelectCount(mSelectCount);
				mHistoryAdapter.setAllSelect(mAllSelect);
				mHistoryAdapter.notifyDataSetChanged();
			} else if (msg.what == 4198) {
				isDisconnect = true;
			} else if (msg.what == 4105) {
				// Opens the restore progress dialog. arg1 is the total item count for the whole
				// restore, and the overall counter restarts at 0.
				int total = msg.arg1;
				String obj = (String) msg.obj;
				mTotalNumber = total;
				mTotalPro = 0;
				String title = getString(R.string.restore_device_title);
				String subStr = String.format(getString(R.string.restore_all_pro_msg), curDeviceName);
				UIHelper.showProgRestoreDialog(mContext, R.layout.progress_restore_layout, new String[] { title, "0%",
						"" }, CloudBackUpHistoryActivity.this, true);
				if (mRestoreFlag) {
					UIHelper.setProgTipText(title);
					UIHelper.showProgTextClose(0);
					UIHelper.setProTextClose(getString(R.string.cancel));
					UIHelper.setProgSubText(subStr + " ");
				}
				UIHelper.setProgDialogText(getString(R.string.already_done) + 0 + "/" + mTotalNumber);
			} else if (msg.what == 4100) {
				// Starts a new progress phase: arg1 becomes the bar maximum and obj the device
				// name. In restore mode the text shows the overall count; otherwise it shows the
				// delete count against arg1.
				curPro = 0;
				int total = msg.arg1;
				String initStr = (String) msg.obj;
				curDeviceName = initStr;
				UIHelper.setProgDialogProMax(total);
				UIHelper.setProgDialogPro(0);
				if (mRestoreFlag) {
					String title = getString(R.string.restore_device_title);
					String subStr = String.format(getString(R.string.restore_all_pro_msg), curDeviceName);
					UIHelper.setProgTipText(title);
					UIHelper.setProTextClose(getString(R.string.cancel));
					UIHelper.setProgSubText(subStr + " 0%");
					UIHelper.setProgDialogText(getString(R.string.already_done) + mTotalPro + "/" + mTotalNumber);
				} else {
					UIHelper.setProgDialogText(getString(R.string.deleting_cloud_data) + curPro + "/" + total);
				}
			} else if (msg.what == 4117) {
				// Shows byte-level progress as a percentage of the bar maximum. For pro 50 and max
				// 200, result is 0.25 and DEC_FORMAT receives 25.0. The ratio is capped at 1, and
				// reaching 1 during restore resets the bar and shows the step as done.
				int pro = msg.arg1;
				double result = 0;
				String subStr = String.format(getString(R.string.restore_all_pro_msg), curDeviceName);
				result = ((double) (pro * 1.0) / (double) UIHelper.getProgDialogProMax());
				if (result >= 1) {
					result = 1;
				}
				String precent = Const.DEC_FORMAT.format(result * 100);
				if (pro <= UIHelper.getProgDialogProMax()) {
					UIHelper.setProgDialogPro(pro);
					UIHelper.setProgSubText(subStr + " " + precent + "%");
				}
				if (result == 1 && mRestoreFlag) {
					UIHelper.setProgDialogPro(0);
					UIHelper.setProgSubText(getString(R.string.restore_all_pro_done));
				}
				UIHelper.setProgDialogText(getString(R.string.already_done) + mTotalPro + "/" + mTotalNumber);
			} else if (msg.what == 4118) {
				// Starts a per-device step: the bar maximum becomes arg1 and curPro restarts,
				// while mTotalPro keeps counting across devices.
				curPro = 0;
				int total = msg.arg1;
				String title = getString(R.string.restore_device_title);
				String subStr = String.format(getString(R.string.ready_tp_restore_sigle_device), curDeviceName);
				if (mRestoreFlag) {
					UIHelper.setProgTipText(title);
					UIHelper.setProTextClose(getString(R.string.cancel));
					UIHelper.setProgSubText(subStr + " ...");
				}
				UIHelper.setProgDialogProMax(total);
				UIHelper.setProgDialogPro(0);
				UIHelper.setProgDialogText(getString(R.string.already_done) + mTotalPro + "/" + mTotalNumber);
			} else if (msg.what == 4101) {
				// One item finished: both counters advance. With curPro 3 and max 10 the text
				// shows 30.0 formatted; once curPro passes the maximum the bar and curPro wrap to
				// 0.
				mTotalPro++;
				curPro++;
				String subStr = String.format(getString(R.string.restore_sigle_device_sub), curDeviceName);
				double result = 0;
				result = ((double) (curPro * 1.0) / (double) UIHelper.getProgDialogProMax());
				if (result >= 1) {
					result = 1;
				}
				String precent = Const.DEC_FORMAT.format(result * 100);
				if (curPro <= UIHelper.getProgDialogProMax()) {
					UIHelper.setProgDialogPro(curPro);
					UIHelper.setProgSubText(subStr + " " + precent + "%");
				} else {
					UIHelper.setProgDialogPro(0);
					curPro = 0;
				}
				UIHelper.setProgDialogText(getString(R.string.already_done) + mTotalPro + "/" + mTotalNumber);
				// Once the overall count reaches the total during a restore, the counters and
				// device name reset and 4112 marks the dialog as done.
				if (mTotalPro >= mTotalNumber && mRestoreFlag) {
					mTotalPro = 0;
					curPro = 0;
					mRestoreFlag = false;
					curDeviceName = "";
					UIHelper.setProgSubText(getString(R.string.done));
					mHandler.sendEmptyMessage(4112);
				}
			} else if (msg.what == 4114) {
				// Local variable shadows the field; delete progress is taken from the bar itself,
				// plus one, and stops advancing at the maximum.
				int curPro = UIHelper.getProgDialogPro() + 1;
				Log.e("backup_debug", "curPro = " + curPro);
				if (curPro <= UIHelper.getProgDialogProMax()) {
					UIHelper.setProgDialogPro(curPro);
					UIHelper.setProgDialogText(getString(R.string.deleting_cloud_data) + curPro + "/"
							+ UIHelper.getProgDialogProMax());
				}
			} else if (msg.what == 4102) {
				// Called after deletion whether or not it succeeded. arg1 is the last deletion's
				// result; on 0 the checked phones are removed from the flat list and year groups.
				if (msg.arg1 == 0) {
					// Walks backwards so each removal shifts only indices already visited.
					for (int n = mAllPhoneList.size() - 1; n >= 0; n--) {
						if (mAllPhoneList.get(n).check) {
							mAllPhoneList.remove(n);
						}
					}
					for (int y = mYearList.size() - 1; y >= 0; y--) {
						// Keeps in each year only phones still in the flat list, matched by
						// equals, then drops years left empty, so both lists stay consistent.
						mYearList.get(y).phoneList.retainAll(mAllPhoneList);
						if (mYearList.get(y).phoneList.isEmpty()) {
							mYearList.remove(y);
						}
					}
				}
				// Fills the bar before hiding the dialog, then leaves selection mode whatever the
				// result.
				UIHelper.setProgDialogPro(UIHelper.getProgDialogProMax());
				UIHelper.hideProgDialog();
				changeDeleteButtonStatus(NORMAL);
				mOptTitleView.setText(getString(R.string.opt_record));
				mBottomLayout.setVisibility(View.GONE);
				mSelectOpen = false;
				mAllSelect = false;
				mSelectCount = 0;
				mHistoryAdapter.setPhoneList(mAllPhoneList);
				mHistoryAdapter.setYearList(mYearList);
				mHistoryAdapter.setSelectOpen(mSelectOpen);
				mHistoryAdapter.setAllSelect(mAllSelect);
				mHistoryAdapter.setSelectCount(mSelectCount);
				mHistoryAdapter.notifyDataSetChanged();
			} else if (msg.what == 4103) {
				// After Wi-Fi loss both lists are emptied and the load view shows the network
				// error, which also makes it the retry button.
				mYearList.clear();
				mAllPhoneList.clear();
				UIHelper.hideProgDialog();
				UIHelper.ToastMessage(mContext, getString(R.string.not_cloud_disk));
				mOptTitleView.setText(getString(R.string.opt_record));
				mSelectCount = 0;
				mSelectOpen = false;
				mAllSelect = false;
				changeDeleteButtonStatus(NORMAL);
				mBottomLayout.setVisibility(View.GONE);
				mBackupListView.setVisibility(View.GONE);
				mLoadView.setVisibility(View.VISIBLE);
				mLoadView.setLoadFailedStatus(R.string.net_exception);
			} else if (msg.what == 4104) {
				deleteRecord();
			} else if (msg.what == 4112) {
				// Setting the close label to done is what onDialogClick checks to reset the screen
				// instead of treating the close as a cancel.
				UIHelper.setProTextClose(getString(R.string.done));
				mDownloadMgr.initLoadedSize();
				UIHelper.setProgressBarClose();
				isDisconnect = false;
				mDeleteFlag = false;
				mRestoreFlag = false;
			} else if (msg.what == 4113) {
				UIHelper.ToastMessage(mContext, getString(R.string.local_space_not_enough));
			} else if (msg.what == 4116) {
				// Marks the operation as cancelled in AppContext and shows the reason both as a
				// toast and in the dialog.
				AppContext.mCancelClicked = true;
				if (msg.arg1 == 1) {
					UIHelper.ToastMessage(mContext, getString(R.string.download_failed));
					UIHelper.setProgSubText(getString(R.string.download_failed));
				} else if (msg.arg1 == 0) {
					UIHelper.ToastMessage(mContext, getString(R.string.local_space_not_enough));
					UIHelper.setProgSubText(getString(R.string.local_space_not_enough));
				}
			}
		}
	};

	private void sendMessage(int what, int arg, Object obj) {
		// Builds a fresh Message, which posts a what code with one int argument and one object.
		Message msg = new Message();
		msg.what = what;
		msg.obj = obj;
		msg.arg1 = arg;
		mHandler.sendMessage(msg);
	}

	/**
	 * Totals the counts of every checked phone into mDataCount, opens the progress dialog, then on
	 * a worker thread runs the contact, SMS, photo and video steps for each checked phone in turn
	 * while mRestoreFlag is set.
	 */
	private void restoreRecord() {
		mHandler.sendEmptyMessage(4105);
		mVideoNumber = 0;
		mPhotoNumber = 0;
		mSmsNumber = 0;
		mContactNumber = 0;
		mContactList.clear();
		mSMSList.clear();
		mPhotoList.clear();
		mVideoList.clear();
		curPro = 0;
		for (PhoneInfo info : mAllPhoneList) {
			if (info.check) {
				mContactNumber = mContactNumber + info.contacts.number;
				mSmsNumber = mSmsNumber + info.sms.number;
				mPhotoNumber = mPhotoNumber + info.photo.number;
				mVideoNumber = mVideoNumber + info.video.number;
				mPhotoSize = mPhotoSize + info.photo.size;
				mVideoSize = mVideoSize + info.video.size;
			}
		}
		mDataCount = mContactNumber + mSmsNumber + mPhotoNumber + mVideoNumber;
		Log.e("backup_debug", " 联系人+短信 条数 = " + mDataCount);
		sendMessage(4100, 0, mDataCount);
		new Thread(new Runnable() {
			@Override
			public void run() {
				if (mRestoreFlag) {
					int start = 0;
					int end = 0;
					for (PhoneInfo info : mAllPhoneList) {
						if (info.check) {
							reStoreAllContacts(info, start, end);
							reStoreAllSms(info);
							reStoreAllPhoto(info, null);
							reStoreAllVideo(info, null);
						}
					}
				}
			}
		}).start();
	}

	/**
	 * Pages the phone's contacts into mContactList until a short or empty page arrives; an empty
	 * first page returns at once.
	 */
	private void reStoreAllContacts(PhoneInfo info, int start, int end) {
		mContactList.clear();
		mIsLoaded = false;
		mCurPager = 1;
		while (!mIsLoaded) {
			int count = checkContactsIsLoaded(info);
			if (count <= 0) {
				return;
			}
			int len = mContactList.size();
		}
		Log.e("backup_debug", "下载所有tongxulu成功" + mContactList.size());
	}

	/**
	 * Pages all SMS of the phone into mSMSList, then inserts them one by one through CloudHelper;
	 * a nonzero return is only logged and the loop goes on. Ends with a one-second pause before
	 * the next step.
	 */
	private void reStoreAllSms(PhoneInfo info) {
		mSMSList.clear();
		mIsLoaded = false;
		mCurPager = 1;
		int end = mSMSList.size();
		while (!mIsLoaded) {
			int len = checkSmsIsLoaded(info);
			if (len <= 0) {
				break;
			}
			end = mSMSList.size();
		}
		for (int i = 0; i < mSMSList.size(); i++) {
			int ret = CloudHelper.insertSms(mSMSList.get(i), mContext, mHandler, null);
			if (ret != 0) {
				Log.e("backup_debug", "ret = " + ret + " mSMSList.get(i).name = " + mSMSList.get(i).number);
			}
		}
		Log.e("backup_debug", "下载所有短信 = " + mSMSList.size());
		try {
			Thread.sleep(1000);
		} catch (Exception e1) {
			e1.printStackTrace();
		}
	}

	/**
	 * Blocks its thread until every photo download finishes, so it must run off the UI thread.
	 * With a null failedList and a current cloud disk, the photo list is paged in, queued as
	 * downloads, failed ones retried once, and the loading list polled every 500 ms. Without a
	 * cloud disk only the failed list is retried.
	 */
	private void reStoreAllPhoto(PhoneInfo info, final LinkedList<DownloadBean> failedList) {
		mPhotoList.clear();
		mIsLoaded = false;
		mCurPager = 1;
		int end = mPhotoList.size();
		try {
			// Registers this activity for download callbacks so that each finished file reaches
			// onDownloading and posts 4101.
			HMI.setDownloadObserver(this);
			mDownloadMgr.setDownloadObserver(this);
			DiskInfo disk = AppContext.mDiskHelper.getCurCloudDisk();
			if (null != disk) {
				if (failedList == null) {
					String str = StringUtil.time2String(System.currentTimeMillis());
					Log.e("backup_debug", "取图片前 " + StringUtil.time2String(System.currentTimeMillis()));
					while (!mIsLoaded) {
						int len = checkPhotosIsLoaded(info);
						if (len <= 0) {
							break;
						}
						end = mPhotoList.size();
					}
					Log.e("backup_debug", "取图片后 " + "总耗时：" + StringUtil.time2String(System.currentTimeMillis()));
					// end is the list size after the last page, so every fetched photo is queued.
					for (int i = 0; i < end; i++) {
						DownloadBean bean = mPhotoList.get(i).transform2DownloadBean();
						mDownloadMgr.newDownloadFile(bean);
					}
					int failDownList = mDownloadMgr.getFailedList().size();
					if (failDownList > 0) {
						Log.e("backup_debug", "下载 失败的图片 failDownList = " + failDownList);
						mDownloadMgr.reDownloadFromFailedList();
					}
					while (true) {
						int loadingList = mDownloadMgr.getLoadingList().size();
						if (loadingList >= 1) {
							Thread.sleep(500);
						} else {
							break;
						}
					}
				}
			} else {
				Log.e("backup_debug", "下载 失败的图片");
				mDownloadMgr.reDownloadFromFailedList();
			}
			// Waits again until the loading list is empty; any exception, including an interrupted
			// sleep, is printed and ends the step without reporting to the UI.
			while (true) {
				int loadingList = mDownloadMgr.getLoadingList().size();
				if (loadingList == 0) {
					break;
				} else {
					Thread.sleep(500);
				}
			}
			Log.e("backup_debug", "下载所有图片成功" + mPhotoList.size());
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Same flow as the photo step, with one difference: the final wait retries the failed list on
	 * every 500 ms poll until nothing is still loading.
	 */
	private void reStoreAllVideo(PhoneInfo info, final LinkedList<DownloadBean> failedList) {
		mVideoList.clear();
		mIsLoaded = false;
		mCurPager = 1;
		try {
			HMI.setDownloadObserver(this);
			mDownloadMgr.setDownloadObserver(this);
			DiskInfo disk = AppContext.mDiskHelper.getCurCloudDisk();
			if (null != disk) {
				if (failedList == null) {
					int end = mVideoList.size();
					while (!mIsLoaded) {
						int len = checkVideosIsLoaded(info);
						if (len <= 0) {
							break;
						}
						end = mVideoList.size();
					}
					for (int i = 0; i < end; i++) {
						DownloadBean bean = mVideoList.get(i).transform2DownloadBean();
						mDownloadMgr.newDownloadFile(bean);
					}
					while (true) {
						int loadingList = mDownloadMgr.getLoadingList().size();
						if (loadingList >= 1) {
							Thread.sleep(500);
						} else {
							break;
						}
					}
				}
			} else {
				mDownloadMgr.reDownloadFromFailedList();
			}
			while (true) {
				int failDownList = mDownloadMgr.getFailedList().size();
				if (failDownList > 0) {
					Log.e("backup_debug", "下载 失败的视频 failDownList = " + failDownList);
					mDownloadMgr.reDownloadFromFailedList();
				}
				int loadingList = mDownloadMgr.getLoadingList().size();
				if (loadingList == 0) {
					Log.e("backup_debug", "下载所有视频成功" + mVideoList.size());
					break;
				} else {
					Thread.sleep(500);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Shows the delete dialog and posts 4100 with the checked count as the bar maximum, then
	 * deletes on a worker thread.
	 */
	private void deleteRecord() {
		UIHelper.showProgRestoreDialog(mContext, R.layout.progress_restore_layout, new String[] {
				getString(R.string.deleting_cloud_data), "0%", "" }, this, true);
		sendMessage(4100, mSelectCount, "");
		// Iterates over a copy of the list so that clearing or removal on the UI thread cannot
		// disturb the worker's loop; the PhoneInfo objects are shared.
		final ArrayList<PhoneInfo> phones = new ArrayList<PhoneInfo>(mAllPhoneList);
		new Thread(new Runnable() {
			@Override
			public void run() {
				if (mDeleteFlag) {
					// ret holds only the last deletion's result and stays -1 when no phone is
					// checked; each checked phone advances the bar through 4114 whether or not it
					// failed.
					int ret = -1;
					for (PhoneInfo info : phones) {
						if (info.check) {
							ret = HMI.deleteMobile(info.moid, 1);
							if (ret != 0) {
								Log.e("backup_debug", " 删除 records ret = " + ret);
							}
							mHandler.sendEmptyMessage(4114);
						}
					}
					sendMessage(4102, ret, null);
				}
			}
		}).start();
	}

	/**
	 * Fetches one page of 40 contacts and appends it. A page shorter than 40, or a code of 0 or
	 * less, ends paging. For 95 contacts the pages are 40, 40 and 15, so the third call sets
	 * mIsLoaded.
	 */
	private int checkContactsIsLoaded(PhoneInfo info) {
		ResultInfo result = CloudHelper.getContactListForPhone(info.moid, mCurPager, 40, "check");
		if (result.code > 0) {
			mContactList.addAll((ArrayList<ContactInfo>) ((ArrayList<ContactInfo>) result.object).clone());
			mCurPager++;
			if (result.code < 40) {
				mIsLoaded = true;
			}
		} else {
			mIsLoaded = true;
		}
		return result.code;
	}

	/**
	 * Same paging as contacts with pages of 20; a code below 20 ends the loop.
	 */
	private int checkSmsIsLoaded(PhoneInfo info) {
		ResultInfo result = CloudHelper.getSMSListForPhone(info.moid, mCurPager, 20, true);
		if (result.code > 0) {
			mSMSList.addAll((ArrayList<SMSInfo>) ((ArrayList<SMSInfo>) result.object).clone());
			mCurPager++;
			if (result.code < 20) {
				mIsLoaded = true;
			}
		} else {
			mIsLoaded = true;
		}
		return result.code;
	}

	/**
	 * Pages photos 42 at a time, ending on a page shorter than 42 by list size rather than by the
	 * result code; the code is still returned so a value of 0 or less stops the caller.
	 */
	private int checkPhotosIsLoaded(PhoneInfo info) {
		ResultInfo result = CloudHelper.getPhotoListForPhone(info.moid, mCurPager, 42);
		if (result.code > 0) {
			ArrayList<PhotoInfo> list = (ArrayList<PhotoInfo>) result.object;
			mPhotoList.addAll(mPhotoList.size(), list);
			mCurPager++;
			if (list.size() < 42) {
				mIsLoaded = true;
			}
		} else {
			mIsLoaded = true;
		}
		return result.code;
	}

	/**
	 * Same paging as the photo helper, applied to videos and mVideoList.
	 */
	private int checkVideosIsLoaded(PhoneInfo info) {
		ResultInfo result = CloudHelper.getVideoListForPhone(info.moid, mCurPager, 42);
		if (result.code > 0) {
			ArrayList<VideoInfo> list = (ArrayList<VideoInfo>) result.object;
			mVideoList.addAll(mVideoList.size(), list);
			mCurPager++;
			if (list.size() < 42) {
				mIsLoaded = true;
			}
		} else {
			mIsLoaded = true;
		}
		return result.code;
	}

	@Override
	public void onDownloading(long totalSize, long mLoadSize) {
		mDownloadMgr.setLoadedSize(mLoadSize);
		long loaded = mDownloadMgr.getLoadedSize();
		long total = mDownloadMgr.getTotalSize();
		if (loaded >= totalSize) {
			mHandler.sendEmptyMessage(4101);
			mDownloadMgr.initLoadedSize();
		}
	}

	@Override
	public void onBackPressed() {
		// While selection is open, Back leaves selection mode and resets the adapter instead of
		// closing the activity.
		if (mHistoryAdapter != null && mSelectOpen) {
			curPro = 0;
			UIHelper.hideProgDialog();
			changeDeleteButtonStatus(NORMAL);
			mOptTitleView.setText(getString(R.string.opt_record));
			mBottomLayout.setVisibility(View.GONE);
			mSelectOpen = false;
			mAllSelect = false;
			mSelectCount = 0;
			isDisconnect = false;
			mHistoryAdapter.setPhoneList(mAllPhoneList);
			mHistoryAdapter.setYearList(mYearList);
			mHistoryAdapter.setSelectOpen(mSelectOpen);
			mHistoryAdapter.setAllSelect(mAllSelect);
			mHistoryAdapter.setSelectCount(mSelectCount);
			mHistoryAdapter.notifyDataSetChanged();
		} else {
			super.onBackPressed();
		}
	}
}
