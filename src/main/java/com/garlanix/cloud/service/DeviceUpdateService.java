/*
 * Runs app version checks and update downloads through AppContext.mUpdateHelper, reporting to
 * AppContext.mUpdateObserver. onStart runs a check. A receiver registered in onCreate handles
 * exit, wifi state changes, manual checks and a download request until onDestroy unregisters it
 * and clears UpdateHelper.mCheckRunning.
 */
package com.garlanix.cloud.service;

import android.app.NotificationManager;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.IBinder;

import com.garlanix.cloud.AppContext;
import com.garlanix.cloud.bean.UpdateInfo;
import com.garlanix.cloud.helper.UpdateHelper;

/**
 * 
 * 
 * 设备更新服务
 * 
 */
public class DeviceUpdateService extends Service {

	private NotificationManager mNM = null;
	// 本地通知ID
	private final static int NOTIFICATION_ID = 1;
	private Context mContext;
	private UpdateInfo mUpdateInfo = null;

	@Override
	public IBinder onBind(Intent arg0) {
		return null;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		mContext = this;
		mNM = (NotificationManager) this.getSystemService(NOTIFICATION_SERVICE);
		registerMessage();
	}

	@Override
	public void onStart(Intent intent, int startId) {
		super.onStart(intent, startId);
		// Skips the check when either shared object is unset; the arguments true, 0 differ from
		// the false, 3 used by the manual-check broadcast.
		if (AppContext.mUpdateObserver != null && AppContext.mUpdateHelper != null) {
			AppContext.mUpdateHelper.checkVersions(mContext, AppContext.mUpdateObserver, true, 0);
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		unregisterReceiver(mListenerReceiver);
		// Resets the shared check flag when the service ends, whatever state a running check was
		// in.
		UpdateHelper.mCheckRunning = false;
		stopSelf();
	}

	/**
	 * 网络状态发生变化广播监听
	 */
	public BroadcastReceiver mListenerReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent.getAction().equals("com.garlanix.cloud.app.exit")) { // 关闭程序广播
				stopSelf();
			} else if (intent.getAction().equals("android.net.wifi.STATE_CHANGE")) { // wifi网络状态改变
				// Only a download that has made progress (progress above 0) gets status 9 on a
				// wifi state change; before any progress nothing is changed.
				if (mUpdateInfo != null && mUpdateInfo.progress > 0) {
					mUpdateInfo.status = 9;
				}
			} else if (intent.getAction().equals("com.garlanix.cloud.start.check.app.update")) {
				AppContext.mUpdateHelper.checkVersions(mContext, AppContext.mUpdateObserver, false, 3);
			} else if (intent.getAction().equals("com.garlanix.cloud.upgrade.confirm")) {
			} else if (intent.getAction().equals("com.garlanix.cloud.upgrade.3G.download_and_update")) {
				if (AppContext.mUpdateObserver != null) {
					// Starts the download only when an observer is registered.
					AppContext.mUpdateHelper.download(context, AppContext.mUpdateObserver, true, 0);
				}
			}
		}
	};

	/**
	 * 注册广播监听消息
	 */
	public void registerMessage() {
		IntentFilter fileter = new IntentFilter();
		fileter.addAction("com.garlanix.cloud.app.exit");
		fileter.addAction("com.garlanix.cloud.upgrade.confirm");
		fileter.addAction("android.net.wifi.STATE_CHANGE");
		fileter.addAction("com.garlanix.cloud.upgrade.3G.download_and_update");
		fileter.addAction("com.garlanix.cloud.start.check.app.update");
		// On API 33 and above the receiver is registered as not exported, so other apps cannot
		// send it these actions, while platform broadcasts such as the wifi state change still
		// arrive.
		if (Build.VERSION.SDK_INT >= 33) {
			mContext.registerReceiver(mListenerReceiver, fileter, Context.RECEIVER_NOT_EXPORTED);
		} else {
			mContext.registerReceiver(mListenerReceiver, fileter);
		}
	}
}
