/*
 * Removes one file from the U-disk by its id and directory.
 */
package com.garlanix.cloud.device.command;

import android.content.Context;

import com.garlanix.cloud.api.HMIAdapter;
import com.garlanix.cloud.device.DeviceManger;

public class RemoveUDiskFileCommand extends DeviceCommand<Void> {

	private String fileId;
	private String dir;

	public RemoveUDiskFileCommand(Context context,String fileId,String dir) {
		super(context);
		this.fileId = fileId;
		this.dir = dir;
	}


	/**
	 * The setters replace the values given to the constructor and take effect on the next exec.
	 */
	public void setDir(String dir) {
		this.dir = dir;
	}
	
	public void setFileId(String fileId) {
		this.fileId = fileId;
	}

	@Override
	public Void exec(DeviceManger deviceManger) throws Exception {
		HMIAdapter hmiAdapter = HMIAdapter.getInstance(mContext);
		// Both values are sent exactly as stored; null values are not checked here.
		hmiAdapter.removeUdiskFile(fileId,dir);
		return null;
	}

}
