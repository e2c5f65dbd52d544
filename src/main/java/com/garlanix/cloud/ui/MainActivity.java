/*
 * Main screen that shows local and cloud-disk storage usage, starts and cancels a data sync
 * through a bound background service, and runs the app and firmware update dialogs. Worker threads
 * and observer callbacks do not change views themselves; they post numbered messages to mHandler,
 * which runs on the main thread and updates the views and the static sync flag mSyncDoing.
 * onCreate runs initViews before the storage query and receiver registration, because the messages
 * those produce write to the views. A sync can start only after onServiceConnected has stored the
 * service binder. Update checks come back through onNotUpdate, onUpdate, onUpdateLoad and
 * onUpgradeProgress, and each of them becomes a handler message.
 */
package com.garlanix.cloud.ui;

import android.annotation.SuppressLint;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.graphics.drawable.BitmapDrawable;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.RemoteViews;
import android.widget.TextView;
import android.widget.Toast;

import com.garlanix.cloud.AppConfig;
import com.garlanix.cloud.AppContext;
import com.garlanix.cloud.R;
import com.garlanix.cloud.adapter.PushPopupAdapter;
import com.garlanix.cloud.api.AppRes;
import com.garlanix.cloud.api.Const;
import com.garlanix.cloud.api.FileUploadManager;
import com.garlanix.cloud.api.HMI;
import com.garlanix.cloud.api.StringUtil;
import com.garlanix.cloud.api.Tools;
import com.garlanix.cloud.bean.ContactInfo;
import com.garlanix.cloud.bean.DiskInfo;
import com.garlanix.cloud.bean.PhotoInfo;
import com.garlanix.cloud.bean.UpdateInfo;
import com.garlanix.cloud.bean.VideoInfo;
import com.garlanix.cloud.helper.PhoneHelper;
import com.garlanix.cloud.helper.UIHelper;
import com.garlanix.cloud.helper.UpdateHelper;
import com.garlanix.cloud.observer.ConfirmationDialogObserver;
import com.garlanix.cloud.observer.DialogClickObserver;
import com.garlanix.cloud.observer.UpdateObserver;
import com.garlanix.cloud.observer.UpgradeProgressObserver;
import com.garlanix.cloud.observer.UploadObserver;
import com.garlanix.cloud.service.SyncDataService;
import com.garlanix.cloud.service.SyncDataService.SyncDataBinder;

import java.io.File;
import java.util.Calendar;
import java.util.Date;

/**
 * Implements four observer interfaces so that upload, dialog, update-check and firmware-upgrade
 * callbacks return here; every callback except onDialogClick only packs its arguments into a
 * Message for mHandler.
 */
public class MainActivity extends BaseActivity implements UploadObserver,
		DialogClickObserver, UpdateObserver, UpgradeProgressObserver {

	private static final String TAG = "main_activity";

	private FrameLayout mBottomLayout, mSyncProgressLayout;
	private Animation mAlbumRotate;
	private View mLocalLayout, mCloudLayout;
	private TextView mLocalInfoChangeText, mCloudInfoText, mLocalInfoText,
			mSyncInfoText, mSyncSubInfoText, mSyncProgressText;
	private ProgressBar mLocalProgressBar, mCloudProgressBar, mSyncProgressBar;
	private ImageView mSyncButton, mCloudInfoIv, mTopMoreButton;
	/**
	 * Static and public, so other classes can read it and it outlives this instance. It is set
	 * when a sync starts and cleared by the completion, failure, disconnect, space-shortage and
	 * cancel branches, and by onDestroy.
	 */
	public static boolean mSyncDoing = false;
	private Context mContext;
	private RemoteViews mContentView;
	private Notification mDownNotification;
	private PendingIntent mDownPendingIntent;
	private NotificationManager mNM;
	/**
	 * Static guard that allows one count thread at a time in checkLocalNotSyncCount; that thread
	 * clears it on both of its return paths.
	 */
	private static boolean mIsCheckSyncInfo = false;
	private PopupWindow mPopupWindow;
	private RelativeLayout mTopMoreLayout;

	/**
	 * Firmware size taken from the update info when the firmware prompt is shown.
	 */
	private long mFirmwareSize = 0;
	/**
	 * mUpdateFirmwarePos is shared: 4119 writes a 0–100 download percentage into it, and 4105 then
	 * uses it on a 0–300 upgrade scale. mUpdateStep keeps the last positive step reported, and
	 * mUpdateStatus holds the string resource shown under the bar.
	 */
	private int mUpdateFirmwarePos = 0, mDownFirmwarePos = 0, mUpdateStep = 0, mUpdateStatus = 0;
	private UpdateInfo mUpdateInfo = null;
	/**
	 * Set only in onServiceConnected and cleared in stopBackUpService; both sync-start paths check
	 * it before they touch binderBack.
	 */
	private boolean isBackServiceRunning = false;
	private SyncDataBinder binderBack;
	private int curPro = 0;
	private AppContext mAppContext;
	/**
	 * 1 during the 800 ms window after a first back press; a second press inside the window exits
	 * the app.
	 */
	private int mKeyBack = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mContext = this;
		mAppContext = new AppContext();
		setContentView(R.layout.ui_main_activity);
		// mUploadMgr is declared further down; it must be set before the sync button can hand it
		// to the service.
		mUploadMgr = FileUploadManager.getInstance(mContext);
		initViews();
		getLocalStorageInfo();
		registerBroadcast();
		sendPassword();
		// Registers this activity for update callbacks before the device update service starts, so
		// its first results have somewhere to go.
		AppContext.setUpdateObserver(this);
		AppContext.startDeviceUpdateService();

		Intent intent = new Intent();
		intent.setClass(this, SyncDataService.class);
		// Binding is asynchronous, and the binder only arrives later in backConnection. A sync tap
		// before that arrives shows the failure toast instead of starting.
		this.bindService(intent, backConnection, BIND_AUTO_CREATE);
	}

	public void initViews() {
		mSyncProgressBar = (ProgressBar) findViewById(R.id.main_progress);
		mSyncButton = (ImageView) findViewById(R.id.main_sync_button);
		mSyncProgressLayout = (FrameLayout) findViewById(R.id.main_progress_layout);
		mSyncInfoText = (TextView) findViewById(R.id.main_sync_text);
		mSyncProgressText = (TextView) findViewById(R.id.main_sync_progress_text);
		mLocalLayout = findViewById(R.id.main_local_info_layout);
		mCloudLayout = findViewById(R.id.main_cloud_info_layout);
		mBottomLayout = (FrameLayout) findViewById(R.id.main_bottom_flayout);
		mLocalProgressBar = (ProgressBar) findViewById(R.id.main_local_use_progress);
		mCloudProgressBar = (ProgressBar) findViewById(R.id.main_cloud_use_progress);
		mLocalInfoText = (TextView) findViewById(R.id.main_local_use_info);
		mCloudInfoText = (TextView) findViewById(R.id.main_cloud_use_info);
		mCloudInfoIv = (ImageView) findViewById(R.id.main_cloud_info);
		mSyncSubInfoText = (TextView) findViewById(R.id.main_sync_info);
		mTopMoreButton = (ImageView) findViewById(R.id.main_top_cloud_more);
		mTopMoreLayout = (RelativeLayout) findViewById(R.id.main_top_cloud_more_layout);
		// Width scaled from a base of 80 by UIHelper so the tap area grows with the screen.
		mTopMoreLayout.getLayoutParams().width = UIHelper
				.computerBigScaleForHeight(mContext, 80);
		mLocalInfoChangeText = (TextView) findViewById(R.id.main_local_info_changed);
		mLocalInfoChangeText.setVisibility(View.GONE);
		mSyncProgressBar.setProgress(0);
		// The cloud panel shows "no disk" until a 4098 message finds a current cloud disk.
		mCloudInfoText.setText(R.string.not_cloud_disk);
		mCloudInfoIv.setBackgroundResource(R.drawable.icon_unknown);
		// Shows the last sync time stored in AppConfig, written by the completion and disconnect
		// branches of mHandler.
		mSyncSubInfoText.setText(AppConfig.getSyncTime(mContext));
		mAlbumRotate = AnimationUtils.loadAnimation(this, R.anim.sync_rotate);
		LinearInterpolator lin = new LinearInterpolator();
		// A linear interpolator keeps the sync-icon spin at a constant speed instead of easing in
		// and out on each turn.
		mAlbumRotate.setInterpolator(lin);

		mLocalLayout.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Both storage panels refuse to open their screens while a sync is running.
				if (mSyncDoing) {
					Toast.makeText(MainActivity.this.mContext,
							R.string.sync_doing, Toast.LENGTH_SHORT).show();
				} else {
					Intent intent = new Intent(MainActivity.this.mContext,
							LocalDiskActivity.class);
					MainActivity.this.mContext.startActivity(intent);
				}
			}
		});

		mCloudLayout.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (mSyncDoing) {
					Toast.makeText(MainActivity.this.mContext,
							R.string.sync_doing, Toast.LENGTH_SHORT).show();
				} else {
					// Cloud history opens only when a cloud disk is current.
					DiskInfo disk = AppContext.mDiskHelper.getCurCloudDisk();
					if (disk == null) {
						Toast.makeText(MainActivity.this.mContext,
								R.string.not_cloud_disk, Toast.LENGTH_SHORT)
								.show();
					} else {
						Intent intent = new Intent(MainActivity.this.mContext,
								CloudBackUpHistoryActivity.class);
						MainActivity.this.mContext.startActivity(intent);
					}
				}
			}
		});

		mTopMoreLayout.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(MainActivity.this.mContext,
						SettingActivity.class);
				MainActivity.this.startActivity(intent);
			}
		});

		mSyncButton.setOnClickListener(new OnClickListener() {

			@SuppressWarnings("static-access")
			@Override
			public void onClick(View v) {
				// Three cases: no cloud disk shows a toast, a running sync offers to stop,
				// otherwise a new sync starts.
				DiskInfo disk = AppContext.mDiskHelper.getCurCloudDisk();
				if (disk != null) {
					if (mSyncDoing) {
						Toast.makeText(MainActivity.this.mContext,
								R.string.sync_doing, Toast.LENGTH_SHORT).show();
						// The null object passed to the dialog comes back to agree, where the stop
						// path checks for it.
						UIHelper.confirmationDialog(MainActivity.this.mContext,
								null, getString(R.string.sync_stop),
								MainActivity.this.mContext
										.getString(R.string.cancel),
								MainActivity.this.mContext
										.getString(R.string.ok), null,
								new ConfirmationDialogObserver() {

									@Override
									public void other() {
										AppContext.mCancelClicked = false;
									}

									@Override
									public void cancel() {
										AppContext.mCancelClicked = false;
									}

									@Override
									public void agree(Object object) {
										// Stops only if the sync is still running when the user
										// confirms. It raises the shared cancel flag, then resets
										// the spinner, texts and bar here, because no completion
										// message follows a cancel.
										if (null == object && mSyncDoing) {
											AppContext.mCancelClicked = true;
											mSyncButton.clearAnimation();
											mSyncInfoText
													.setText(R.string.sync_stop_text);
											mSyncProgressText.setText("");
											mSyncSubInfoText.setText("");
											mSyncProgressBar.setProgress(0);
											mSyncDoing = false;
										} else {
											// A confirm that arrives after the sync has already
											// ended leaves the cancel flag down.
											AppContext.mCancelClicked = false;
										}
									}
								});
					} else {
						// The spinner and "syncing" text go up before the service call, so the UI
						// reacts even if the service is missing.
						mSyncButton.startAnimation(mAlbumRotate);
						mSyncInfoText.setText(R.string.already_sync);
						mSyncProgressText.setText("");
						mSyncSubInfoText.setText("");
						mSyncDoing = true;
						// Registers this activity as the upload observer before sync starts, so
						// byte progress arrives through upLoading.
						HMI.setUploadObserver(MainActivity.this);
						if (isBackServiceRunning) {
							// Resets this activity's byte counter so the percentage for this run
							// starts from zero.
							initLoadSize();
							binderBack.getService().startSync(mContext,
									mUploadMgr, mHandler, MainActivity.this);
						} else {
							Toast.makeText(mContext, "服务启动失败", 0).show();
						}
					}
				} else {
					Toast.makeText(MainActivity.this.mContext,
							R.string.not_cloud_disk, Toast.LENGTH_SHORT).show();
				}
			}
		});

	}

	/**
	 * Listens for disk connect and disconnect, password, wifi state, storage, update-progress and
	 * upgrade broadcasts. The receiver stays registered until onDestroy unregisters it.
	 */
	public void registerBroadcast() {
		IntentFilter filter = new IntentFilter();
		filter.addAction("com.garlanix.cloud.connect.2.cdisk");
		filter.addAction("com.garlanix.cloud.disconnect.2.cdisk");
		filter.addAction("com.garlanix.cloud.input.pass");
		filter.addAction(WifiManager.NETWORK_STATE_CHANGED_ACTION);
		filter.addAction("com.garlanix.cloud.local.data.change");
		filter.addAction("com.garlanix.cloud.update.cdisk.infp");
		filter.addAction("com.garlanix.cloud.update.progress");
		filter.addAction("com.garlanix.cloud.update.completed");
		filter.addAction("com.garlanix.cloud.update.local.device.info");
		filter.addAction("com.garlanix.cloud.upgrade.confirm");
		filter.addAction("com.garlanix.cloud.udisk_not_space");
		// From API 33 a runtime receiver must declare whether it is exported; NOT_EXPORTED blocks
		// broadcasts sent by other apps.
		if (Build.VERSION.SDK_INT >= 33) {
			mContext.registerReceiver(mReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
		} else {
			mContext.registerReceiver(mReceiver, filter);
		}
	}

	/**
	 * On a worker thread, counts photos, videos and contacts for which HMI.isAlreadyUploaded
	 * returns 1. It stores the counts as not_sync_count on the local disk and posts 4112.
	 */
	public void checkLocalNotSyncCount(DiskInfo cloudDisk) {
		// A second call while a count is in progress returns at once.
		if (mIsCheckSyncInfo) {
			return;
		}
		mIsCheckSyncInfo = true;
		new Thread(new Runnable() {

			@Override
			public void run() {
				// Start time for the duration logged at the end.
				long start = System.currentTimeMillis();
				int count = 0, ret = 0;
				HMI.initFileForUpload();
				long l = System.currentTimeMillis() - start;
				DiskInfo disk = AppContext.mDiskHelper.getLocalDisk();
				if (disk == null) {
					mIsCheckSyncInfo = false;
					return;
				}
				if (disk != null) {
					// Clears the previous failure lists and counts so stale numbers do not mix
					// with this pass.
					disk.messages.sync_fail_list.clear();
					disk.contacts.sync_fail_list.clear();
					disk.photos.not_sync_count = 0;
					disk.videos.not_sync_count = 0;
					// Polls once a second and has no upper bound: it waits for as long as the
					// contacts query or any of the message, photo or video loaders report busy, so
					// the counts cover complete lists.
					while (AppContext.mContactsManager.getIsQuery()
							|| disk.messages.isLoading || disk.photos.isLoading
							|| disk.videos.isLoading) {
						try {
							Thread.sleep(1000);
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
					}

				}
				count = 0;
				for (PhotoInfo photo : disk.photos.list) {
					// The item's date string is parsed with Long.valueOf; a return value of 1 adds
					// the item to the not-synced count.
					ret = HMI.isAlreadyUploaded(photo.url, Long.valueOf(photo.date));
					if (ret == 1) {
						count++;
					}
				}
				disk.photos.not_sync_count = count;
				count = 0;
				for (VideoInfo video : disk.videos.list) {
					ret = HMI.isAlreadyUploaded(video.url, Long.valueOf(video.date));
					if (ret == 1) {
						count++;
					}
				}
				disk.videos.not_sync_count = count;
				count = 0;
				// Contact and SMS state is initialised in HMI before the per-contact checks below.
				HMI.initContacts();
				HMI.initSMS();
				for (ContactInfo contact : disk.contacts.list) {
					// Only the name and number are compared; the four empty strings fill the
					// remaining fields.
					ret = HMI.isAlreadyUploadedForContacts(contact.displayName,
							contact.phoneNumber, "", "", "", "");
					if (ret == 1) {
						count++;
					}
				}
				disk.contacts.not_sync_count = count;

				// Sent with arg1 0, so the 4112 branch only updates the indicator and never opens
				// its dialog.
				mHandler.sendEmptyMessage(4112);
				long duration = System.currentTimeMillis() - start;
				Log.d(TAG, "duration:" + duration);
				mIsCheckSyncInfo = false;
			}
		}).start();
	}

	/**
	 * Refreshes the current cloud disk's storage off the main thread, then posts 4098 with arg1
	 * 1000.
	 */
	public void getCloudStorageInfo() {
		new Thread(new Runnable() {

			@Override
			public void run() {
				DiskInfo disk = AppContext.mDiskHelper.getCurCloudDisk();
				if (disk != null) {
					disk.checkDeviceStorageInfo(mContext);
					Message msg = new Message();
					msg.what = 4098;
					// arg1 1000 makes the 4098 branch skip the "login successful" toast. The
					// connect broadcast sends 4098 with arg1 0, which shows it.
					msg.arg1 = 1000;
					mHandler.sendMessage(msg);
				}
			}
		}).start();

	}

	/**
	 * Refreshes the local disk's storage on a worker thread and posts 4097; if there is no local
	 * disk, nothing is posted.
	 */
	public void getLocalStorageInfo() {
		new Thread(new Runnable() {

			@Override
			public void run() {
				DiskInfo disk = AppContext.mDiskHelper.getLocalDisk();
				if (disk != null) {
					disk.checkDeviceStorageInfo(MainActivity.this.mContext);
					mHandler.sendEmptyMessage(4097);
					// The result is discarded; only the call itself is made.
					AppContext.mDiskHelper.getCurCloudDisk();
				}
			}
		}).start();
	}

	@SuppressLint("HandlerLeak")
	public Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == 4097) {
				DiskInfo disk = AppContext.mDiskHelper.getLocalDisk();
				if (disk != null) {
					mLocalInfoText.setText(String.format(StringUtil
							.getStorageInfoForDisk(mContext, disk)));
					// The positive-total check avoids division by zero; multiplying before
					// dividing keeps integer precision, e.g. used 30 of total 120 gives 3000/120 =
					// 25.
					if (disk.storage.total > 0) {
						int pos = (int) ((disk.storage.used * 100) / disk.storage.total);
						mLocalProgressBar.setProgress(pos);
					}
				}
			} else if (msg.what == 4098) {
				DiskInfo disk = AppContext.mDiskHelper.getCurCloudDisk();
				int type = msg.arg1;
				if (disk != null) {
					mCloudInfoText.setText(String.format(StringUtil
							.getStorageInfoForDisk(mContext, disk)));
					mCloudInfoIv.setBackgroundResource(R.drawable.icon_cloud);
					if (disk.storage.total > 0) {
						mCloudProgressBar
								.setProgress((int) ((disk.storage.used * 100) / disk.storage.total));
					}
					// type 0 comes only from the connect broadcast, so the toast appears on a
					// reconnect and not on routine refreshes.
					if (type == 0) {
						Toast.makeText(mContext, R.string.login_successfully,
								Toast.LENGTH_SHORT).show();
					}
				} else {
					AppContext.writeLog(TAG, "current disk is null");
				}
			} else if (msg.what == 4099) {
				UIHelper.showInputPassword(mContext);
			} else if (msg.what == 4100) {
				// Sent after a wifi disconnect has dropped the cloud disks.
				mCloudInfoText.setText(R.string.not_cloud_disk);
				mCloudInfoIv.setBackgroundResource(R.drawable.icon_unknown);
				// A sync that is running when the disk disappears ends as failed. The failure time
				// is stored as the last sync time, and the bar is filled so it stops looking
				// active.
				if (mSyncDoing) {
					Toast.makeText(mContext,
							R.string.cloud_disk_disconnect_sync_over,
							Toast.LENGTH_SHORT).show();
					mSyncInfoText.setText(R.string.sync_failed);
					mSyncProgressText.setText("");
					Calendar cal = Calendar.getInstance();
					// The fields are joined without zero padding, unlike the yyyy-MM-dd HH:mm:ss
					// format used by the completion branch.
					String tmpDate = cal.get(Calendar.YEAR) + "-"
							+ (cal.get(Calendar.MONTH) + 1) + "-"
							+ cal.get(Calendar.DAY_OF_MONTH) + " "
							+ cal.get(Calendar.HOUR_OF_DAY) + ":" + cal.get(Calendar.MINUTE) + ":"
							+ cal.get(Calendar.SECOND);
					mSyncSubInfoText.setText(tmpDate);
					mCloudProgressBar.setProgress(0);
					AppConfig.setSyncTime(mContext, tmpDate);
					mSyncButton.clearAnimation();
					int max = mSyncProgressBar.getMax();
					mSyncProgressBar.setProgress(max);
					mSyncDoing = false;
					getLocalStorageInfo();
				} else {
					Toast.makeText(mContext, R.string.not_cloud_disk,
							Toast.LENGTH_SHORT).show();
				}
			} else if (msg.what == 16385) {
				// The start of a sync phase: obj is the item count and becomes the bar maximum,
				// and arg1 is a string resource id naming the phase, or 0 for the file phase.
				int total = (Integer) msg.obj;
				int type = Integer.valueOf(msg.arg1);
				mSyncProgressBar.setMax(total);
				mSyncProgressBar.setProgress(0);

				if (type == R.string.sync_contacts) {
					mSyncInfoText.setText(R.string.start_sync);
				}

				// An SMS phase with no messages shows 0.0% at once, because no per-item messages
				// will follow.
				if (type == R.string.sync_sms) {
					if (total == 0) {
						mSyncInfoText.setText("");
						mSyncProgressText.setText("");
						mSyncSubInfoText.setText(getString(R.string.sync_sms));
						mSyncProgressText.setText("0.0%");
					}
				} else if (type == 0) {
					mSyncInfoText.setText("");
					mSyncProgressText.setText("");
					mSyncSubInfoText
							.setText(getString(R.string.sync_data_doing));
					mSyncProgressText.setText("0.0%");
					DiskInfo disk = AppContext.mDiskHelper.getLocalDisk();
					if (disk != null) {
						int number = disk.photos.number + disk.videos.number;
						if (number == 0) {
							mSyncDoing = false;
							mHandler.sendEmptyMessage(16390);
						}
					}
				}

			} else if (msg.what == 16391) {
				// arg2 1000 marks byte-based file progress; any other value means item-based
				// contact or SMS progress in the else branch.
				if (msg.arg2 == 1000) {
					long loaded = mUploadMgr.getLoadedSize();
					long total = mUploadMgr.getTotalSize();
					long totalLocal = getTotalSize();
					long loadedLocal = getLoadedSize();
					// A zero total is turned into 1/1, so the division is safe and an empty
					// transfer counts as complete.
					if (total == 0) {
						if (loaded == 0) {
							loaded = 1;
						}
						total = 1;
					}
					if (totalLocal == 0) {
						if (loadedLocal == 0) {
							loadedLocal = 1;
						}
						totalLocal = 1;
					}
					// Two ratios: result comes from the upload manager's counters and fills the
					// bar, and resultLocal comes from this activity's counter and drives the text
					// and completion. For example, 50 MB loaded of 200 MB local gives 0.25, shown
					// as about 25%.
					double result = (1.0 * loaded) / total;
					double resultLocal = (1.0 * loadedLocal) / totalLocal;
					if (result >= 1) {
						result = 1;
					}
					if (resultLocal >= 1) {
						resultLocal = 1;
					}
					String precent = Const.DEC_FORMAT.format(100 * resultLocal);

					if ((result == total || result == 1) && mSyncDoing) {
						int max = mSyncProgressBar.getMax();
						mSyncProgressBar.setProgress(max);
					}

					// When the local ratio reaches 1 the flag is cleared before 16390 is posted.
					// The text update below is then skipped, and the completion branch sees the
					// flag down and opens the delete-local-files screen.
					if ((resultLocal == totalLocal || resultLocal == 1)
							&& mSyncDoing) {
						AppContext
								.writeLog(
										"denglin",
										"(resultLocal == totalLocal || resultLocal == 1) && mSyncDoing");
						mSyncDoing = false;
						mHandler.sendEmptyMessage(16390);
					}

					if (mSyncDoing && resultLocal < 1) {
						mSyncInfoText.setText("");
						mSyncProgressText.setText(precent + "%");
						mSyncSubInfoText
								.setText(getString(R.string.sync_data_doing));
						mSyncProgressBar.setProgress((int) (100 * result));
					}
				} else {

					// Item-based progress: each message moves the bar forward by one. For example,
					// max 40 and progress 9 give curPos 10 and a ratio of 0.25, shown as 25
					// percent.
					int type = msg.arg1;
					int total = (Integer) msg.obj;
					int curPos = mSyncProgressBar.getProgress() + 1;

					double result = (1.0 * curPos)
							/ mSyncProgressBar.getMax();
					Log.e("denglin",
							"result 通讯录或者短信 result = "
									+ getString(type) + result);
					// Clamped so that extra messages past the maximum never show more than 100%.
					if (result >= 1.0) {
						result = 1.0;
					}
					String precent = Const.DEC_FORMAT.format(100 * result);
					mSyncInfoText.setText("");
					mSyncProgressText.setText(precent + "%");
					// type is a string resource id, so the phase name is shown.
					mSyncSubInfoText.setText(type);
					mSyncProgressBar.setProgress(curPos);
				}
			} else if (msg.what == 16390) {
				// Sync completion: stop the spinner, stamp the time and fill the bar.
				mSyncButton.clearAnimation();
				mSyncInfoText.setText(R.string.sync_complete);
				mSyncProgressText.setText("");
				Calendar cal = Calendar.getInstance();

				String tmpDate = Tools.formatDate(new Date(),
						"yyyy-MM-dd HH:mm:ss");
				mSyncSubInfoText.setText(tmpDate);
				// The formatted time is stored as the last sync time that initViews reads on the
				// next launch.
				AppConfig.setSyncTime(mContext, tmpDate);
				int max = mSyncProgressBar.getMax();
				mSyncProgressBar.setProgress(max);
				// A negative result from the contact cleanup is only logged; completion continues.
				int ret_done = HMI.cleanContacts();
				if (ret_done < 0) {
					AppContext.writeLog(TAG, "同步完成后  ret_done = " + ret_done);
				}

				// Resets the byte counter for the next run and refreshes both storage panels to
				// show the new usage.
				initLoadSize();
				getLocalStorageInfo();
				getCloudStorageInfo();
				AppContext.writeLog("denglin", "同步完成  " + mSyncDoing);
				// Every post of 16390 in this class clears mSyncDoing first, so those paths open
				// the delete-local-files screen.
				if (!mSyncDoing) {
					callDeleteLocalFiles();
				}
			} else if (msg.what == 16407) {
				DiskInfo disk = AppContext.mDiskHelper.getLocalDisk();
				// Adds up the failures in all four lists; without a local disk the sum is 0 and
				// nothing follows.
				int coutFailNum = disk == null ? 0 : disk.contacts.sync_fail_list.size()
						+ disk.messages.sync_fail_list.size()
						+ disk.photos.list_sync_fail.size()
						+ disk.videos.list_sync_fail.size();
				if (disk != null) {
					AppContext.writeLog("denglin", "同步完成失败个数 = "
							+ coutFailNum);
					if (coutFailNum > 0) {
						mHandler.sendEmptyMessage(16408);
					}
				}
			} else if (msg.what == 16408) {
				// Reached in this class only from 16407 after its local-disk check.
				DiskInfo disk = AppContext.mDiskHelper.getLocalDisk();
				int coutFailNum = disk.contacts.sync_fail_list.size()
						+ disk.messages.sync_fail_list.size()
						+ disk.photos.list_sync_fail.size()
						+ disk.videos.list_sync_fail.size();
				mSyncButton.clearAnimation();
				if (coutFailNum > 0) {
					mSyncInfoText.setText(R.string.sync_failed);
				}
				mSyncProgressText.setText("");
				// Builds the summary by joining count and label for each type with failures, e.g.
				// 2 failed contacts and 3 failed photos give "2" + contacts label + "3" + photo
				// label.
				String failStr = "";
				if (disk.contacts.sync_fail_list.size() > 0) {
					failStr = disk.contacts.sync_fail_list.size()
							+ getString(R.string.contacts);
				}

				if (disk.messages.sync_fail_list.size() > 0) {
					failStr += disk.messages.sync_fail_list.size()
							+ getString(R.string.sms);
				}

				if (disk.photos.list_sync_fail.size() > 0) {
					failStr += disk.photos.list_sync_fail.size()
							+ getString(R.string.photo);
				}

				if (disk.videos.list_sync_fail.size() > 0) {
					failStr += disk.videos.list_sync_fail.size()
							+ getString(R.string.video) + "  "
							+ getString(R.string.sync_failed);
				}
				mSyncSubInfoText.setText(failStr);
				mSyncDoing = false;
			} else if (msg.what == 4113) {
				getCloudStorageInfo();
			} else if (msg.what == 39321) {
				// Shows the update prompt for one entry. An app entry replaces any firmware dialog
				// on screen; a firmware entry needs a connected cloud disk.
				mUpdateInfo = (UpdateInfo) msg.obj;
				if (mUpdateInfo != null) {
					if (mUpdateInfo.plat.equals("ANDROID")) {
						UIHelper.hideFirmwareUpdateDialog();
						UIHelper.showDialog(mContext, R.layout.dialog_layout,
								getString(R.string.app_update_msg),
								MainActivity.this, mUpdateInfo);
					} else if (mUpdateInfo.plat.equals("FW")) {
						DiskInfo disk = AppContext.mDiskHelper
								.getCurCloudDisk();
						if (disk != null) {
							// The size is recorded before the prompt, while the update info is at
							// hand.
							mFirmwareSize = mUpdateInfo.size;
							String info = String
									.format(getString(R.string.update_cloud_update_msg),
											disk.name);
							UIHelper.showDialog(mContext,
									R.layout.dialog_layout, info,
									MainActivity.this, mUpdateInfo);
						} else {
							Toast.makeText(mContext, R.string.not_cloud_disk,
									Toast.LENGTH_SHORT).show();
							// Resetting check_update to "0" lets the menu's "check update" item
							// start a new check later.
							AppConfig.setKey(mContext, "check_update",
									"0");
						}
					}
				}
			} else if (msg.what == 4104) {
				// The user accepted the prompt; obj is the UpdateInfo that was passed through the
				// dialog.
				final UpdateInfo update = (UpdateInfo) msg.obj;
				if (update.plat.equals("FW")) {
					String version = String.format(
							AppRes.getString(R.string.firmware_current_version),
							update.version);
					// Opens the progress dialog and registers for upgrade callbacks before the
					// worker starts, so the first 4105 message has a dialog to update.
					UIHelper.showFirmwareUpdateDialog(mContext,
							R.string.already_upgrade_for_cloud,
							"firmware_update_layout", "");
					UIHelper.setFirmwareVersion(version);
					HMI.setUpgradeObserver(MainActivity.this);
					new Thread(new Runnable() {

						@Override
						public void run() {
							if (AppContext.mUpdateHelper != null) {
								AppContext.mUpdateHelper.downloadUpdateFile(
										mContext, update, MainActivity.this);
							}
							// The upgrade runs only if the file exists at localUrl once the
							// download call returns. The FW record is cleared whether the upgrade
							// succeeds or not; update_fw is reset only on a return value of 0.
							File file = new File(update.localUrl);
							if (file.exists()) {
								int ret = HMI.upgradeFirmware(update.localUrl);
								if (ret == 0) {
									AppConfig.setUpdateInfo(mContext,
											"update_fw", "0");
								} else {
									AppContext.writeLog("denglin", "固件升级失败 ret = "
											+ ret);
								}
								AppConfig.setUpdateInfo(mContext,
										"FW", "");
							}
						}
					}).start();
				} else {
					// App branch: hand the APK to the installer, clear the app update flags, then
					// offer any firmware updates still pending if a cloud disk is connected.
					PhoneHelper.installNewApk(mContext, update.localUrl);
					AppConfig.setUpdateInfo(mContext,
							"ANDROID", "");
					AppConfig.setUpdateInfo(mContext, "update_app",
							"0");
					DiskInfo disk = AppContext.mDiskHelper.getCurCloudDisk();
					if (disk != null) {
						for (UpdateInfo info : AppContext.mUpdateManager.mUpdateList) {
							if (info != null && info.plat.equals("FW")) {
								String infoStr = String
										.format(getString(R.string.update_cloud_update_msg),
												disk.name);
								UIHelper.showDialog(mContext,
										R.layout.dialog_layout, infoStr,
										MainActivity.this, info);
							}
						}
					} else {
						AppConfig.setKey(mContext, "check_update", "0");
					}
				}
			} else if (msg.what == 4105) {
				// Firmware upgrade progress on a 0–300 scale. Step 1 carries the upload percentage
				// as a Float in obj; steps 2 to 4 only change the status text. The delayed
				// self-posts below have arg1 0.
				int step = msg.arg1;
				int status = R.string.upload_firmware_to_disk;
				if (step > 0) {
					mUpdateStep = step;
				}
				if (step == 1) {
					mUpdateStatus = status;
					if (msg.obj != null) {
						float size = (Float) msg.obj;
						int pos = (int) size;
						mUpdateFirmwarePos = pos;
					}
				}
				if (step == 2) {
					mUpdateStatus = R.string.verify_firmware_is_ok;
				} else if (step == 3) {
					mUpdateStatus = R.string.upgrade_firmware_for_cloud;
				} else if (step == 4) {
					mUpdateStatus = R.string.disk_device_restart;
				} else {
					// During the self-posted ticks, once the bar passes 280 the text switches to
					// "restarting" unless step 4 has already been reported.
					if (mUpdateFirmwarePos >= 280
							&& mUpdateStep != 4) {
						mUpdateStatus = R.string.disk_device_restart;
					}
				}

				// after the upload part, keep advancing the bar while the device upgrades
				if (mUpdateFirmwarePos >= 100
						&& mUpdateFirmwarePos <= 300) {
					// Each tick moves the bar forward by one and schedules the next tick 1.5 s
					// later, so going from 100 past 300 takes 201 ticks, about five minutes.
					mUpdateFirmwarePos++;
					mHandler.sendEmptyMessageDelayed(4105, 1500);
				}
				if (mUpdateFirmwarePos <= 300) {
					AppContext.writeLog("denglin", "update pos:" + mUpdateFirmwarePos + "mUpdateStep =" + mUpdateStep
							);
					UIHelper.setFirmwareUpdateProgress(300,
							mUpdateFirmwarePos, mUpdateStatus);
				} else {
					// Past 300 the run finishes only if step 4 was reported: the bar is pinned at
					// 300 and 4130 follows after 5 s. Otherwise the chain ends without 4130.
					if (mUpdateStep == 4) {
						mUpdateStep = 0;
						mUpdateFirmwarePos = 300;
						mHandler.sendEmptyMessageDelayed(4130, 5000);
					}
				}
			} else if (msg.what == 4130) {
				// The upgrade is finished: close the dialog, drop the cloud disk because the
				// device restarts, clear the firmware flags and delete the downloaded image or
				// images.
				UIHelper.hideFirmwareUpdateDialog();
				AppContext.mDiskHelper.cleanCloudDisk();
				AppConfig.setUpdateInfo(mContext, "FW", "");
				AppConfig.setUpdateInfo(mContext, "update_fw", "0");
				if (mUpdateInfo != null && mUpdateInfo.plat.equals("FW")) {
					File file = new File(mUpdateInfo.localUrl);
					if (file.exists()) {
						file.delete();
					}
				} else {
					for (UpdateInfo info : AppContext.mUpdateManager.mUpdateList) {
						if (info != null && info.plat.equals("FW")) {
							File file = new File(info.localUrl);
							if (file.exists()) {
								file.delete();
							}
						}
					}
				}

				AppConfig.setKey(mContext, "check_update", "0");
				Toast.makeText(mContext, R.string.upgrade_complete,
						Toast.LENGTH_SHORT).show();
			} else if (msg.what == 4119) {
				// Download progress as a percentage, e.g. 3 MB loaded of 12 MB gives 300/12 = 25.
				int status = msg.arg1;
				if (AppContext.mUpdateHelper != null) {
					long total = AppContext.mUpdateHelper.getTotalSize();
					long loaded = AppContext.mUpdateHelper.getLoadedSize();
					mUpdateFirmwarePos = (int) ((loaded * 100.0) / total);
					AppContext.writeLog("denglin", "down pos:" + mUpdateFirmwarePos + " loaded = " + loaded + " total = " + total + "status = " + status
							);
					if (mUpdateFirmwarePos <= 100) {
						UIHelper.setFirmwareUpdateProgress(100,
								mUpdateFirmwarePos, R.string.downloading);
						// The download is done once 100% is reached with every byte loaded, or
						// when the status is 5. Pending app entries then go back through onUpdate
						// to show the install prompt, and firmware entries only change the status
						// text.
						if ((mUpdateFirmwarePos == 100 && loaded >= total) || status == 5) {
							mDownFirmwarePos = 0;
							AppContext.mUpdateHelper.initLoadedSize();
							UIHelper.setFirmwareStatus(R.string.already_done);
							UIHelper.setDownloadDone(getString(R.string.already_done));
							for (UpdateInfo info : AppContext.mUpdateManager.mUpdateList) {
								if (info.plat.equals("ANDROID")) {
									onUpdate(info);
								} else if (info.plat.equals("FW")) {
									UIHelper.setFirmwareStatus(R.string.download_fw_done);
								}
							}
						}
						// Status 6 closes the dialog and clears mCheckRunning so a new check can
						// be started.
						if (status == 6) {
							UIHelper.hideFirmwareUpdateDialog();
							UIHelper.ToastMessage(mContext,
									getString(R.string.down_failed));
							UpdateHelper.mCheckRunning = false;
						}
					} else {
						mDownFirmwarePos = 0;
					}
				}
			} else if (msg.what == 4120) {
				int arg1 = msg.arg1;
				UpdateInfo info = (UpdateInfo) msg.obj;
				// A missing info is treated as an empty platform, which takes the same download
				// path as an app update.
				String message = info != null ? info.plat : "";
				if (message.equals("ANDROID") || message.equals("")) {
					UIHelper.showFirmwareUpdateDialog(mContext,
							R.string.downloading, "firmware_download_layout",
							message);
					if (AppContext.mUpdateHelper != null) {
						AppContext.mUpdateHelper.initLoadedSize();
						AppContext.mUpdateHelper.downLoadSoftWare(mContext,
								info, MainActivity.this);
					}
				} else if (message.equals("FW")) {
					// A firmware entry skips the download here and goes straight to the prompt in
					// 39321.
					onUpdate(info);
				}
			} else if (msg.what == 4121) {
				// Result of a version check: status 0 means nothing to update and clears the
				// stored records; statuses 1 and 2 ask the user, with the message chosen by
				// platform (app, firmware, or both when the platform is empty).
				final int status = msg.arg1;
				final UpdateInfo info = (UpdateInfo) msg.obj;
				String plat = "";
				if (info != null) {
					plat = info.plat;
				}
				String message = "";
				if (status == 0) {
					Toast.makeText(mContext, R.string.not_need_update_msg,
							Toast.LENGTH_SHORT).show();
					UpdateHelper.mCheckRunning = false;
					AppConfig.setUpdateInfo(mContext,
							"ANDROID", "");
					AppConfig.setUpdateInfo(mContext, "FW", "");
				} else if (status == 1 || status == 2) {
					if (plat.equals("ANDROID")) {
						message = mContext.getString(R.string.app_download_msg);
					} else if (plat.equals("FW")) {
						message = String.format(
								getString(R.string.fw_download_msg), "");
					} else if (plat.equals("")) {
						message = mContext
								.getString(R.string.app_fw_update_msg);
					}
					UIHelper.confirmationDialog(mContext, null, message,
							mContext.getString(R.string.cancel),
							mContext.getString(R.string.ok), plat,
							new ConfirmationDialogObserver() {

								@Override
								public void other() {
									AppConfig.setUpdateInfo(mContext,
											"ANDROID", "");
									AppConfig.setUpdateInfo(mContext,
											"FW", "");
								}

								@Override
								public void cancel() {
									// Cancel also clears mCheckRunning so a later check is not
									// blocked; "other" only clears the stored records.
									UpdateHelper.mCheckRunning = false;
									AppConfig.setUpdateInfo(mContext,
											"ANDROID", "");
									AppConfig.setUpdateInfo(mContext,
											"FW", "");
								}

								@Override
								public void agree(final Object object) {
									// On agree, status and info are re-posted as 4120, which
									// starts the download or shows the prompt.
									new Thread(new Runnable() {

										@Override
										public void run() {
											Message msg2 = Message.obtain();
											msg2.what = 4120;
											msg2.arg1 = status;
											msg2.obj = info;
											mHandler.sendMessage(msg2);
										}
									}).start();
								}
							});
				}
			} else if (msg.what == 4112) {
				// With no local data left, the "changed" indicator is hidden and the sync flag
				// cleared. Otherwise, and only for arg1 1000 while a sync is running, a dialog
				// shows the count.
				int count = AppContext.getCurLocalDataTotalNumber();
				if (count == 0) {
					mLocalInfoChangeText.setVisibility(View.GONE);
					mSyncDoing = false;
				} else {
					mLocalInfoChangeText.setText("");
					if (msg.arg1 == 1000) {
						String str = count + getString(R.string.sync_repeat);
						if (mSyncDoing) {
							UIHelper.showDialog(mContext, str,
									R.layout.dialog_layout, MainActivity.this);
						}
					}
				}
			} else if (msg.what == 4128) {
				// The text changes only if a cloud disk is still current when the disconnect
				// arrives.
				if (AppContext.mDiskHelper.getCurCloudDisk() != null) {
					mCloudInfoText.setText(getString(R.string.not_sdcard_exist));
				}
			} else if (msg.what == 4129) {

			} else if (msg.what == 4115) {
				// The cloud disk is out of space: a running sync is marked failed and its spinner
				// stopped.
				UIHelper.ToastMessage(mContext, getString(R.string.cloud_space_not_enough));
				if (mSyncDoing) {
					mSyncButton.clearAnimation();
					mSyncInfoText.setText(R.string.sync_failed);
					mSyncSubInfoText
							.setText(getString(R.string.cloud_space_not_enough));
					mSyncDoing = false;
				}
			}
		}
	};

	/**
	 * Runs on the main thread. Most actions only post a handler message; the wifi and
	 * upgrade-confirm cases act directly.
	 */
	public BroadcastReceiver mReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent.getAction().equals("com.garlanix.cloud.connect.2.cdisk")) {
				DiskInfo disk = (DiskInfo) intent.getExtras()
						.getSerializable("disk");
				AppContext.writeLog(TAG, "接受到广播  this disk is = " + disk);
				// Only a disk whose url matches the current cloud disk triggers a refresh, and
				// 4098 with arg1 0 also shows the login toast.
				if (disk != null
						&& AppContext.mDiskHelper.isCurDiskFromUrl(disk.url)) {
					AppContext.writeLog(TAG, "this disk is != null");
					mHandler.sendEmptyMessage(4098);
				} else {
					AppContext.writeLog(TAG, "this disk is not current");
				}
				Log.e("denglin", "云盘已重新连接，更新check_update = "
						+ AppConfig.getKey(mContext, "check_update"));
				// The automatic version check (auto true, last argument 0) runs only when no check
				// is in progress and no updates are pending.
				if (AppContext.mUpdateHelper != null
						&& !UpdateHelper.mCheckRunning
						&& AppContext.mUpdateManager.mUpdateList.size() == 0) {
					AppContext.mUpdateHelper.checkVersions(mContext,
							MainActivity.this, true, 0);
				}
			} else if (intent.getAction().equals("com.garlanix.cloud.disconnect.2.cdisk")) {
				mHandler.sendEmptyMessage(4128);
			} else if (intent.getAction().equals("com.garlanix.cloud.input.pass")) {
				mHandler.sendEmptyMessage(4099);
			} else if (intent.getAction().equals(
					WifiManager.NETWORK_STATE_CHANGED_ACTION)) {
				NetworkInfo info = intent
						.getParcelableExtra(WifiManager.EXTRA_NETWORK_INFO);
				Log.e("denglin", "info.getState() = " + info.getState());
				// When wifi drops, any cloud disks are removed, the disconnect is forwarded as
				// another broadcast, and 4100 updates the UI and ends a running sync.
				if (info.getState().equals(NetworkInfo.State.DISCONNECTED)) {
					if (AppContext.mDiskHelper.getCloudDiskList().size() > 0) {
						AppContext.mDiskHelper.cleanCloudDisk();
						Intent sendIntent = new Intent("com.garlanix.wifi.disk.wifi.disconnect");
						AppContext.sendHameBroadcast(sendIntent);
						mHandler.sendEmptyMessage(4100);
					}
				}
			} else if (intent.getAction().equals("com.garlanix.cloud.local.data.change")) {

			} else if (intent.getAction().equals("com.garlanix.cloud.update.cdisk.infp")) {
				DiskInfo disk = AppContext.mDiskHelper.getCurCloudDisk();
				// If the cloud disk is gone, the progress dialog is closed.
				if (disk == null) {
					UIHelper.hideProgDialog();
					Log.e("denglin", "云盘失去连接 ");
				}
			} else if (intent.getAction().equals("com.garlanix.cloud.update.progress")) {
				long upload = intent.getLongExtra("upload", 0);
				// Posts the same message as upLoading, so both sources use one progress
				// calculation.
				Message msg = new Message();
				msg.what = 16391;
				msg.obj = upload;
				msg.arg2 = 1000;
				mHandler.sendMessage(msg);
			} else if (intent.getAction().equals(
					"com.garlanix.cloud.update.completed")) {
			} else if (intent.getAction().equals("com.garlanix.cloud.update.local.device.info")) {
				getLocalStorageInfo();
			} else if (intent.getAction().equals("com.garlanix.cloud.upgrade.confirm")) {
				// Asks for confirmation before a firmware upgrade outside wifi. Ignore and cancel
				// both stop the device update service; agree broadcasts a download-and-update
				// request with the version string.
				final String fw_version = intent.getStringExtra("string");
				UIHelper.confirmationDialog(mContext, null,
						mContext.getString(R.string.non_wiFi_mode),
						mContext.getString(R.string.cancel),
						mContext.getString(R.string.ok), fw_version,
						new ConfirmationDialogObserver() {
							@Override
							public void other() {// 忽略
								AppContext.stopDeviceUpdateService();
							}

							@Override
							public void cancel() {// 取消
								AppContext.stopDeviceUpdateService();
							}

							@Override
							public void agree(Object object) {// 确定
								new Thread(new Runnable() {
									public void run() {
										Intent intent = new Intent(
												"com.garlanix.cloud.upgrade.3G.download_and_update");
										intent.putExtra("string", fw_version);
										mContext.sendBroadcast(intent);
										mHandler.sendEmptyMessage(4129);
									}
								}).start();
							}
						});
			} else if (intent.getAction().equals("com.garlanix.cloud.udisk_not_space")) {
				UIHelper.ToastMessage(mContext, getString(R.string.cloud_space_not_enough));
				mHandler.sendEmptyMessage(4115);
			}
		}
	};

	/**
	 * Builds a popup menu below the view passed in. Item 2 checks for updates, items 0 and 1 set
	 * the cloud disk's wifi password and name, and all items are refused while a sync runs.
	 */
	public void showMorePopupMenu(View v) {
		View popupView = LayoutInflater.from(mContext).inflate(
				R.layout.main_more_popup_menu, null);
		ListView menuList = (ListView) popupView
				.findViewById(R.id.main_more_popup_menu_list);
		PushPopupAdapter adapter = new PushPopupAdapter(mContext, 4);
		adapter.notifyDataSetChanged();
		menuList.setAdapter(adapter);
		// The width is scaled from a base of 400, and the height wraps the list.
		mPopupWindow = new PopupWindow(popupView,
				UIHelper.computerBigScaleForHeight(mContext, 400),
				LayoutParams.WRAP_CONTENT);
		mPopupWindow.setFocusable(true);
		mPopupWindow.setOutsideTouchable(true);
		// A non-null background lets the focusable, outside-touchable popup close when touched
		// outside.
		mPopupWindow.setBackgroundDrawable(new BitmapDrawable());
		menuList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
				// The menu closes before the action, even when the action is refused.
				mPopupWindow.dismiss();
				if (mSyncDoing) {
					Toast.makeText(mContext, R.string.sync_doing_not_this_opt,
							Toast.LENGTH_SHORT).show();
				} else {
					if (arg2 == 2) {
						// A new check starts only when check_update is "0"; a firmware upgrade
						// from a fixed file on external storage is also started on a worker
						// thread.
						if (AppConfig.getKey(mContext, "check_update")
								.equals("0")) {
							AppContext.mUpdateHelper.checkVersions(mContext,
									MainActivity.this, false, 2);
						}
						Toast.makeText(mContext, R.string.check_update_msg,
								Toast.LENGTH_SHORT).show();
						new Thread(new Runnable() {

							@Override
							public void run() {
								String path = Environment
										.getExternalStorageDirectory()
										.toString() + "/udpate.bin";
								HMI.upgradeFirmware(path);
							}
						}).start();
					} else {
						DiskInfo disk = AppContext.mDiskHelper
								.getCurCloudDisk();
						if (disk == null) {
							Toast.makeText(mContext, R.string.not_cloud_disk,
									Toast.LENGTH_SHORT).show();
						} else if (!disk.isInit) {
							disk.initDevice(mContext);
						} else {
							if (arg2 == 0) {
								UIHelper.callSetWifiPassword(mContext);
							} else if (arg2 == 1) {
								UIHelper.callSetWifiName(mContext);
							}
						}
					}
				}
			}
		});
		int[] location = new int[2];
		v.getLocationOnScreen(location);
		mPopupWindow.showAsDropDown(v);
	}

	/**
	 * Local storage is refreshed only when no sync is running; cloud storage is always refreshed.
	 */
	@Override
	public void onResume() {
		super.onResume();
		if (!mSyncDoing) {
			getLocalStorageInfo();
		}
		getCloudStorageInfo();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Ends the HMI session and saves the current local data count before the shared state is
		// torn down.
		HMI.logout();
		Log.e("denglin",
				"推出本地盘保存文件数目  = AppContext.getCurLocalDataTotalNumber()"
						+ AppContext.getCurLocalDataTotalNumber());
		AppConfig.setLocalDataNumber(mContext,
				AppContext.getCurLocalDataTotalNumber());
		mAppContext.onTerminate();
		// The static sync flag is reset so that a new instance starts idle.
		AppContext.mCloudFileOptObserver = null;
		mSyncDoing = false;
		unregisterReceiver(mReceiver);
		// Removes pending and delayed messages, such as the 4105 ticks and 4130, so they do not
		// run against a destroyed activity.
		mHandler.removeCallbacksAndMessages(null);
		stopBackUpService();
		UpdateHelper.mCheckRunning = false;
		AppContext.stopDeviceUpdateService();
	}

	/**
	 * Unbinds only after a binder has arrived; any exception from unbindService is ignored.
	 */
	public void stopBackUpService() {
		isBackServiceRunning = false;
		try {
			if (backConnection != null && binderBack != null) {
				this.unbindService(backConnection);
			}
		} catch (Exception e) {
		}
	}

	/**
	 * Sends a fixed password through HMI on a worker thread, because onCreate calls this on the
	 * main thread.
	 */
	public void sendPassword() {
		new Thread(new Runnable() {

			@Override
			public void run() {
				HMI.sendPassword("12345678");
			}
		}).start();
	}

	private void callDeleteLocalFiles() {
		Intent intent = new Intent(mContext, DeleteLocalFilesActivity.class);
		startActivity(intent);
	}

	/**
	 * The connect callback stores the binder and marks the service usable; the disconnect callback
	 * only shows a toast.
	 */
	private ServiceConnection backConnection = new ServiceConnection() {

		@Override
		public void onServiceDisconnected(ComponentName name) {
			Toast.makeText(mContext, "备份服务退出", Toast.LENGTH_LONG).show();
		}

		@Override
		public void onServiceConnected(ComponentName name, IBinder service) {
			binderBack = (SyncDataBinder) service;
			isBackServiceRunning = true;
		}
	};

	private FileUploadManager mUploadMgr;

	/**
	 * mLoadedSize holds the bytes uploaded in the current run, reset by initLoadSize. mTotalSize
	 * is recomputed on each getTotalSize call.
	 */
	private long mLoadedSize = 0, mTotalSize = 0;

	/**
	 * Adds a delta under the activity lock, since upload callbacks may come from more than one
	 * thread.
	 */
	private void setLoadedSize(long loadedSize) {
		synchronized (this) {
			mLoadedSize += loadedSize;
		}
	}

	private long getLoadedSize() {
		return mLoadedSize;
	}

	private void initLoadSize() {
		mLoadedSize = 0;
	}

	/**
	 * Total size of local photos and videos; it needs a non-null local disk.
	 */
	private long getTotalSize() {
		DiskInfo disk = AppContext.mDiskHelper.getLocalDisk();
		mTotalSize = disk.photos.size + disk.videos.size;
		return mTotalSize;
	}

	/**
	 * Each call adds loadedSize to both the upload manager's counter and this activity's counter,
	 * then posts 16391 with arg2 1000 for the percentage math. loaded and total are only logged
	 * here.
	 */
	@Override
	public void upLoading(long loadedSize) {
		mUploadMgr.setLoadedSize(loadedSize);
		setLoadedSize(loadedSize);
		long loaded = mUploadMgr.getLoadedSize();
		long total = mUploadMgr.getTotalSize();
		Message msg = new Message();
		msg.what = 16391;
		msg.arg2 = 1000;
		AppContext.writeLog(TAG, "upload progress:  " + loadedSize + "["
				+ loaded + "]/" + total);
		mHandler.sendMessage(msg);
	}

	/**
	 * Sends the entry to 39321, which shows the update prompt on the main thread.
	 */
	@Override
	public void onUpdate(UpdateInfo update) {
		Message msg = new Message();
		msg.what = 39321;
		msg.obj = update;
		mHandler.sendMessage(msg);
	}

	/**
	 * Handles the shared dialog. Enter with an object accepts an update (4104); enter without one
	 * starts a sync like the sync button, but does not reset the byte counter. Cancel clears the
	 * update records, opens the delete screen if a sync was running, and clears the flag.
	 */
	@Override
	public void onDialogClick(int id, Object object) {
		UIHelper.hideDialog();
		UpdateHelper.mCheckRunning = false;
		if (id == R.id.dialog_enter) {
			if (object != null) {
				Message msg = new Message();
				msg.what = 4104;
				msg.obj = object;
				mHandler.sendMessage(msg);
				AppConfig.setUpdateStatus(mContext, true);
			} else {
				DiskInfo disk = AppContext.mDiskHelper.getCurCloudDisk();
				if (disk != null) {
					if (mSyncDoing) {
						Toast.makeText(mContext, R.string.sync_doing,
								Toast.LENGTH_SHORT).show();
					} else {
						mSyncButton.startAnimation(mAlbumRotate);
						mSyncInfoText.setText(R.string.already_sync);
						mSyncSubInfoText.setText("");
						mSyncDoing = true;
						HMI.setUploadObserver(this);
						if (isBackServiceRunning) {
							binderBack.getService().startSync(mContext,
									mUploadMgr, mHandler, MainActivity.this);
						} else {
							Toast.makeText(mContext, "服务启动失败", 0).show();
						}
					}
				} else {
					Toast.makeText(mContext, R.string.not_cloud_disk,
							Toast.LENGTH_SHORT).show();
				}
			}
		} else if (id == R.id.dialog_cancle) {
			AppConfig.setKey(mContext, "check_update", "0");
			if (mSyncDoing) {
				callDeleteLocalFiles();
			}
			AppConfig.setUpdateInfo(mContext, "ANDROID", "");
			AppConfig.setUpdateInfo(mContext, "FW", "");
			mSyncDoing = false;
		}
	}

	/**
	 * pos is boxed as a Float, which the 4105 branch casts back before truncating it to an int.
	 */
	@Override
	public void onUpgradeProgress(int step, float pos) {
		Message msg = new Message();
		msg.what = 4105;
		msg.arg1 = step;
		msg.obj = pos;
		mHandler.sendMessage(msg);
	}

	/**
	 * Status 0 is reported only for manual checks. Status 1 is reported only for automatic checks
	 * whose first pending entry is newer, and status 2 only when entries are pending. Other
	 * statuses are ignored.
	 */
	@Override
	public void onNotUpdate(int status, boolean auto) {
		Message msg = new Message();
		msg.what = 4121;
		msg.arg1 = status;
		if (status == 0) {
			if (!auto) {
				mHandler.sendMessage(msg);
			}
		} else if (status == 1) {
			UpdateInfo update = AppContext.mUpdateManager.mUpdateList.get(0);
			if (auto) {
				if (update != null) {
					// && binds tighter than ||: an app entry needs checkAppVersion to pass, and a
					// firmware entry needs a numerically larger version, e.g. "105" > "104".
					// Long.parseLong throws on a non-numeric version.
					if (update.plat.equals("ANDROID")
							&& StringUtil.checkAppVersion(mContext,
									update.version)
							|| update.plat.equals("FW")
							&& Long.parseLong(update.version) > Long
									.parseLong(update.oldFwVersion)) {
						msg.obj = update;
						mHandler.sendMessage(msg);
					}
				}
			}
		} else if (status == 2) {
			if (AppContext.mUpdateManager.mUpdateList.size() > 0) {
				mHandler.sendMessage(msg);
			}
		}
	}

	@Override
	public void onUpdateLoad(int status, long loadSize) {
		Message msg = new Message();
		msg.what = 4119;
		msg.arg1 = status;
		// loadSize is boxed as a Long. The helper's counter is updated before the post so that
		// 4119 reads the new value.
		msg.obj = loadSize;
		if (AppContext.mUpdateHelper != null) {
			AppContext.mUpdateHelper.setLoadedSize(loadSize);
		}
		mHandler.sendMessage(msg);
	}

	/**
	 * Prepares the parts of an ongoing download notification: the manager, a notification with the
	 * system download icon, its custom content view, and an empty PendingIntent.
	 */
	@SuppressWarnings("deprecation")
	public void initDownNotifyInfo() {
		mNM = (NotificationManager) mContext
				.getSystemService(Context.NOTIFICATION_SERVICE);
		mDownNotification = new Notification(
				android.R.drawable.stat_sys_download,
				mContext.getString(R.string.download), System.currentTimeMillis());
		mDownNotification.flags = Notification.FLAG_ONGOING_EVENT;
		mContentView = new RemoteViews(mContext.getPackageName(),
				R.layout.app_down_notification_layout);
		mContentView.setImageViewResource(R.id.downLoadIcon,
				android.R.drawable.stat_sys_download);
		mDownPendingIntent = PendingIntent.getActivity(mContext, 0, new Intent(), 0);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Double-press to exit: while a sync runs, a press only shows a toast. Otherwise the first
		// press opens an 800 ms window, after which a thread sets mKeyBack back to 0, and a second
		// back press within the window exits.
		if (keyCode == KeyEvent.KEYCODE_BACK && mKeyBack == 0) {
			if (mSyncDoing) {
				UIHelper.ToastMessage(mContext, getString(R.string.sync_doing));
			} else {
				mKeyBack = 1;
				UIHelper.ToastMessage(mContext, getString(R.string.exit_app));
				new Thread() {
					@Override
					public void run() {
						try {
							Thread.sleep(800);
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
						mKeyBack = 0;
					};
				}.start();
			}
		} else if (keyCode == KeyEvent.KEYCODE_BACK) {
			this.onDestroy();
			System.exit(0);
		}
		return false;
	}
}
