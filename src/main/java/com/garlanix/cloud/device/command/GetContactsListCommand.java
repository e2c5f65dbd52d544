/*
 * Reads contacts of the backup identified by moId, 20 at a time. Either it lists them directly
 * from the device, or it first downloads them all and then reads a page from the local copy.
 */
package com.garlanix.cloud.device.command;

import android.content.Context;

import com.garlanix.cloud.api.HMIAdapter;
import com.garlanix.cloud.device.DeviceManger;
import com.garlanix.cloud.model.results.GetContactListResult;

public class GetContactsListCommand extends DeviceCommand<GetContactListResult>{

	private static final String TAG = GetContactsListCommand.class.getSimpleName();
	private static final boolean DEBUG = false;
	private int moId;
	private int num;
	
	/**
	 * When true, exec downloads every contact first and reads the page from the local store
	 * instead of the device list.
	 */
	private boolean dowloadAll = false;
	
	public GetContactsListCommand(Context context, int moId) {
		super(context);
		this.moId = moId;
	}

	public void setNum(int num) {
		this.num = num;
	}
	
	public void setDowloadAll(boolean dowloadAll) {
		this.dowloadAll = dowloadAll;
	}

	@Override
	public GetContactListResult exec(DeviceManger deviceManger)
			throws Exception {
		GetContactListResult result = null;
		if (dowloadAll) {
			int downloadResultCount = HMIAdapter.getInstance(mContext).downloadAllContacts(moId);
			// If the download reports zero or fewer contacts, no page is read and exec returns
			// null.
			if (downloadResultCount > 0) {
				result = HMIAdapter.getInstance(mContext).getContactsByNative(num,20);
			}
		}else{
			// Here num is passed as the position to read from, with a page size of 20.
			result = HMIAdapter.getInstance(mContext).getContactsList(moId, num, 20);
		}
		return result;
	}
}
