/*
 * Changes the encryption control password on the device from the old value to the new one.
 */
package com.garlanix.cloud.device.command;

import android.content.Context;

import com.garlanix.cloud.api.HMIAdapter;
import com.garlanix.cloud.device.DeviceManger;

public class ModifyEncryptControlPassCommand extends DeviceCommand<Void>{
	private String newPassword;
	private String oldPassword;
	
	/**
	 * The constructor takes the old password first and the new one second; the adapter receives
	 * them in that order.
	 */
	public ModifyEncryptControlPassCommand(Context context, String oldPassword, String newPassword) {
		super(context);
		this.newPassword = newPassword;
		this.oldPassword = oldPassword;
	}
	
	@Override
	public Void exec(DeviceManger deviceManger) throws Exception {
		HMIAdapter.getInstance(mContext).modifyGetEncryptControlPassword(oldPassword,newPassword);
		return null;
	}
}
