/*
 * Copies a firmware image bundled in the app's assets into a cache directory and, when a device is
 * connected, passes that file to the adapter to upgrade it. The asset is picked from the
 * deviceType given to the command, while the mini OS version sent with it is picked from the firm
 * type the connected device reports. A listener turns the upgrade states into progress messages,
 * and exec always returns null.
 */
package com.garlanix.cloud.device.command;

import android.content.Context;
import android.content.res.AssetManager;

import com.garlanix.cloud.R;
import com.garlanix.cloud.api.HMIAdapter;
import com.garlanix.disk.lib.upgrade.UpgradeFirmwareListener;
import com.garlanix.disk.lib.upgrade.UpgradeFirmwareState;
import com.garlanix.cloud.device.DeviceManger;
import com.garlanix.cloud.model.DeviceInfo;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

public class UpgradeFirmwareCommand extends DeviceCommand<DeviceInfo> {
	private String deviceType;

	public UpgradeFirmwareCommand(Context context, String deviceType) {
		super(context);
		this.deviceType = deviceType;
	}

	public void setDeviceType(String deviceType) {
		this.deviceType = deviceType;
	}

	@Override
	public DeviceInfo exec(DeviceManger deviceManger) throws Exception {
		
		OutputStream out = null;
		InputStream in = null;
		HMIAdapter hmiAdapter = HMIAdapter.getInstance(mContext);

		try {
			// getExternalCacheDir returns null when shared storage is unavailable, so the internal
			// cache is used instead.
			File pathFile = mContext.getExternalCacheDir();
			if (pathFile == null) {
				pathFile = mContext.getCacheDir();
			}
			String fireName = "";
			// Only the two recognized type strings select an asset name.
			if (deviceType != null && !deviceType.isEmpty()) {
				if (deviceType.equals("HameCould_2.0")) {
					fireName = "could7688_All_1.0.0_20160830195454.bin";
				}else if (deviceType.equals("HameCould_1.0")) {
					fireName = "hameOS_Could_20160830195304.bin";
				}
			}
			
			// 将固件从 assets 复制到缓存目录
			File file = new File(pathFile, fireName);
			AssetManager assetManager = mContext.getAssets();
			out = new FileOutputStream(file);
			in = assetManager.open(fireName);
			byte[] buffer = new byte[1024];
			int read;
			// Copies in 1 KB chunks until read returns -1 at the end of the asset.
			while ((read = in.read(buffer)) != -1) {
				out.write(buffer, 0, read);
			}
			final DefaultProgress progress = new DefaultProgress();
			UpgradeFirmwareListener listener = new UpgradeFirmwareListener() {

				@Override
				public void onUpgradeCallback(UpgradeFirmwareState state,
						float progressPercent) {
			
					// Uploading forwards the adapter's percent, while Checking and Flashing pin
					// the bar at 100; any other state posts the previous message unchanged.
					switch (state) {
					case Uploading:
						progress.setMessage(mContext
								.getString(R.string.upgrade_upload_firmware));
						progress.setProgressPercent(progressPercent);
						break;
					case Checking:
						progress.setMessage(mContext
								.getString(R.string.upgrade_check));
						progress.setProgressPercent(100.0);
						break;
					case Flashing:
						progress.setMessage(mContext
								.getString(R.string.upgrade_write_flash));
						progress.setProgressPercent(100.0);
						break;
					default:
						break;
					}
					postProgressMessage(progress);
				}
			};
			// Without a connected device the image is still copied but no upgrade starts.
			if (deviceManger != null && deviceManger.isConnected()) {
				
				DeviceInfo deviceInfo = deviceManger.getDeviceInfo();
				String miniOsVer = "";
				if (deviceInfo != null) {
					if (deviceInfo.getFirmType()!=null&&!deviceInfo.getFirmType().equals("")) {
						if (deviceInfo.getFirmType().equals("HameCould_1.0")) {
							miniOsVer = hmiAdapter.getMiniOs5350();
						}else if (deviceInfo.getFirmType().equals("HameCould_2.0")) {
							miniOsVer = hmiAdapter.getMiniOs7628();
						}
					}
				}
				hmiAdapter.upgradeFirmware(file, miniOsVer, listener);
			}
		} finally {
			// Both streams are closed on every path, including a failed copy or upgrade.
			if (out != null) {
				out.close();
			}
			if (in != null) {
				in.close();
			}
		}
		return null;
	}
}
