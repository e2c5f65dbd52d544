/*
 * Initialises the adapter with the manager's device info and then loads the cloud disk info. It
 * returns that info to the caller.
 */
package com.garlanix.cloud.device.command;

import android.content.Context;

import com.garlanix.cloud.api.HMIAdapter;
import com.garlanix.cloud.device.DeviceManger;
import com.garlanix.cloud.model.CloudDiskInfo;
import com.garlanix.cloud.model.DeviceInfo;

public class InitDeviceCommand extends DeviceCommand<CloudDiskInfo>{
	private static final String TAG = InitDeviceCommand.class.getSimpleName();
	private static final boolean DEBUG = false;
	
	public InitDeviceCommand(Context context) {
		super(context);
	}

	@Override
	public CloudDiskInfo exec(DeviceManger deviceManger) throws Exception {
		DeviceInfo deviceInfo = deviceManger.getDeviceInfo();
		// The adapter has to be initialised before the cloud disk query below.
		HMIAdapter.getInstance(mContext).init(deviceInfo);
		
		GetTypeListCommand getTypeListCommand = new GetTypeListCommand(mContext);
		// Uses GetTypeListCommand, which also stores the result in the device info if the device
		// is still connected.
		CloudDiskInfo typeListRes = getTypeListCommand.exec(deviceManger);		
		return typeListRes;
	}

}
