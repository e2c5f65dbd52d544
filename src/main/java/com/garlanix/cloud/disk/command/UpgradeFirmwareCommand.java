/*
 * Copies a firmware image bundled in the app's assets into the cache directory and passes it to
 * HMIAdapter.upgradeFirmware, turning the adapter's state callbacks into progress messages. The
 * asset is chosen from the deviceType given to the constructor or to setDeviceType. The version
 * string passed along comes from the connected device's DeviceInfo. The constructor clears the
 * shared adapter cancel flag, and exec returns null.
 */
package com.garlanix.cloud.disk.command;

import android.content.Context;
import android.content.res.AssetManager;

import com.garlanix.cloud.R;
import com.garlanix.cloud.disk.DeviceManger;
import com.garlanix.cloud.disk.HMIAdapter;
import com.garlanix.cloud.disk.command.listener.DefaultProgress;
import com.garlanix.cloud.model.DeviceInfo;
import com.garlanix.disk.lib.upgrade.UpgradeFirmwareListener;
import com.garlanix.disk.lib.upgrade.UpgradeFirmwareState;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;

/**
 * 固件升级操作的封装
 */

public class UpgradeFirmwareCommand extends DeviceCommand<DeviceInfo> {

    private String deviceType;

    public UpgradeFirmwareCommand(Context context, String deviceType) {
        super(context);
        this.deviceType = deviceType;
        HMIAdapter adapter = HMIAdapter.getInstance();
        adapter.setCanceled(false);
    }

    @Override
    public DeviceInfo exec(DeviceManger host) throws Exception {
        InputStream is= null;
        FileOutputStream fos = null;
        HMIAdapter adapter = HMIAdapter.getInstance();
        try {
            // 将assets中的固件拷贝到缓存目录
            File mCacheDir = mContext.getExternalCacheDir();
            if (mCacheDir == null) {
                mCacheDir = mContext.getCacheDir();
            }
            // Only the two listed device type strings map to an asset. Null or any other value
            // leaves the name empty.
            String assetsFirmFileName = "";
            if (deviceType != null && !deviceType.isEmpty()) {
                if (deviceType.equals("HameCould_2.0")) {
                    assetsFirmFileName = "could7688_All_1.0.0_20170503104812.bin";
                } else if (deviceType.equals("HameCould_1.0")) {
                    assetsFirmFileName = "fullOS_Could_20170503135412.bin";
                }
            }
            File cacheFirmware = new File(mCacheDir, assetsFirmFileName);
            AssetManager assetManager = mContext.getAssets();
            fos = new FileOutputStream(cacheFirmware);
            is = assetManager.open(assetsFirmFileName);
            // Copies the asset in 1 KB chunks until read returns -1. The streams are closed in the
            // finally block.
            byte[] buffer = new byte[1024];
            int i;
            while ((i = is.read(buffer)) != -1) {
                fos.write(buffer, 0, i);
            }


            final DefaultProgress progress = new DefaultProgress();
            UpgradeFirmwareListener listener = new UpgradeFirmwareListener() {
                @Override
                public void onUpgradeCallback(UpgradeFirmwareState state, float percent) {
                    // Each of the three listed states sets its own message and percent. Any other
                    // state reposts the progress with its previous values.
                    switch (state) {
                        case Checking:
                            progress.setMessage(mContext.getString(R.string.upgrade_check));
                            progress.setProgressPercent(percent);
                            break;
                        case Uploading:
                            progress.setMessage(mContext.getString(R.string.upgrade_upload_firmware));
                            progress.setProgressPercent(percent);
                            break;
                        case Flashing:
                            progress.setMessage(mContext.getString(R.string.upgrade_write_flash));
                            progress.setProgressPercent(percent);
                            break;
                    }
                    postProgressMessage(progress);
                }
            };

            // Upgrades only when a connected host is given. Otherwise the asset is still copied
            // and exec returns without upgrading.
            if (host!= null && host.isConnected()) {
                DeviceInfo deviceInfo = host.getDeviceInfo();
                // The version string comes from getFirmVer for one firmware type and from
                // getMiniOS for the other. It stays empty when there is no DeviceInfo or the type
                // is unknown.
                String miniOS = "";
                if (deviceInfo != null) {
                    if (deviceInfo.getFirmType() != null && !deviceInfo.getFirmType().equals("")) {
                        if (deviceInfo.getFirmType().equals("HameCould_1.0")) {
                            miniOS = deviceInfo.getFirmVer();
                        } else if (deviceInfo.getFirmType().equals("HameCould_2.0")) {
                            miniOS = deviceInfo.getMiniOS();
                        }
                    }
                }
                adapter.upgradeFirmware(cacheFirmware, miniOS , listener);
            }
        } finally {
            // Closes both streams whether the copy or the upgrade succeeded or threw.
            if (fos != null) {
                fos.close();
            }
            if (is != null) {
                is.close();
            }
        }
        return null;
    }

    public void setDeviceType(String deviceType) {
        this.deviceType = deviceType;
    }
}
