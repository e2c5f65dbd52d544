/*
 * Initializes the device by running a GetTypeListCommand with the same context and manager. Its
 * result is the cloud disk info that command fetches and stores on the manager.
 */
package com.garlanix.cloud.disk.command;

import android.content.Context;

import com.garlanix.cloud.disk.DeviceManger;
import com.garlanix.cloud.model.CloudDiskInfo;

public class InitDeviceCommand extends DeviceCommand<CloudDiskInfo>{

	@SuppressWarnings("unused")
    private static final String TAG = InitDeviceCommand.class.getSimpleName();

	public InitDeviceCommand(Context context) {
		super(context);
	}

	@Override
	public CloudDiskInfo exec(DeviceManger manger) throws Exception {
		manger.getDeviceInfo();
		return new GetTypeListCommand(mContext).exec(manger);
	}
	
}
