/*
 * Common base for the app's screens: each instance joins a local broadcast channel, forwards
 * device state changes to attached device fragments, tracks whether the app went to the
 * background, and offers loading dialogs, a wake lock and fragment refresh helpers. onCreate
 * registers the receiver and stores the newest instance in a static field, which the static
 * foreground check, getDeviceManger and other helpers read, so onCreate must run before them.
 * Leaving the foreground resets the device control password in onStop, and the next onResume
 * starts a device search when the manager knows no device.
 */
package com.garlanix.cloud.ui.activity;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.os.Bundle;
import android.os.PowerManager;
import android.support.annotation.StringRes;
import android.support.design.widget.Snackbar;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;

import com.garlanix.cloud.R;
import com.garlanix.cloud.api.BindServiceApdater;
import com.garlanix.cloud.api.FragmentStackManager;
import com.garlanix.cloud.api.HameDialogClick;
import com.garlanix.cloud.api.InuputCallBack;
import com.garlanix.cloud.device.DeviceManger;
import com.garlanix.cloud.device.DeviceState;
import com.garlanix.cloud.model.DeviceInfo;
import com.garlanix.cloud.model.FileInfo;
import com.garlanix.cloud.model.enums.FileType;
import com.garlanix.cloud.ui.fragment.BaseDeviceFragment;
import com.garlanix.cloud.ui.fragment.BaseUDiskDataListFragment;
import com.garlanix.cloud.ui.fragment.CloudPhotoFragment;
import com.garlanix.cloud.ui.fragment.LocalDownloadFragment;
import com.garlanix.cloud.ui.fragment.LocalPhotoFragment;
import com.garlanix.cloud.ui.fragment.UDiskAllFileFragment;
import com.garlanix.cloud.ui.fragment.UDiskPhotoFragment;
import com.garlanix.cloud.ui.widget.LoadingDialogDelegate;
import com.garlanix.cloud.upgrade.ActivityUpgradeDelegate;
import com.garlanix.cloud.disk.log.HMLog;

import java.lang.reflect.Method;
import java.util.List;

public class BaseActivity extends SmsPermissionActivity implements BindServiceApdater.BinderCallBack {
    private static final String ACTION_ACTIVITY_EXIT = "com.garlanix.cloud.activityExit";
    /**
     * Holds the most recently created BaseActivity, shared by all subclass instances and read by
     * the static isAppOnForeground; it is null until the first onCreate.
     */
    private static Activity context;
    protected DeviceManger mDeviceManger;
    private Snackbar mSnackbar;
    private LoadingDialogDelegate mLoadingDialogDelegate;
    private ActivityUpgradeDelegate mActivityUpgradeDelegate;
    private PowerManager.WakeLock mWakeLock = null;
    private HMLog log = HMLog.getDefaultLog();
    /**
     * Set by onPause or onStop when no process of this package is in the foreground, and cleared
     * at the end of every onResume.
     */
    public boolean wasBackground = false;

    private LocalBroadcastManager mLocalBroadcastManager;

    /**
     * Handles the two actions registered in onCreate: the exit action finishes this activity, and
     * finishAll sends it to every live instance; a device state change is unpacked from its
     * "state" and "udisk_type" extras and passed to onDeviceStateChanged.
     */
    private BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (ACTION_ACTIVITY_EXIT.equals(action)) {
                BaseActivity.this.finish();
            } else if ("com.garlanix.cloud.device.deviceStateChanged".equals(action)) {
                DeviceState state = (DeviceState) intent.getSerializableExtra("state");
                String udiskType = (String) intent.getSerializableExtra("udisk_type");
                onDeviceStateChanged(state, udiskType);
            }
        }
    };

    @Override
    protected void onRequestPermission(boolean permit) {
        if (permit) {
            requestPermission();
        }
    }

    @Override
    public void onDeviceStateChanged(DeviceState state, String udiskType) {
        // Refreshes the cached manager from the shared adapter first, then passes only the new
        // state, not udiskType, to each attached BaseDeviceFragment; other fragments are skipped.
        mDeviceManger = BindServiceApdater.getInstance(context).getDeviceManger();
        FragmentManager fm = getSupportFragmentManager();
        List<Fragment> fragmentList = fm.getFragments();
        if (fragmentList != null) {
            for (Fragment fragment : fragmentList) {
                if (fragment instanceof BaseDeviceFragment) {
                    ((BaseDeviceFragment) fragment).onDeviceStateChanged(state);
                }
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Built first because every loading and password dialog method below forwards to this
        // delegate.
        mLoadingDialogDelegate = new LoadingDialogDelegate(this);
        mLocalBroadcastManager = LocalBroadcastManager.getInstance(this);
        IntentFilter filter = new IntentFilter();
        filter.addAction(ACTION_ACTIVITY_EXIT);
        filter.addAction("com.garlanix.cloud.device.deviceStateChanged");
        // Pairs with the unregister in onDestroy.
        mLocalBroadcastManager.registerReceiver(mBroadcastReceiver, filter);

        // Must be assigned before the adapter lookup below, which reads it; this instance is then
        // registered as the adapter's binder callback.
        context = this;
        BindServiceApdater.getInstance(context).setBinderCallBack(this);
        mActivityUpgradeDelegate = new ActivityUpgradeDelegate(this);

    }

    // forceStopPackage is a hidden API, so it is called through reflection
    public void forceStopPackage(String pkgName, Context context) throws Exception {
        ActivityManager am = (ActivityManager) context.getSystemService(ACTIVITY_SERVICE);
        Method method = Class.forName("android.app.ActivityManager").getMethod("forceStopPackage", String.class);
        method.invoke(am, pkgName);
    }

    /**
     * Returns true for updated system apps and for apps without the system flag; only system apps
     * that were never updated give false. Example: flags with FLAG_SYSTEM set and
     * FLAG_UPDATED_SYSTEM_APP clear skip both branches and return false.
     */
    public boolean filterApp(ApplicationInfo info) {
        if ((info.flags & ApplicationInfo.FLAG_UPDATED_SYSTEM_APP) != 0) {
            return true;
        } else if ((info.flags & ApplicationInfo.FLAG_SYSTEM) == 0) {
            return true;
        }
        return false;
    }

    /**
     * Looks through the processes of other packages for the names "com.android.camera" or
     * "com.android.camera2" at foreground importance, and stops at the first match; returns false
     * when none is found.
     */
    public boolean isThirdCameraRunning() {
        ActivityManager am = (ActivityManager) context.getApplicationContext().getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> processList = am.getRunningAppProcesses();
        boolean isRunning = false;
        for (ActivityManager.RunningAppProcessInfo process : processList) {
            if (!process.processName.equals(context.getPackageName())) {
                if (process.processName.equals("com.android.camera") || process.processName.equals("com.android.camera2")) {
                    if (process.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
                        isRunning = true;
                        break;
                    }
                }
            }
        }
        return isRunning;
    }

    /**
     * Moves this activity's task to the front once a running process with this package's name is
     * found; if none is found, nothing happens.
     */
    protected void active() {
        ActivityManager am = (ActivityManager) getApplicationContext().getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> processList = am.getRunningAppProcesses();
        for (ActivityManager.RunningAppProcessInfo process : processList) {
            if (process.processName.equals(getPackageName())) {
                am.moveTaskToFront(getTaskId(), 0);
                return;
            }
        }
    }

    /**
     * True only when a process named after this package has foreground importance; a null process
     * list gives false.
     */
    public static boolean isAppOnForeground() {
        ActivityManager activityManager = (ActivityManager) context.getApplicationContext().getSystemService(Context.ACTIVITY_SERVICE);

        String packageName = context.getApplicationContext().getPackageName();
        List<ActivityManager.RunningAppProcessInfo> appProcesses = activityManager.getRunningAppProcesses();
        if (appProcesses == null) {
            return false;
        }
        for (ActivityManager.RunningAppProcessInfo appProcess : appProcesses) {
            if (appProcess.processName.equals(packageName) && appProcess.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
                return true;
            }
        }
        return false;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Only after a return from the background, and only when a manager is already cached, does
        // a missing device info start a new search.
        if (wasBackground && mDeviceManger != null) {
            DeviceInfo deviceInfo = mDeviceManger.getDeviceInfo();
            if (deviceInfo == null) {
                mDeviceManger.searchDevice();
            }
        }
        wasBackground = false;
    }

    @Override
    protected void onStart() {
        super.onStart();
        mActivityUpgradeDelegate.onActivityStart();
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Leaving the foreground marks the background state and resets the stored control password
        // before the upgrade delegate is told about the stop.
        if (!isAppOnForeground()) {
            wasBackground = true;
            if (mDeviceManger != null) {
                mDeviceManger.setControlPass("");
            }
        }
        mActivityUpgradeDelegate.onActivityStop();
    }

    public void setDeviceManager(DeviceManger dev) {
        mDeviceManger = dev;
    }

    /**
     * Unlike setDeviceManager, this replaces the field with the adapter's current manager, so a
     * value set earlier is overwritten on each call.
     */
    public DeviceManger getDeviceManger() {
        mDeviceManger = BindServiceApdater.getInstance(context).getDeviceManger();
        return mDeviceManger;
    }

    /**
     * Acquires a partial wake lock tagged with the concrete class name, only when none is held, so
     * repeated calls do not stack; ON_AFTER_RELEASE resets the user activity timer when the lock
     * is released. releasePower lets it go.
     */
    public void lockPower() {
        if (mWakeLock == null) {
            PowerManager powerManager = (PowerManager) getSystemService(POWER_SERVICE);
            mWakeLock = powerManager.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK | PowerManager.ON_AFTER_RELEASE, getClass().getSimpleName());
            if (mWakeLock != null) {
                mWakeLock.acquire();
            }
        }
    }

    /**
     * Releases once and clears the field, so a second call, or a call without lockPower, does
     * nothing.
     */
    public void releasePower() {
        if (mWakeLock != null) {
            mWakeLock.release();
            mWakeLock = null;
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Only marks the background state; the control password reset happens in onStop.
        if (!isAppOnForeground()) {
            wasBackground = true;
        }
    }

    @Override
    protected void onRestart() {
        super.onRestart();
    }

    @Override
    protected void onDestroy() {
        // Unregisters before the superclass teardown, matching the registration in onCreate.
        mLocalBroadcastManager.unregisterReceiver(mBroadcastReceiver);
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    /**
     * Sends the history backup info action through the local broadcast manager to any receiver
     * registered for it.
     */
    public void notifyBackupInfoData() {
        LocalBroadcastManager localBroadcastManager = LocalBroadcastManager.getInstance(context);
        Intent intent = new Intent();
        intent.setAction("com.garlanix.cloud.historyBackupInfo");
        localBroadcastManager.sendBroadcast(intent);
    }

    /**
     * Sends the backup info broadcast first, then updates fragments through notifyData.
     */
    public void notifyHistoryData(FileInfo info, String from, FileType type) {
        notifyBackupInfoData();
        notifyData(info, from, type);
    }

    /**
     * Walks the fragment stack and removes info from the first fragment that matches the source:
     * "from_local" targets a photo LocalPhotoFragment or a FileType.Other LocalDownloadFragment,
     * "from_media" and "from_history" target a photo CloudPhotoFragment, and "from_udisk" picks
     * UDiskAllFileFragment or UDiskPhotoFragment by type. It stops after the first update, and
     * returns at the first device fragment when from is null, or when type is null for the udisk
     * source.
     */
    public void notifyData(FileInfo info, String from, FileType type) {
        List<Fragment> fragmentList = FragmentStackManager.getInstance().getFragmentList();
        if (fragmentList != null) {
            for (Fragment fragment : fragmentList) {
                if (fragment instanceof BaseDeviceFragment) {
                    if (from == null) {
                        return;
                    }
                    if (from.equals("from_local")) {
                        if (fragment instanceof LocalPhotoFragment && ((BaseDeviceFragment) fragment).getFileType().equals(FileType.Photo)) {
                            ((LocalPhotoFragment) fragment).removeDetailData(info);
                            break;
                        } else if (((BaseDeviceFragment) fragment).getFileType().equals(FileType.Other)) {
                            ((LocalDownloadFragment) fragment).removeDetailData(info);
                            break;
                        }
                    } else if (from.equals("from_media") || from.equals("from_history")) {
                        if (((BaseDeviceFragment) fragment).getFileType().equals(FileType.Photo)) {
                            ((CloudPhotoFragment) fragment).removeDetailData(info);
                            break;
                        }
                    } else if (from.equals("from_udisk")) {
                        if (type == null) {
                            return;
                        }
                        if (type == FileType.AllFile) {
                            if (fragment instanceof UDiskAllFileFragment) {
                                ((UDiskAllFileFragment) fragment).removeDetailData(info);
                                break;
                            }
                        } else if (type == FileType.Photo) {
                            if (fragment instanceof UDiskPhotoFragment) {
                                ((UDiskPhotoFragment) fragment).removeDetailData(info);
                                break;
                            }
                        }
                    }
                }

            }
        }

    }

    /**
     * Uses the same source matching as notifyData, but asks the first matching fragment to load
     * its next page; for "from_udisk" any BaseUDiskDataListFragment matches, whatever non-null
     * type is given.
     */
    public void notifyLoadMoreData(String from, FileType type) {
        List<Fragment> fragmentList = FragmentStackManager.getInstance().getFragmentList();
        if (fragmentList != null) {
            for (Fragment fragment : fragmentList) {
                if (fragment instanceof BaseDeviceFragment) {
                    if (from == null) {
                        return;
                    }
                    if (from.equals("from_local")) {
                        if (((BaseDeviceFragment) fragment).getFileType().equals(FileType.Photo)) {
                            ((LocalPhotoFragment) fragment).loadDataMore();
                            break;
                        }
                    } else if (from.equals("from_media") || from.equals("from_history")) {
                        if (((BaseDeviceFragment) fragment).getFileType().equals(FileType.Photo)) {
                            ((CloudPhotoFragment) fragment).loadDataMore();
                            break;
                        }
                    } else if (from.equals("from_udisk")) {
                        if (type == null) {
                            return;
                        }
                        if (fragment instanceof BaseUDiskDataListFragment) {
                            ((BaseUDiskDataListFragment) fragment).loadDataMore();
                            break;
                        }
                    }

                }
            }

        }
    }

    /**
     * The snackbar stays up until dismissUnConnectSnackBar; its action opens MainActivity with
     * FLAG_ACTIVITY_CLEAR_TOP, which removes the activities above an existing MainActivity in the
     * task.
     */
    public void showUnConnectSnackBar(View rootView) {
        mSnackbar = Snackbar.make(rootView, R.string.not_cloud_disk, Snackbar.LENGTH_INDEFINITE)
                .setAction(R.string.return_to_first_page, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(BaseActivity.this, com.garlanix.cloud.controller.main.MainActivity.class);
                        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        startActivity(intent);
                    }
                });
        mSnackbar.show();
    }

    public void dismissUnConnectSnackBar() {
        if (mSnackbar != null) {
            mSnackbar.dismiss();
            mSnackbar = null;
        }

    }

    /**
     * This and the dialog methods below forward to the delegate created in onCreate, so they can
     * only be used after it.
     */
    public void showLoadingDialog(String message, boolean cancle) {
        mLoadingDialogDelegate.show(message, cancle);
    }

    public void showLoadingDialog(@StringRes int messageId, boolean cancle) {
        mLoadingDialogDelegate.show(messageId, cancle);
    }

    public void dismissLoadingDialog() {
        mLoadingDialogDelegate.dismiss();
    }

    public void updateLoadingDialog(@StringRes int id, int progress) {
        mLoadingDialogDelegate.update(id, progress);
    }

    public void updateLoadingDialog(String message, int progress) {
        mLoadingDialogDelegate.update(message, progress);
    }

    public void downLoadingDialog(String content, int position, HameDialogClick click) {
        mLoadingDialogDelegate.download(content, position, click);
    }

    public void showInputPassDialog(String topWarn, String middleWarn, InuputCallBack callBack) {
        mLoadingDialogDelegate.inputPass(topWarn, middleWarn, callBack);
    }

    public void showModifyPassDialog(String topWarn, InuputCallBack callBack) {
        mLoadingDialogDelegate.modifyEncryptPass(topWarn, callBack, 4);
    }

    public void showComfirmPassDialog(String topWarn, String middleWarn, InuputCallBack callBack) {
        mLoadingDialogDelegate.comfirmControlPass(topWarn, middleWarn, callBack);
    }

    /**
     * Needs only a context, so it can close every BaseActivity whose receiver is registered,
     * without holding one; each receiver finishes its own activity on this action.
     */
    public static void finishAll(Context context) {
        LocalBroadcastManager localBroadcastManager = LocalBroadcastManager.getInstance(context);
        Intent intent = new Intent(ACTION_ACTIVITY_EXIT);
        localBroadcastManager.sendBroadcast(intent);
    }
}
