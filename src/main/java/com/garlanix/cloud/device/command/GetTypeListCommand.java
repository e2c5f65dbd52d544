/*
 * Fetches the cloud disk information. When the device is still connected, it also stores that
 * information in the manager's device info so that later readers see it.
 */
package com.garlanix.cloud.device.command;

import android.content.Context;

import com.garlanix.cloud.api.HMIAdapter;
import com.garlanix.cloud.device.DeviceManger;
import com.garlanix.cloud.model.CloudDiskInfo;

public class GetTypeListCommand extends DeviceCommand<CloudDiskInfo>{

	public GetTypeListCommand(Context context) {
		super(context);
	}
	
	@Override
	public CloudDiskInfo exec(DeviceManger deviceManger) throws Exception {
		CloudDiskInfo result = HMIAdapter.getInstance(mContext).getCloudDiskInfo();
		// A null result is returned as is and leaves the stored device info unchanged.
		if(result != null){
			if(deviceManger.isConnected()){//初始化后，是否还是已连接的设备
				deviceManger.getDeviceInfo().setCloudDiskInfo(result);
			}
		}
		return result;
	}
}
