/*
 * Writes contacts to the device phonebook through the shared HMIAdapter, with one insertPbcnUdisk
 * call per contact and a progress post after each. When isAll is set (the default) and no list was
 * supplied, exec loads all local contacts and removes those in the unselect list; otherwise it
 * uses the list from setContactsInfoList. Entries with neither a name nor a phone are dropped.
 * Each remaining contact is cloned and filled from LocalContactsDao before it is written. The
 * phonebook is opened with initUploadContacts and closed after the loop, and the finally block
 * releases the transfer callback.
 */
package com.garlanix.cloud.controller.sync.command;

import android.content.Context;
import android.text.TextUtils;

import com.garlanix.cloud.R;
import com.garlanix.cloud.disk.DeviceManger;
import com.garlanix.cloud.disk.HMIAdapter;
import com.garlanix.cloud.disk.command.DeviceCommand;
import com.garlanix.cloud.disk.command.listener.DefaultProgress;
import com.garlanix.cloud.model.ContactsInfo;
import com.garlanix.cloud.model.enums.FileType;
import com.garlanix.cloud.provider.LocalContactsDao;
import com.garlanix.cloud.utils.DateUtils;
import com.garlanix.cloud.utils.ListUtils;
import com.garlanix.cloud.utils.SPUtils;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;

public class UploadContactsCommand extends DeviceCommand<Void> {

	private static final String TAG = UploadContactsCommand.class
			.getSimpleName();

	private FileType type;

	private boolean isCanceled = false;

	private boolean isAll = true;

	private Collection<ContactsInfo> contactsInfoList;

	private Collection<ContactsInfo> unSelectList;

	private Collection<ContactsInfo> failedList;

	private Collection<ContactsInfo> successList;

	private LocalContactsDao mLocalContactsProvider;

	public UploadContactsCommand(Context context) {
		super(context);
		mLocalContactsProvider = new LocalContactsDao(context);
	}

	private List<ContactsInfo> getContactsList(DefaultProgress progress)
			throws Exception {
		LocalContactsDao contactsDao = new LocalContactsDao(mContext);
		List<ContactsInfo> lists = contactsDao.getAllDisplayName();
		return lists;
	}

	@Override
	public Void exec(DeviceManger disk) throws Exception {
		HMIAdapter adapter = HMIAdapter.getInstance();
		DefaultProgress progress = new DefaultProgress();
		failedList = new HashSet<ContactsInfo>();
		successList = new HashSet<ContactsInfo>();
		progress.setFileType(FileType.ContactFile.getCode());
		if (isCanceled || adapter.isCanceled() || adapter.isExCanceled()) {
			adapter.releaseTransferCallBack();
			postCancel();
		}
		
		// Loads from the local store only when isAll is set and no list was supplied, so a list
		// from setContactsInfoList is used as it is even when isAll is true.
		if (isAll && (contactsInfoList == null || contactsInfoList.isEmpty())) {

			progress.setFinishCount(0);
			progress.setMessage(mContext
					.getString(R.string.sync_contacts_loading) + " ......");
			progress.setProgressPercent(progress.getFinishCount() * 100.0
					/ progress.getTotalCount());
			progress.setAllProgressPercent(progress.getFinishCount() * 100.0
					/ progress.getTotalCount());
			postProgressMessage(progress);
			
			List<ContactsInfo> contactsList = getContactsList(progress);
			// With no local contacts, an empty list is stored and exec returns before the
			// phonebook is opened.
			if (contactsList.isEmpty()) {
				contactsInfoList = new ArrayList<ContactsInfo>();
				return null;
			}

			contactsInfoList = ListUtils.getNeedDownloadContacts(unSelectList,
					contactsList);
		}
		try {
			// A cancel here returns at once; the finally block still releases the transfer
			// callback.
			if (isCanceled || adapter.isCanceled()
					|| adapter.isExCanceled()) {
				adapter.releaseTransferCallBack();
				postCancel();
				return null;
			}

			adapter.initUploadContacts();
			SPUtils.putString("sync_contact_time", mContext.getString(
					R.string.last_syc,
					DateUtils.formatDate(System.currentTimeMillis(), null)));

			// Filtering works on a copy, so the supplied collection is not modified.
			ArrayList<ContactsInfo> contactsList = new ArrayList<ContactsInfo>();
			contactsList.addAll(contactsInfoList);

			// Iterating from the end means remove(i) shifts only entries that were already
			// checked. For example, in five entries where indexes 1 and 3 have no name and no
			// phone, index 3 is removed first and then index 1, leaving three.
			for (int i = contactsList.size() - 1; i >= 0; i--) {
				if (TextUtils.isEmpty(contactsList.get(i).getName())
						&& TextUtils.isEmpty(contactsList.get(i).getPhone())) {
					contactsList.remove(i);
				}
			}
			// The total counts only the contacts that are left after filtering.
			progress.setTotalCount(contactsList.size());

			postProgressMessage(progress);
			int processCount = 0;
			for (ContactsInfo info : contactsList) {
				if ((isCanceled || adapter.isCanceled() || adapter
						.isExCanceled())) {
					adapter.releaseTransferCallBack();
					postCancel();
					break;
				}
				// The id lookup and inflateData are applied to the clone, not to the collection's
				// own element.
				ContactsInfo contacts = (ContactsInfo) info.clone();
				// An id of 0 is resolved by name through the DAO before the contact's data is
				// filled in.
				if (contacts.getId() == 0) {
					contacts.setId(mLocalContactsProvider.getIdByName(contacts));
				}

				mLocalContactsProvider.inflateData(contacts);
				log.i("", "");

				// Null fields are sent as empty strings, and the last argument is always empty.
				adapter.insertPbcnUdisk(
						contacts.getName() == null ? "" : contacts.getName(),
						contacts.getPhone() == null ? "" : contacts.getPhone(),
						contacts.getTel() == null ? "" : contacts.getTel(),
						contacts.getEmail() == null ? "" : contacts.getEmail(),
						contacts.getWebsite() == null ? "" : contacts
								.getWebsite(), "");

				processCount++;
				progress.setFinishCount(processCount);
				progress.setMessage(mContext
						.getString(R.string.sync_contacts_loading)
						+ " "
						+ progress.getFinishCount()
						+ "/"
						+ progress.getTotalCount());
				progress.setProgressPercent(progress.getFinishCount() * 100.0
						/ progress.getTotalCount());
				progress.setAllProgressPercent(progress.getFinishCount() * 100.0
						/ progress.getTotalCount());

				postProgressMessage(progress);
			}

			// a failure while closing the phonebook is ignored
			try {
				adapter.closePbcnUdisk();
			} catch (Exception e) {
			}
		} finally {
			try {
				// Runs after a normal finish, an early return on cancel, or an exception.
				adapter.releaseTransferCallBack();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return null;
	}

	public Collection<ContactsInfo> getFailedList() {
		return failedList;
	}

	public Collection<ContactsInfo> getSuccessList() {
		return successList;
	}

	@Override
	public void setCanceled(boolean canceled) {
		// Both cancel setters share this local flag but set different adapter flags; exec checks
		// all three.
		isCanceled = canceled;
		HMIAdapter adapter = HMIAdapter.getInstance();
		adapter.setCanceled(isCanceled);
	}

	@Override
	public void setExTaskCanceled(boolean canceled) {
		isCanceled = canceled;
		HMIAdapter adapter = HMIAdapter.getInstance();
		adapter.setExCanceled(isCanceled);
	}

	public void setContactsInfoList(Collection<ContactsInfo> contactsInfoList) {
		this.contactsInfoList = contactsInfoList;
	}

	public void setType(FileType type) {
		this.type = type;
	}

	public void setUnSelectList(Collection<ContactsInfo> unSelectList) {
		this.unSelectList = unSelectList;
	}
}
