package com.garlanix.cloud.device.command;

import android.content.Context;

import com.garlanix.cloud.api.HMIAdapter;
import com.garlanix.cloud.device.DeviceManger;

/**
 * Renames a file on the U-disk by id. The setters let one instance be reused with other targets.
 */
public class RenameUDiskCommand extends DeviceCommand<Void> {

	private String fileId;
	private String name;

	public RenameUDiskCommand(Context context, String fileId, String name) {
		super(context);
		this.fileId = fileId;
		this.name = name;
	}
	
	public void setName(String name) {
		this.name = name;
	}
	
	public void setFileId(String fileId) {
		this.fileId = fileId;
	}

	@Override
	public Void exec(DeviceManger deviceManger) throws Exception {
		HMIAdapter hmiAdapter = HMIAdapter.getInstance(mContext);
		hmiAdapter.renameUdiskFile(fileId,name);
		return null;
	}

}
