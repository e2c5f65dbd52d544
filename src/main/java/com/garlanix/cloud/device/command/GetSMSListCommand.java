/*
 * Fetches one page of up to 20 text messages for the backup identified by moId.
 */
package com.garlanix.cloud.device.command;

import android.content.Context;

import com.garlanix.cloud.api.HMIAdapter;
import com.garlanix.cloud.device.DeviceManger;
import com.garlanix.cloud.model.GetCloudSMSListResult;

public class GetSMSListCommand extends DeviceCommand<GetCloudSMSListResult>{

	private int num;
	private int moId;
	public GetSMSListCommand(Context context, int moId) {
		super(context);
		this.moId = moId;
	}

	/**
	 * Sets the position that the next exec reads from; it is 0 until set.
	 */
	public void setNum(int num) {
		this.num = num;
	}
	
	@Override
	public GetCloudSMSListResult exec(DeviceManger deviceManger) throws Exception {
		return HMIAdapter.getInstance(mContext).getSMSList(moId, num, 20);
	}

}
