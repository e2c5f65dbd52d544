/*
 * Re-runs contact, SMS, photo and video sync commands in a fixed order, passing each one its own
 * collection from this command. A single listener forwards every child's progress as this
 * command's progress. Each child runs synchronously with the listener attached only for its own
 * exec. If a child throws, the remaining children are skipped and the exception propagates. When a
 * collection is empty, SyncContactsCommand and SyncFileCommand fall back to loading local items.
 */
package com.garlanix.cloud.device.command;

import android.content.Context;

import com.garlanix.cloud.api.HMIAdapter;
import com.garlanix.cloud.dao.LocalContactsDao;
import com.garlanix.cloud.dao.LocalSmsDao;
import com.garlanix.cloud.device.DeviceManger;
import com.garlanix.cloud.model.ContactsInfo;
import com.garlanix.cloud.model.FileInfo;
import com.garlanix.cloud.model.enums.FileType;
import com.garlanix.cloud.controller.sync.model.SMSInfo;

import java.util.Collection;
import java.util.HashSet;

public class SyncFailedDataCommand extends DeviceCommand<Void> {

    private boolean isCanceled = false;

    private Collection<ContactsInfo> contactFailedList = new HashSet<ContactsInfo>();
    private Collection<SMSInfo> smsFailedList = new HashSet<SMSInfo>();
    private Collection<FileInfo> photoFailedList = new HashSet<FileInfo>();
    private Collection<FileInfo> videoFailedList = new HashSet<FileInfo>();

    /**
     * Only onProgress does anything, so the children's start, result, error, cancel and completion
     * callbacks are not passed on.
     */
    class CommandListenerImpl implements CommandListener<Void> {

        @Override
        public void onStart() {

        }

        @Override
        public void onResult(Void result) {

        }

        @Override
        public void onError(Exception exception) {

        }

        @Override
        public void onCancel() {

        }

        @Override
        public void onProgress(CommandProgress progress) {
            // Child progress goes out through this command's own posting path, so observers see a
            // single command's progress.
            SyncFailedDataCommand.this.directPostProgressMessage(progress);
        }

        @Override
        public void onComplete() {

        }
    }

    public SyncFailedDataCommand(Context context) {
        super(context);
    }

    /**
     * The flag is also written to the shared HMIAdapter. SyncFileCommand polls it through
     * getIsCancelUpload, so cancelling here stops child file uploads even though each child's own
     * flag stays false.
     */
    @Override
    public void setCanceled(boolean isCanceled) {
        this.isCanceled = isCanceled;
        HMIAdapter.getInstance(this.getContext()).setCancelUpload(this.isCanceled);
    }

    @Override
    public Void exec(DeviceManger deviceManger) throws Exception {
        // One listener instance is shared by all four children.
        CommandListenerImpl listener = new CommandListenerImpl();

        LocalContactsDao contactsDao = new LocalContactsDao(mContext);
        final SyncContactsCommand contactsCommand = new SyncContactsCommand(mContext);
        contactsCommand.setContactsInfoList(contactFailedList);
        contactsCommand.setType(FileType.ContactFile);
        contactsCommand.setCommandListener(listener);
        contactsCommand.exec(deviceManger);
        // The listener is detached after exec returns normally. If exec throws, this line and
        // every later child are skipped.
        contactsCommand.setCommandListener(null);

        LocalSmsDao smsDao = new LocalSmsDao(mContext);
        final SyncSMSCommand smsCommand = new SyncSMSCommand(mContext);
        smsCommand.setSmsInfoList(smsFailedList);
        smsCommand.setType(FileType.SmsFile);
        smsCommand.setCommandListener(listener);
        smsCommand.exec(deviceManger);
        smsCommand.setCommandListener(null);

        // Photos and videos use separate instances, so each keeps its own success and failure
        // sets.
        final SyncFileCommand photoCommand = new SyncFileCommand(mContext);
        photoCommand.setFileInfoList(photoFailedList);
        photoCommand.setType(FileType.Photo);
        photoCommand.setCommandListener(listener);
        photoCommand.exec(deviceManger);
        photoCommand.setCommandListener(null);

        final SyncFileCommand videoCommand = new SyncFileCommand(mContext);
        videoCommand.setFileInfoList(videoFailedList);
        videoCommand.setType(FileType.Video);
        videoCommand.setCommandListener(listener);
        videoCommand.exec(deviceManger);
        videoCommand.setCommandListener(null);

        return null;
    }
}
