/*
 * Sets the device's Wi-Fi password to the value given at construction.
 */
package com.garlanix.cloud.device.command;

import android.content.Context;

import com.garlanix.cloud.api.HMIAdapter;
import com.garlanix.cloud.device.DeviceManger;

public class ModifyWifiPasswordCommand extends DeviceCommand<Void>{
	private String password;
	
	public ModifyWifiPasswordCommand(Context context, String password) {
		super(context);
		this.password = password;
	}
	
	@Override
	public Void exec(DeviceManger deviceManger) throws Exception {
		// No result is returned; failures surface only as exceptions.
		HMIAdapter.getInstance(mContext).modifyWifiPassword(password);
		return null;
	}

}
