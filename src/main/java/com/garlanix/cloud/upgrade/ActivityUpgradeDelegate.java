/*
 * Listens, while its activity is started, for two local broadcasts. An app-upgrade broadcast
 * becomes an upgrade dialog whose confirm button starts a download through UpgradeService. A
 * firmware broadcast is forwarded to FirmwareManger on the main thread. The host must call
 * onActivityStart and onActivityStop as a pair, because they register and unregister the single
 * receiver. isChecked allows one firmware check per start/stop cycle.
 */
package com.garlanix.cloud.upgrade;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;

import com.garlanix.cloud.R;
import com.garlanix.cloud.controller.common.BaseActivity;
import com.garlanix.cloud.disk.DeviceManger;
import com.garlanix.cloud.disk.log.HMLog;
import com.garlanix.cloud.model.DeviceInfo;
import com.garlanix.cloud.utils.StringUtils;
import com.garlanix.cloud.widget.dialog.LoadingDialog;

import java.util.Collection;

public class ActivityUpgradeDelegate {

    private HMLog log = new HMLog("ActivityUpgradeDelegate");
    private Activity mActivity;
    /**
     * Set once a firmware check is posted and cleared only in onActivityStop, so later firmware
     * broadcasts in the same started session are ignored.
     */
    private boolean isChecked = false;
    /**
     * Bound to the main looper so the firmware check always runs on the UI thread, whatever thread
     * delivered the broadcast.
     */
    private Handler handler;

    public ActivityUpgradeDelegate(Activity activity) {
        this.mActivity = activity;
        handler = new Handler(Looper.getMainLooper());
    }

    public void onActivityStart() {
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.garlanix.cloud.haveUpgradeInfo");
        filter.addAction("com.garlanix.cloud.haveFmUpgradeInfo");
        filter.setPriority(1000);
        LocalBroadcastManager.getInstance(mActivity).registerReceiver(mUpgradeBroadcastReceiver, filter);
    }

    public void onActivityStop() {
        // Cleared before unregistering so the next onActivityStart cycle can trigger one firmware
        // check again.
        isChecked = false;
        LocalBroadcastManager.getInstance(mActivity).unregisterReceiver(mUpgradeBroadcastReceiver);
    }

    private BroadcastReceiver mUpgradeBroadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if ("com.garlanix.cloud.haveUpgradeInfo".equals(action)) {
                final UpgradeInfo upgradeInfo = intent.getParcelableExtra("upgradeInfo");
                // Each newline-separated line of the release note becomes one entry in the string
                // array passed as the dialog's last argument.
                Collection<String> result = StringUtils.splitString(upgradeInfo.getNote(), "\n");
                // The dialog is provided by BaseActivity, so any other host ignores the broadcast
                // without showing anything.
                if (mActivity == null || !(mActivity instanceof BaseActivity)) return;
                ((BaseActivity) mActivity).showUpgradeDialog(mActivity.getString(R.string.discover_upgrade), mActivity.getString(R.string.upgrade_app), new LoadingDialog.HameDialogClick() {
                    @Override
                    public void onAny(LoadingDialog dialog) {
                        dialog.dismiss();
                    }

                    @Override
                    public void onNegative(LoadingDialog dialog) {
                        dialog.dismiss();
                    }

                    @Override
                    public void onPositive(LoadingDialog dialog) {
                        // Only the positive button starts the download; the other two callbacks
                        // just close the dialog.
                        UpgradeService.startDownload(mActivity, upgradeInfo);
                        dialog.dismiss();
                    }
                }, result.toArray(new String[result.size()]));
            } else if ("com.garlanix.cloud.haveFmUpgradeInfo".equals(action)) {
                final DeviceInfo deviceInfo = (DeviceInfo) intent.getSerializableExtra("deviceInfo");
                if (deviceInfo != null) {
                    log.w("tester", "check firmware force deviceInfo = " + deviceInfo.toString());
                    // Example: two firmware broadcasts arrive in one started session; the first
                    // posts a check and sets isChecked, and the second is dropped.
                    if (!isChecked) {
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                FirmwareManger.getInstance().checkFirmwareVersion(mActivity, null, deviceInfo);
                            }
                        });
                        // Set right after posting, not inside the Runnable, so a second broadcast
                        // that arrives before the posted check runs is still blocked.
                        isChecked = true;
                    }
                } else {
                    // No device info in the broadcast: fall back to the currently connected device
                    if (mActivity == null || !(mActivity instanceof BaseActivity)) return;
                    final DeviceManger deviceManger = ((BaseActivity) mActivity).getDeviceManger();
                    // With no connected device the method returns before isChecked is set, so a
                    // later broadcast can still trigger the check.
                    if (deviceManger == null || !deviceManger.isConnected()) return;
                    final DeviceInfo currentDeviceInfo = deviceManger.getDeviceInfo();
                    if (currentDeviceInfo == null) return;
                    if (!isChecked) {
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                FirmwareManger.getInstance().checkFirmwareVersion(mActivity, deviceManger, currentDeviceInfo);
                            }
                        });
                        isChecked = true;
                    }
                }
            }
        }
    };
}
