/*
 * Fetches one page of up to 20 files of a given type for the backup identified by moId.
 * EncryptFilesCommand calls it repeatedly to build a full list.
 */
package com.garlanix.cloud.device.command;

import android.content.Context;

import com.garlanix.cloud.api.HMIAdapter;
import com.garlanix.cloud.device.DeviceManger;
import com.garlanix.cloud.model.enums.FileType;
import com.garlanix.cloud.model.results.GetFileListResult;

public class GetFileListCommand extends DeviceCommand<GetFileListResult>{

	private static final String TAG = GetFileListCommand.class.getSimpleName();
	
	private static final boolean DEBUG = false;
	
	private int moId;
	/**
	 * Defaults to 1. EncryptFilesCommand overwrites it with the number of files gathered so far
	 * before each request.
	 */
	private int num= 1;
	private FileType fileType;
	
	public GetFileListCommand(Context context, int moId,FileType fileType) {
		super(context);
		this.moId = moId;
		this.fileType = fileType;
	}

	public void setNum(int num) {
		this.num = num;
	}
	
	@Override
	public GetFileListResult exec(DeviceManger deviceManger) throws Exception {
		// The page size is fixed at 20 regardless of num.
		return HMIAdapter.getInstance(mContext).getFileList(fileType,moId, num, 20);
	}

}
