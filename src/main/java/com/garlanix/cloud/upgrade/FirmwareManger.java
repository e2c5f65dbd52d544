/*
 * Decides from a device's firmware type and version whether an upgrade is due, asks the user
 * through a BaseActivity dialog, and then runs one of two upgrade paths. With a connected
 * DeviceManger, an UpgradeFirmwareCommand is executed, and its CommandListener drives a
 * FirmwareUpdateDialog and the externally set FirmUpdateListener. Otherwise a device whose number
 * is -9 gets a forced upgrade in UpgradeTask, which copies a firmware file bundled in assets to
 * the cache directory and hands it to HMIAdapter. Both paths share the single mLoadingDialog
 * field, and each new run replaces any dialog still showing. The forced path reports through the
 * internal forceListener, which posts its dialog updates to the main thread through handler, and
 * setIsManual must be called before checkFirmwareVersion for the "already latest" toast to appear.
 */
package com.garlanix.cloud.upgrade;

import android.app.Activity;
import android.content.Context;
import android.content.res.AssetManager;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.widget.Toast;

import com.garlanix.cloud.R;
import com.garlanix.cloud.controller.common.BaseActivity;
import com.garlanix.cloud.disk.DeviceManger;
import com.garlanix.cloud.disk.HMIAdapter;
import com.garlanix.cloud.disk.command.UpgradeFirmwareCommand;
import com.garlanix.cloud.disk.command.listener.CommandListener;
import com.garlanix.cloud.disk.command.listener.CommandProgress;
import com.garlanix.cloud.disk.command.listener.DefaultProgress;
import com.garlanix.cloud.disk.log.HMLog;
import com.garlanix.cloud.model.DeviceInfo;
import com.garlanix.cloud.utils.ToastUtils;
import com.garlanix.cloud.widget.dialog.FirmwareUpdateDialog;
import com.garlanix.cloud.widget.dialog.LoadingDialog;
import com.garlanix.disk.lib.upgrade.UpgradeFirmwareListener;
import com.garlanix.disk.lib.upgrade.UpgradeFirmwareState;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * 功能：固件升级的统一管理类 1、检测固件的升级 2、启动固件的强制升级 3、启动普通升级并监控升级过程 <br>
 */

public class FirmwareManger {

    /**
     * 固件升级的过程回调 1、进度改变 2、成功，失败
     */
    public interface FirmUpdateListener {
        /**
         * 升级进度
         */
        void onProgress(CommandProgress progress);

        /**
         * 升级成功
         */
        void onSuccess();

        /**
         * The normal path calls this both on a command error and on cancellation, so a listener
         * cannot tell the two apart.
         */
        void onFailed();
    }

    private static volatile FirmwareManger sInstance;
    /**
     * Set by setIsManual and cleared only in checkFirmwareVersion when the firmware is found
     * current, so the flag stays set after a check that finds an upgrade due.
     */
    private boolean isManual = false;

    /**
     * The JVM initializes FirmwareMangerHolder, and so creates the instance, only on the first
     * call, and class initialization is serialized across threads.
     */
    public static FirmwareManger getInstance() {
        return FirmwareMangerHolder.sInstance;
    }

    private static class FirmwareMangerHolder {
        private static final FirmwareManger sInstance = new FirmwareManger();
    }

    private HMLog log = new HMLog("FirmwareManger");

    /**
     * Holds the most recent forced-upgrade task so that upgradeFirmwareForce can tell whether one
     * is still pending or running.
     */
    private UpgradeTask upgradeTask;
    /**
     * Only the normal (connected) path notifies this listener; the forced path reports to
     * forceListener instead.
     */
    private FirmUpdateListener firmUpdateListener;
    /**
     * This one progress dialog is shared by both paths; posted forceListener runnables act on
     * whichever dialog is current when they run.
     */
    private FirmwareUpdateDialog mLoadingDialog;

    /**
     * 只允许单例
     */

    private FirmwareManger() {
        // The main-looper handler lets forceListener move dialog work off the UpgradeTask
        // background thread. The field's own "= null" initializer runs before this constructor
        // body, so this assignment is the value that remains.
        handler = new Handler(Looper.getMainLooper());
    }

    /**
     * 启动固件升级：设备已连接时进行普通升级，否则对需要强制升级的设备进行强制升级
     */
    private void startUpgrade(Context activity, DeviceManger deviceManger, DeviceInfo deviceInfo, String firmType) {
        // A connected device always takes the command path, whatever its number; only a
        // disconnected device is considered for the forced path.
        if (deviceManger != null && deviceManger.isConnected()) {
            upgradeFirmwareNormal(activity, deviceManger, deviceInfo, firmType);
        } else {
            // Any other disconnected device is left alone, with no dialog and no callback.
            if (deviceInfo != null && deviceInfo.getNumber() == -9) {//-9 需要强制升级
                log.w("jsmith", " startUpgrade force deviceInfo = " + deviceInfo.toString());
                upgradeFirmwareForce(activity, deviceInfo);
            }
        }
    }

    /**
     * 启动固件的强制升级
     */
    private synchronized void upgradeFirmwareForce(final Context activity, DeviceInfo deviceInfo) {
        // Because the method is synchronized and checks the status, a request is dropped while a
        // task is PENDING or RUNNING. A new task is created only when none exists or the last one
        // has FINISHED, since an AsyncTask instance can execute only once.
        if (upgradeTask == null || upgradeTask.getStatus() == AsyncTask.Status.FINISHED) {
            upgradeTask = new UpgradeTask(activity, deviceInfo);
            // THREAD_POOL_EXECUTOR lets this task run alongside other AsyncTasks instead of
            // queuing on the default serial executor.
            upgradeTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        }
    }

    private Handler handler = null;
    /**
     * Receives forced-upgrade events, some of them from doInBackground's worker thread; each
     * method posts its work to handler so that the dialog is touched only on the main thread.
     */
    private FirmUpdateListener forceListener = new FirmUpdateListener() {
        @Override
        public void onFailed() {
            if (handler != null) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        // On failure, the failure status and a cancel button are set, and then the
                        // dialog is dismissed right away.
                        if (mLoadingDialog != null) {
                            mLoadingDialog.setStatus(R.string.upgrade_failed);
                            mLoadingDialog.setQuitText(R.string.cancel, true);
                            mLoadingDialog.setListener(null);
                            mLoadingDialog.dismiss();
                        }
                    }
                });
            }
        }

        public void onProgress(final CommandProgress progress) {
            if (handler != null) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (progress != null && mLoadingDialog != null) {
                            log.i("jsmith", "progress Message = " + progress.getMessage() + " progress.getProgressPercent() = " + progress.getProgressPercent());
                            mLoadingDialog.setStatus(progress.getMessage());
                            // The maximum is fixed at 100 and the float percent is truncated, so
                            // 57.9 shows as 57.
                            mLoadingDialog.setProgress(100, (int) progress.getProgressPercent());
                        }
                    }
                });
            }
        }

        public void onSuccess() {
            if (handler != null) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        // The success toast is shown even when no dialog exists to dismiss.
                        ToastUtils.showToast(R.string.upgrade_success);
                        if (mLoadingDialog != null) {
                            mLoadingDialog.setListener(null);
                            mLoadingDialog.dismiss();
                        }
                    }
                });
            }
        }
    };

    /**
     * 根据设备当前的固件版本判断是否需要升级，需要时弹出升级的对话框（需要强制升级时不可取消）
     *
     * @param activity       用于弹出对话框的界面
     * @param deviceManger   设备的控制类
     * @param deviceInfo     设备信息
     */
    public void checkFirmwareVersion(final Activity activity, DeviceManger deviceManger, final DeviceInfo deviceInfo) {
        // With no device there is no check, no prompt and no toast.
        if (deviceInfo == null) {
            return;
        }
        String firmType = deviceInfo.getFirmType();
        // The version string is parsed to a long and compared numerically with a threshold for
        // each type.
        long curVer = Long.parseLong(deviceInfo.getFirmVer());
        // Only these two firmware types are checked; for any other type nothing is shown, not even
        // the manual "latest" toast.
        if (firmType.equals("HameCould_1.0")) {
            // Versions strictly below the threshold need an upgrade, and an equal version counts
            // as current.
            if (curVer < 20170503135412L) {
                String msg = null;
                // enableCalcle is passed as the dialog's cancel flag: it is false for a forced
                // upgrade, so the user can only confirm.
                boolean enableCalcle = false;
                if (deviceInfo != null && deviceInfo.getNumber() == -9) {//-9 需要强制升级
                    msg = activity.getString(R.string.dialog_firmware_upgrade_force);
                    enableCalcle = false;
                } else {
                    msg = activity.getString(R.string.dialog_firmware_upgrade);
                    enableCalcle = true;
                }
                final String finalFirmType = firmType;
                // The prompt needs showSingleCallbackDialog, so a plain Activity gets no prompt
                // and therefore no upgrade.
                if (activity instanceof BaseActivity) {
                    ((BaseActivity) activity).showSingleCallbackDialog(msg, activity.getString(R.string.positive), enableCalcle, new LoadingDialog.SingleButtonCallback() {
                        @Override
                        public void onClick(@NonNull LoadingDialog dialog, @NonNull LoadingDialog.DialogAction which) {
                            // Confirming the prompt starts the upgrade, and the connection is
                            // checked again in startUpgrade at click time, not when the prompt was
                            // shown.
                            startUpgrade(activity, deviceManger, deviceInfo, finalFirmType);
                        }
                    });
                }
            } else {
                if (isManual) {//用户手动触发的，无需升级的才显示
                    Toast.makeText(activity, R.string.dialog_firmware_latest, Toast.LENGTH_SHORT).show();
                    // Clearing the flag here makes the toast a one-shot for each manual check.
                    isManual = false;
                }
            }
        } else if (firmType.equals("HameCould_2.0")) {
            // This follows the same flow as the 1.0 branch, but with its own threshold.
            if (curVer < 20170503104812L) {
                String msg = null;
                boolean enableCalcle = false;
                if (deviceInfo != null && deviceInfo.getNumber() == -9) {//-9 需要强制升级
                    msg = activity.getString(R.string.dialog_firmware_upgrade_force);
                    enableCalcle = false;
                } else {
                    msg = activity.getString(R.string.dialog_firmware_upgrade);
                    enableCalcle = true;
                }
                final String finalFirmType = firmType;
                if (activity instanceof BaseActivity) {
                    ((BaseActivity) activity).showSingleCallbackDialog(msg, activity.getString(R.string.positive), enableCalcle, new LoadingDialog.SingleButtonCallback() {
                        @Override
                        public void onClick(@NonNull LoadingDialog dialog, @NonNull LoadingDialog.DialogAction which) {
                            startUpgrade(activity, deviceManger, deviceInfo, finalFirmType);
                        }
                    });
                }
            } else {
                if (isManual) {//用户手动触发的，无需升级的才显示
                    Toast.makeText(activity, R.string.dialog_firmware_latest, Toast.LENGTH_SHORT).show();
                    isManual = false;
                }
            }
        }

    }

    /**
     * 通过已连接的设备执行普通的固件升级，并显示升级进度
     *
     * @param activity
     * @param deviceManger
     * @param deviceInfo
     */
    private void upgradeFirmwareNormal(final Context activity, DeviceManger deviceManger, final DeviceInfo deviceInfo, String firmType) {
        // The command carries the firm type, and nothing happens until DeviceManger executes it;
        // results come back only through the listener set below.
        UpgradeFirmwareCommand firmareCommand = new UpgradeFirmwareCommand(activity, firmType);
        firmareCommand.setCommandListener(new CommandListener<DeviceInfo>() {
            @Override
            public void onStart() {
                // Any dialog left from an earlier run of either path is closed so that only one is
                // on screen.
                if (mLoadingDialog != null && mLoadingDialog.isShowing()) {
                    mLoadingDialog.dismiss();
                }
                mLoadingDialog = new FirmwareUpdateDialog(activity, R.style.FirmwareUpdateDialog);
                // getDimension returns pixels as a float, and the cast truncates them.
                int width = (int) activity.getResources().getDimension(R.dimen.firmUpdate_withinWidth);
                mLoadingDialog.setUpdateProBarMinWidth(width);
                // The starting version is shown only when the device reports a non-empty one.
                if (deviceInfo != null && !TextUtils.isEmpty(deviceInfo.getFirmVer())) {
                    mLoadingDialog.setCurrentVersion("" + deviceInfo.getFirmVer(), false);
                }
                mLoadingDialog.show();
            }

            @Override
            public void onError(Exception e) {
                if (mLoadingDialog != null) {
                    // The status text appends the cause's message, or the exception's own message
                    // when there is no cause, to the failure string.
                    Throwable reason = e.getCause() != null ? e.getCause() : e;
                    mLoadingDialog.setStatus(activity.getString(R.string.upgrade_failed) + reason.getLocalizedMessage());
                    mLoadingDialog.setQuitText(R.string.cancel, true);
                }
                // The external listener hears about the failure, and the host activity's own
                // dialog is dismissed.
                if (firmUpdateListener != null) {
                    firmUpdateListener.onFailed();
                }
                if (activity instanceof BaseActivity) {
                    ((BaseActivity) activity).dismissDialog();
                }
            }

            @Override
            public void onComplete() {

            }

            @Override
            public void onCancel() {
                // Cancellation reaches the external listener as onFailed, the same as an error.
                if (firmUpdateListener != null) {
                    firmUpdateListener.onFailed();
                }
                if (activity instanceof BaseActivity) {
                    ((BaseActivity) activity).dismissDialog();
                }
            }

            @Override
            public void onProgress(CommandProgress progress) {
                if (mLoadingDialog != null) {
                    mLoadingDialog.setStatus(progress.getMessage());
                    mLoadingDialog.setProgress(100, (int) progress.getProgressPercent());
                }
            }

            @Override
            public void onResult(DeviceInfo result) {
                // The version reported after the upgrade is shown with true, unlike the false used
                // for the starting version in onStart.
                if (mLoadingDialog != null && result != null) {
                    mLoadingDialog.setCurrentVersion("" + result.getFirmVer(), true);
                }
                ToastUtils.showToast(R.string.upgrade_success);
                mLoadingDialog.setQuitText(R.string.done, true);
                if (mLoadingDialog != null) {
                    mLoadingDialog.dismiss();
                }
                // The external listener is notified only after the dialog has been dismissed.
                if (firmUpdateListener != null) {
                    firmUpdateListener.onSuccess();
                }
                if (activity instanceof BaseActivity) {
                    ((BaseActivity) activity).dismissDialog();
                }
            }

        });
        // From here on, all dialog updates come from the callbacks above.
        deviceManger.executeCommand(firmareCommand);
    }

    /**
     * 在后台线程中使用内置的固件文件进行强制升级
     *
     */
    private class UpgradeTask extends AsyncTask<Void, Void, DeviceInfo> {
        /**
         * This context supplies the cache directory, the assets, the strings and the dialog for
         * the whole task.
         */
        private Context activity;
        private DeviceInfo deviceInfo;

        public UpgradeTask(Context activity, DeviceInfo deviceInfo) {
            this.deviceInfo = deviceInfo;
            this.activity = activity;
        }

        @Override
        protected DeviceInfo doInBackground(Void... params) {

            HMIAdapter hmiAdapter = HMIAdapter.getInstance();
            File firmareFile = null;
            try {
                String filename = "";
                String firmType = "";
                if (deviceInfo != null) {
                    if (!TextUtils.isEmpty(deviceInfo.getFirmType())) {
                        firmType = deviceInfo.getFirmType();
                    }
                }
                // getExternalCacheDir returns null when shared storage is unavailable, so the
                // internal cache directory is used instead.
                File cacheDir = activity.getExternalCacheDir();
                if (cacheDir == null) {
                    cacheDir = activity.getCacheDir();
                }
                if (!firmType.isEmpty()) {
                    // Each known type maps to one firmware file bundled in assets.
                    if (firmType.equals("HameCould_2.0")) {
                        filename = "could7688_All_1.0.0_20170503104812.bin";
                    } else if (firmType.equals("HameCould_1.0")) {
                        filename = "fullOS_Could_20170503135412.bin";
                    }
                }
                // The asset is copied to a real file because HMIAdapter.upgradeFirmware takes a
                // File.
                firmareFile = new File(cacheDir,
                        filename);
                // 将assets中的固件复制到缓存目录
                AssetManager assetManager = activity.getAssets();
                OutputStream outputStream = new FileOutputStream(firmareFile);
                InputStream rawInputStream = assetManager.open(filename);
                byte[] buff = new byte[1024];
                int len = 0;
                // read returns -1 at the end of the stream, and only the len bytes actually read
                // are written.
                while ((len = rawInputStream.read(buff)) != -1) {
                    outputStream.write(buff, 0, len);
                }
                // The same progress object is reused and changed for every callback.
                final DefaultProgress progress = new DefaultProgress();
                UpgradeFirmwareListener upgradeFirmwareListener = new UpgradeFirmwareListener() {
                    @Override
                    public void onUpgradeCallback(UpgradeFirmwareState state, float percent) {
                        // Checking and Flashing report a full bar; only Uploading passes the
                        // library's percent through.
                        switch (state) {
                            case Checking:
                                progress.setMessage(activity.getString(R.string.upgrade_check));
                                progress.setProgressPercent(100);
                                break;
                            case Uploading:
                                progress.setMessage(activity.getString(R.string.upgrade_upload_firmware));
                                progress.setProgressPercent(percent);
                                break;
                            case Flashing:
                                progress.setMessage(activity.getString(R.string.upgrade_write_flash));
                                progress.setProgressPercent(100);
                                break;
                        }
                        // The field is copied to a local before the null check, the same pattern
                        // used in the catch block and in onPostExecute.
                        FirmUpdateListener tmp = forceListener;
                        if (tmp != null) {
                            log.i("jsmith", " onUpgradeCallback logding progress = " + progress.toString());
                            tmp.onProgress(progress);
                        }
                    }
                };
                String mCurVersion = "";
                // The version passed to the upgrade depends on the type: FirmVer for 1.0, MiniOS
                // for 2.0, and an empty string otherwise.
                if (deviceInfo != null && deviceInfo.getFirmType() != null && !deviceInfo.getFirmType().equals("")) {
                    if (deviceInfo.getFirmType().equals("HameCould_1.0")) {
                        mCurVersion = deviceInfo.getFirmVer();
                    } else if (deviceInfo.getFirmType().equals("HameCould_2.0")) {
                        mCurVersion = deviceInfo.getMiniOS();
                    }
                }
                hmiAdapter.upgradeFirmware(firmareFile, mCurVersion,
                        upgradeFirmwareListener);
                if (outputStream != null) {
                    outputStream.close();
                }
                if (rawInputStream != null) {
                    rawInputStream.close();
                }
                // On success the same deviceInfo that was passed in is returned, and onPostExecute
                // treats a non-null result as the success signal.
                return deviceInfo;
            } catch (Exception e) {
                // Any exception ends up here and null is returned; failure is reported through
                // forceListener only if a dialog exists.
                log.w("jsmith", " UpgradeTask failed e = " + e.getMessage());
                if (mLoadingDialog != null) {
                    final FirmUpdateListener tmp = forceListener;
                    if (tmp != null) {
                        tmp.onFailed();
                    }
                }
            }
            return null;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // This runs on the main thread before doInBackground, so the dialog exists before any
            // progress callback arrives.
            if (mLoadingDialog != null && mLoadingDialog.isShowing()) {
                mLoadingDialog.dismiss();
            }
            mLoadingDialog = new FirmwareUpdateDialog(activity, R.style.FirmwareUpdateDialog);
            int width = (int) activity.getResources().getDimension(R.dimen.firmUpdate_withinWidth);
            mLoadingDialog.setUpdateProBarMinWidth(width);
            // forceListener is given to the dialog as well, and its onSuccess and onFailed later
            // clear it with setListener(null).
            mLoadingDialog.setListener(forceListener);
            if (deviceInfo != null && !TextUtils.isEmpty(deviceInfo.getFirmVer())) {
                mLoadingDialog.setCurrentVersion("" + deviceInfo.getFirmVer(), false);
            }
            mLoadingDialog.show();
        }

        @Override
        protected void onPostExecute(DeviceInfo result) {
            super.onPostExecute(result);
            // A null result, meaning failure, skips the success branch, but the activity's own
            // dialog is still dismissed below.
            if (mLoadingDialog != null && result != null) {
                log.i("jsmith", "upgrade firmware success deviceInfo = " + result.toString());
                mLoadingDialog.setCurrentVersion("" + result.getFirmVer(), true);
                mLoadingDialog.setQuitText(R.string.done, true);
                FirmUpdateListener tmp = forceListener;
                if (tmp != null) {
                    // onSuccess posts the toast and the dismissal, so the version and the done
                    // button set above are on screen only briefly.
                    tmp.onSuccess();
                }
            }
            if (activity instanceof BaseActivity) {
                ((BaseActivity) activity).dismissDialog();
            }
        }

    }

    public FirmUpdateListener getFirmUpdateListener() {
        return firmUpdateListener;
    }

    /**
     * This listener is used only by the normal upgrade path; null stops its notifications.
     */
    public void setFirmUpdateListener(FirmUpdateListener firmUpdateListener) {
        this.firmUpdateListener = firmUpdateListener;
    }

    /**
     * 设置是否手动检查更新（如果不是手动的，则版本已经是最新时候就不用显示版本已经是最新了）
     *
     */

    public void setIsManual(boolean isManual) {
        // Pass true before a user-triggered check so that an up-to-date result shows the "latest"
        // toast once.
        this.isManual = isManual;
    }

}
