/*
 * Sends a password to the device to check against the encryption password. It returns nothing.
 */
package com.garlanix.cloud.device.command;

import android.content.Context;

import com.garlanix.cloud.api.HMIAdapter;
import com.garlanix.cloud.device.DeviceManger;

public class EncryptpassConfirmCommand extends DeviceCommand<Void>{
	
	private String password;
	
	public EncryptpassConfirmCommand(Context context, String password) {
		super(context);
		this.password = password;
	}
	
	@Override
	public Void exec(DeviceManger deviceManger) throws Exception {
		// Any failure from the adapter propagates out of exec.
		HMIAdapter.getInstance(mContext).checkEncryptPassword(password);
		return null;
	}

}
