/*
 * Uploads local contacts one at a time through the HMIAdapter singleton and keeps the success and
 * failure sets the adapter fills. Callers set the inputs before exec. Non-empty ids replace any
 * list given by setContactsInfoList. If that still leaves no contacts, exec loads every local
 * contact and narrows the result with ListUtils.getNeedDownloadContacts against the unselected
 * collection. Uploads run between uploadContactsInfoInit and uploadContactsInfoRelease, with a
 * progress post after each contact, and a GetTypeListCommand runs after the last one.
 */
package com.garlanix.cloud.device.command;

import android.content.Context;
import android.text.TextUtils;

import com.garlanix.cloud.R;
import com.garlanix.cloud.api.HMIAdapter;
import com.garlanix.cloud.dao.LocalContactsDao;
import com.garlanix.cloud.device.DeviceManger;
import com.garlanix.cloud.model.ContactsInfo;
import com.garlanix.cloud.model.enums.FileType;
import com.garlanix.cloud.utils.ListUtils;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;

public class SyncContactsCommand extends DeviceCommand<Void> {

    private static final String TAG = SyncContactsCommand.class.getSimpleName();
    private static final boolean DEBUG = false;

    private LocalContactsDao mLocalContactsProvider;
    /**
     * Set only in the finally block, so it becomes true after any exec that reached the upload
     * block, even one that threw. It stays false when exec returns early because there are no
     * local contacts.
     */
    private boolean isUploaded = false;

    private Collection<ContactsInfo> contactsInfoList;
    private Collection<ContactsInfo> unSelectList;
    private Collection<ContactsInfo> successList;
    private Collection<ContactsInfo> failedList;
    private FileType type;
    private Collection<Long> ids;

    public SyncContactsCommand(Context context) {
        super(context);
        mLocalContactsProvider = new LocalContactsDao(context);
    }

    public void setContactsInfoList(Collection<ContactsInfo> contactsInfoList) {
        this.contactsInfoList = contactsInfoList;
    }

    public void setUnSelectList(Collection<ContactsInfo> unSelectList) {
        this.unSelectList = unSelectList;
    }

    public Collection<ContactsInfo> getSuccessList() {
        return successList;
    }

    public Collection<ContactsInfo> getFailedList() {
        return failedList;
    }

    public void setType(FileType type) {
        this.type = type;
    }

    public void setIds(Collection<Long> ids) {
        this.ids = ids;
    }

    public boolean isUploaded() {
        return isUploaded;
    }

    @Override
    public Void exec(DeviceManger deviceManger) throws Exception {
        HMIAdapter hmiAdapter = HMIAdapter.getInstance(mContext);
        DefaultProgress progress = new DefaultProgress();

        // Recreated on every exec, so the getters report only the latest run and return null
        // before the first one. Being sets, equal ContactsInfo entries collapse into one.
        failedList = new HashSet<ContactsInfo>();
        successList = new HashSet<ContactsInfo>();

        if (ids != null && ids.size() > 0) {
            contactsInfoList = mLocalContactsProvider.getDataByIds(ids);
        }

        progress.setFileType(FileType.ContactFile);

        // Reached when neither the ids nor the supplied list gave any contacts.
        if (contactsInfoList == null || contactsInfoList.isEmpty()) {
            progress.setFinishCount(0);
            progress.setMessage(mContext.getString(R.string.sync_contacts_loading) + " ......");
            // The finish count is 0 here, so the percent is 0 whenever the total count is
            // positive.
            progress.setProgressPercent(progress.getFinishCount() * 100.0 / progress.getTotalCount());
            this.postProgressMessage(progress);

            List<ContactsInfo> allContacts = this.getContactsList(progress);
            // With no local contacts, exec returns before init, so neither init nor release is
            // called and isUploaded stays false.
            if (allContacts.isEmpty()) {
                contactsInfoList = new ArrayList<ContactsInfo>();
                return null;
            } else {
                contactsInfoList = ListUtils.getNeedDownloadContacts(unSelectList, allContacts);
            }
        }

        try {
            hmiAdapter.uploadContactsInfoInit();

            List<ContactsInfo> list = new ArrayList<ContactsInfo>();
            list.addAll(contactsInfoList);

            int length = list.size();
            // Walks backwards so that removing index i never shifts an element that has not been
            // checked yet. For [A, blank, blank], index 2 is removed, then index 1.
            for (int i = (length - 1); i >= 0; i--) {
                if (TextUtils.isEmpty(list.get(i).getName()) && TextUtils.isEmpty(list.get(i).getPhone())) {
                    list.remove(i);
                }
            }
            // The total counts only contacts that have a name or a phone, so the last progress
            // post reads n/n.
            int totalCount = list.size();
            progress.setTotalCount(totalCount);

            int count = 0;
            this.postProgressMessage(progress);
            for (ContactsInfo temp : list) {
                // The adapter receives both result sets and the total count, and it is the one
                // that records each contact's outcome.
                hmiAdapter.uploadContactsInfo(temp, totalCount, failedList, successList);

                count++;
                progress.setFinishCount(count);
                progress.setMessage(mContext.getString(R.string.sync_contacts_loading) + " " + progress.getFinishCount() + "/" + progress.getTotalCount());
                // For example, 3 of 4 done gives 3 * 100.0 / 4 = 75.0.
                progress.setProgressPercent(progress.getFinishCount() * 100.0 / progress.getTotalCount());
                this.postProgressMessage(progress);
            }
            // Runs inside the try, after every upload, so release still follows even if this call
            // throws.
            final GetTypeListCommand getTypeListCommand = new GetTypeListCommand(mContext);
            getTypeListCommand.exec(deviceManger);
        } finally {
            // Runs whether the uploads succeeded or threw, and any exception still propagates to
            // the caller.
            hmiAdapter.uploadContactsInfoRelease();
            isUploaded = true;
        }
        return null;
    }

    /**
     * Uses a new DAO rather than the field. exec calls isEmpty on the returned list, so it must
     * not be null.
     */
    private List<ContactsInfo> getContactsList(final DefaultProgress progress) throws Exception {
        LocalContactsDao localContactsProvider = new LocalContactsDao(mContext);
        List<ContactsInfo> list = localContactsProvider.getAllFromLocal();

        return list;
    }
}
