/*
 * Restores contacts from the device into the phone. For each selected entry it pages contact
 * records through the HMIAdapter singleton, drops records that have neither a name nor a phone
 * number, and saves each remaining record through LocalContactsDao while posting a count-based
 * progress message. Records that fail to save collect in failedList, readable through
 * getFailedList. setCanceled sets both a local flag and HMIAdapter's cancel flag, and exec checks
 * both before each save.
 */
package com.garlanix.cloud.controller.sync.command;

import android.content.Context;
import android.text.TextUtils;

import com.garlanix.cloud.R;
import com.garlanix.cloud.disk.DeviceManger;
import com.garlanix.cloud.disk.HMIAdapter;
import com.garlanix.cloud.disk.command.DeviceCommand;
import com.garlanix.cloud.disk.command.listener.DefaultProgress;
import com.garlanix.cloud.exeption.DeviceException;
import com.garlanix.cloud.model.ContactsInfo;
import com.garlanix.cloud.model.FileInfo;
import com.garlanix.cloud.provider.LocalContactsDao;
import com.garlanix.cloud.utils.StringUtils;

import java.util.ArrayList;
import java.util.List;

public class DownContactsCommand extends DeviceCommand<Void> {

	/**
	 * Number of records requested from HMIAdapter per call in getContacts.
	 */
	private static int PAGE_SIZE = 60;
	private boolean isCanceled = false;
	
	private List<FileInfo> selectList = new ArrayList<FileInfo>();
	private List<ContactsInfo> contactsInfoList = new ArrayList<ContactsInfo>();
	private List<ContactsInfo> failedList = new ArrayList<ContactsInfo>();
	
	private String dirId;

	public void setDirId(String dirId) {
		this.dirId = dirId;
	}

	public DownContactsCommand(Context context) {
		super(context);
	}

	public void setSelectList(List<FileInfo> selectList) {
		this.selectList = selectList;
	}

	@Override
	public Void exec(DeviceManger manger) throws Exception {
		DefaultProgress progress = new DefaultProgress();
		LocalContactsDao contactsDao = new LocalContactsDao(mContext);
		// A null or empty selection returns at once, without posting progress or cancel.
		if (null == selectList || selectList.isEmpty()) {
			return null;
		}
		for (FileInfo fileInfo : selectList) {
			StringUtils.getStrInBrackets(fileInfo.getName());
		}
		try {
			contactsInfoList = getContacts(selectList);
		} catch (Exception e) {
			log.w("denglin", " getContacts e = " + e.getMessage());
			throw new DeviceException(e);
		}
		log.i("denglin", " contactsInfoList size = " + contactsInfoList.size());
		if (null == contactsInfoList || contactsInfoList.isEmpty()) {
			return null;
		}
		// drop entries that have neither a name nor a phone number
		for (int i = contactsInfoList.size() - 1; i >= 0; --i) {
			// Walking from the last index means each removal only shifts elements that were
			// already checked.
			if (TextUtils.isEmpty(contactsInfoList.get(i).getName()) && TextUtils.isEmpty(contactsInfoList.get(i).getPhone())) {
				contactsInfoList.remove(i);
			}
		}
		// The total counts only the kept records. When all records were dropped the loop never
		// runs, so the percentage below never divides by zero.
		progress.setTotalCount(contactsInfoList.size());
		int i = 0;
		for (ContactsInfo contactsInfo : contactsInfoList) {
			// On cancel the transfer callback is released and cancel is posted. Contacts already
			// saved stay in the local store.
			if (isCanceled || HMIAdapter.getInstance().isCanceled()) {
				HMIAdapter.getInstance().releaseTransferCallBack();
				postCancel();
				return null;
			}
			i++;
			contactsDao.saveData(contactsInfo, failedList);
			progress.setFinishCount(i);
			// For example, 3 of 8 saved gives 37.5 percent and a message ending in "3/8".
			progress.setProgressPercent(progress.getFinishCount() * 100.0 / progress.getTotalCount());
			progress.setMessage(mContext.getString(R.string.download_contacts_loading) + " " + progress.getFinishCount() + "/" + progress.getTotalCount());
			postProgressMessage(progress);
			if (!failedList.isEmpty()) {
				for (ContactsInfo contactsInfo2 : failedList) {
					log.w("ContactDownload", " 失败联系人名字 " + contactsInfo2.getName());
				}
			}
		}

		return null;
	}

	/**
	 * Each selected entry is paged with an offset equal to the records collected so far. With 75
	 * records the calls use offsets 0, 60 and 75, and the third returns an empty page, which ends
	 * the loop. A null page also ends it. Results from all entries are joined in selection order.
	 */
	public List<ContactsInfo> getContacts(List<FileInfo> selectList) throws Exception {
		List<ContactsInfo> total = new ArrayList<ContactsInfo>();
		for (FileInfo fileInfo : selectList) {
			int totalCount = 0;
			List<ContactsInfo> contactsBufferList = new ArrayList<ContactsInfo>();
			// page through the contacts until an empty page is returned
			while (true) {
				totalCount = contactsBufferList.size();
				List<ContactsInfo> buffer = HMIAdapter.getInstance().getContactInfoList(fileInfo.getId(), fileInfo.getName(), totalCount, PAGE_SIZE);
				if (null != buffer) {
					contactsBufferList.addAll(buffer);
				}
				log.i("denglin", "contactBufferList = " + buffer);
				if (null == buffer || buffer.isEmpty()) {
					break;
				}
			}
			total.addAll(contactsBufferList);
		}
		return total;
	}
	
	public List<ContactsInfo> getFailedList(){
		return failedList;
	}

	@Override
	public void setCanceled(boolean isCanceled) {
		this.isCanceled = isCanceled;
		HMIAdapter.getInstance().setCanceled(this.isCanceled);
	}
}
