/*
 * Reads the device's power settings and returns them as a StatusInfo.
 */
package com.garlanix.cloud.device.command;

import android.content.Context;

import com.garlanix.cloud.api.HMIAdapter;
import com.garlanix.cloud.device.DeviceManger;
import com.garlanix.cloud.model.StatusInfo;

public class GetPowerStatusCommand extends DeviceCommand<StatusInfo>{

	public GetPowerStatusCommand(Context context) {
		super(context);
	}

	@Override
	public StatusInfo exec(DeviceManger deviceManger) throws Exception {
		// The adapter is looked up from the context returned by getContext().
		HMIAdapter hmiAdapter = HMIAdapter.getInstance(getContext());
		StatusInfo result = hmiAdapter.getPowerStatus();
		return result;
	}

}
