/*
 * Tells the device to set its fast channel; it takes no parameters.
 */
package com.garlanix.cloud.device.command;

import android.content.Context;

import com.garlanix.cloud.api.HMIAdapter;
import com.garlanix.cloud.device.DeviceManger;

public class SetFastChannelCommand extends DeviceCommand<Void>{

	public SetFastChannelCommand(Context context) {
		super(context);
	}

	@Override
	public Void exec(DeviceManger deviceManger) throws Exception {
		HMIAdapter.getInstance(mContext).setFastChannel();
		return null;
	}

}
