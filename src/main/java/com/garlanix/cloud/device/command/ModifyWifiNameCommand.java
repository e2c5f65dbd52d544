/*
 * Renames the device's Wi-Fi network to the name given at construction.
 */
package com.garlanix.cloud.device.command;

import android.content.Context;

import com.garlanix.cloud.api.HMIAdapter;
import com.garlanix.cloud.device.DeviceManger;

public class ModifyWifiNameCommand extends DeviceCommand<Void>{
	private String name;
	
	public ModifyWifiNameCommand(Context context, String name) {
		super(context);
		this.name = name;
	}
	
	@Override
	public Void exec(DeviceManger deviceManger) throws Exception {
		// No result is returned; failures surface only as exceptions.
		HMIAdapter.getInstance(mContext).modifyWifiName(name);
		return null;
	}

}
