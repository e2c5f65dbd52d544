/*
 * Saves a list of SMSInfo records locally through LocalSmsDao, one record at a time, and posts a
 * progress message after each one. Cancellation, either through setCanceled or the adapter's
 * cancel flag, is checked before each record. A save that returns false aborts the rest of the run
 * with a DeviceException.
 */
package com.garlanix.cloud.device.command;

import android.content.Context;

import com.garlanix.cloud.R;
import com.garlanix.cloud.api.HMIAdapter;
import com.garlanix.cloud.dao.LocalSmsDao;
import com.garlanix.cloud.exeption.DeviceException;
import com.garlanix.cloud.device.DeviceManger;
import com.garlanix.cloud.controller.sync.model.SMSInfo;

import java.util.Collection;
import java.util.HashSet;

public class DownloadSMSCommand extends DeviceCommand<Void> {
	private boolean isCanceled = false;

	private Collection<SMSInfo> smsInfoList;
	/**
	 * Replaced by a new set at the start of each run and passed to every saveData call.
	 */
	private Collection<SMSInfo> failedList = new HashSet<>();

	public Collection<SMSInfo> getFailedList() {
		return failedList;
	}

	/**
	 * 下载短信命令
	 */
	public DownloadSMSCommand(Context context) {
		super(context);
	}

	@Override
	public void setCanceled(boolean isCanceled) {
		this.isCanceled = isCanceled;
	}

	public void setSmsInfoList(Collection<SMSInfo> smsInfoList) {
		this.smsInfoList = smsInfoList;
	}

	@Override
	public Void exec(DeviceManger deviceManger) throws Exception {
		if (smsInfoList != null) {
			LocalSmsDao provider = new LocalSmsDao(mContext);
			DefaultProgress progress = new DefaultProgress();
			failedList = new HashSet<>();

			progress.setTotalCount(smsInfoList.size());
			int sucessNum = 0;
			for (SMSInfo temp : smsInfoList) {
				if (isCanceled || HMIAdapter.getInstance(getContext()).getIsCancelDownload()) {
					postCancel();
					return null;
				}
				boolean rs = provider.saveData(temp, failedList);
				if (!rs) {
					// Stops at the first failed save, and records saved earlier are not undone
					// here.
					throw new DeviceException("-62");
				}

				sucessNum++;
				progress.setFinishCount(sucessNum);
				// Example: 3 of 12 records gives 25.0. The total cannot be 0 here, because the
				// loop body runs only for a non-empty list.
				progress.setProgressPercent(progress.getFinishCount() * 100.0 / progress.getTotalCount());
				progress.setMessage(mContext.getString(R.string.download_sms_loading) + " "
						+ progress.getFinishCount() + "/" + progress.getTotalCount());
				postProgressMessage(progress);
			}
		}
		return null;
	}
}
