/*
 * Fetches one page of backup entries from the device.
 */
package com.garlanix.cloud.device.command;

import android.content.Context;

import com.garlanix.cloud.api.HMIAdapter;
import com.garlanix.cloud.device.DeviceManger;
import com.garlanix.cloud.model.BackupInfo;

import java.util.List;

public class GetBackupListCommand extends DeviceCommand<List<BackupInfo>> {

	/**
	 * Page numbers start at 1 unless a caller sets another value before exec.
	 */
	private int pageNum = 1;
	
	public GetBackupListCommand(Context context) {
		super(context);
	}
	
	public void setPageNum(int pageNum) {
		this.pageNum = pageNum;
	}

	@Override
	public List<BackupInfo> exec(DeviceManger deviceManger) throws Exception {
		// The page size is fixed at 20 entries.
		return HMIAdapter.getInstance(mContext).getBackupInfoList(this.pageNum, 20);
	}

}
