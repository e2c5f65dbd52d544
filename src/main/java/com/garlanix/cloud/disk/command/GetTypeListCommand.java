/*
 * Fetches the cloud disk info from the HMIAdapter singleton. When the info, the manager and the
 * manager's device info are all non-null, it logs the info and stores it on the device info, then
 * returns it.
 */
package com.garlanix.cloud.disk.command;

import android.content.Context;

import com.garlanix.cloud.disk.DeviceManger;
import com.garlanix.cloud.disk.HMIAdapter;
import com.garlanix.cloud.model.CloudDiskInfo;

public class GetTypeListCommand extends DeviceCommand<CloudDiskInfo> {

	public GetTypeListCommand(Context context) {
		super(context);
	}

	@Override
	public CloudDiskInfo exec(DeviceManger manger) throws Exception {
		CloudDiskInfo info = HMIAdapter.getInstance().getCloudDiskInfo();
		if (null != info && null != manger && null != manger.getDeviceInfo()) {
		    log.i("SimpleDeviceMonitor", " GetTypeListCommand info = " + info.toString());
		    manger.getDeviceInfo().setCloudDiskInfo(info);
		}
		return info;
	}
}
