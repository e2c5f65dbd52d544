/*
 * Asks the HMIAdapter singleton to rename one U-disk file. The file id and the new name come from
 * setters, which must be called before the command runs.
 */
package com.garlanix.cloud.controller.display.command;

import android.content.Context;

import com.garlanix.cloud.disk.DeviceManger;
import com.garlanix.cloud.disk.HMIAdapter;
import com.garlanix.cloud.disk.command.DeviceCommand;

/**
 * Renames a file on the U-disk by id. The setters let one instance be reused with other targets.
 */
public class RenameUdiskFileCommand extends DeviceCommand<Void> {

	private String fileId;
	private String name;

	public RenameUdiskFileCommand(Context context) {
		super(context);
	}
	
	public void setNewName(String name) {
		this.name = name;
	}
	
	public void setId(String fileId) {
		this.fileId = fileId;
	}

	@Override
	public Void exec(DeviceManger deviceManger) throws Exception {
		HMIAdapter hmiAdapter = HMIAdapter.getInstance();
		// Passes whatever the setters last stored, which is null if one was never called. The
		// manager argument is not used.
		hmiAdapter.renameUdiskFile(fileId,name);
		return null;
	}

}
