/*
 * Deletes every item of one FileType except those listed as unselected. It lists the full set,
 * derives the items to delete with ListUtils, and runs a delete command on them synchronously by
 * calling its exec. With backupInfo set, it works on that backup, identified by getMoId, for
 * contacts, SMS, photos or videos. Without a backup, photos and videos come from the media list
 * and Doc or AllFile from the disk file list, and all of them are deleted through
 * DeleteMediaFileCommand. Every sub-command shares one DeleteListener that forwards its progress
 * as this command's progress.
 */
package com.garlanix.cloud.device.command;

import android.content.Context;

import com.garlanix.cloud.device.DeviceManger;
import com.garlanix.cloud.model.BackupInfo;
import com.garlanix.cloud.model.ContactsInfo;
import com.garlanix.cloud.model.FileInfo;
import com.garlanix.cloud.model.enums.FileType;
import com.garlanix.cloud.model.results.GetContactListResult;
import com.garlanix.cloud.model.GetCloudSMSListResult;
import com.garlanix.cloud.model.results.GetFileListResult;
import com.garlanix.cloud.controller.sync.model.SMSInfo;
import com.garlanix.cloud.utils.ListUtils;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * 删除指定类型的全部数据（排除未选中的条目）
 *
 */
public class DeleteAllCommand extends DeviceCommand<Void> {

    // 不为空时删除该备份中的联系人、短信、图片、视频
    private BackupInfo backupInfo;

    /**
     * Chooses the branch, and when it is null exec does nothing. A type that the chosen switch has
     * no case for, such as Doc with a backup or SmsFile without one, also does nothing.
     */
    private FileType fileType;
    /**
     * Exclusion lists: only the one matching fileType is read, and a null list is passed on to
     * ListUtils as it is.
     */
    private Collection<FileInfo> unSelectFileList;
    private Collection<SMSInfo> unSelectSmsList;
    private Collection<ContactsInfo> unSelectContactList;


    private int moid;
    /**
     * Directory id passed to GetUdiskFileCommand.setDirId when listing Doc or AllFile items; it
     * does not affect the backup or media branches.
     */
    private String strDir;

    public DeleteAllCommand(Context context, int moid) {
        super(context);
        this.moid = moid;
    }

    /**
     * A non-null backup switches exec to the backup branch, and its getMoId is used both for
     * listing and for deleting.
     */
    public void setBackupInfo(BackupInfo backupInfo) {
        this.backupInfo = backupInfo;
    }

    public void setUnSelectFileList(Collection<FileInfo> unSelectFileList) {
        this.unSelectFileList = unSelectFileList;
    }

    public void setUnSelectContactList(Collection<ContactsInfo> unSelectContactList) {
        this.unSelectContactList = unSelectContactList;
    }

    public void setUnSelectSmsList(Collection<SMSInfo> unSelectSmsList) {
        this.unSelectSmsList = unSelectSmsList;
    }

    public void setFileType(FileType fileType) {
        this.fileType = fileType;
    }

    public void setStrDir(String strDir) {
        this.strDir = strDir;
    }

    @Override
    public Void exec(DeviceManger deviceManger) throws Exception {
        // One listener serves whichever sub-command runs. It forwards only progress, so a
        // sub-command's failure reaches the caller only as an exception thrown from its exec.
        DeleteListener listener = new DeleteListener();
        if (fileType != null) {
            if (backupInfo != null) {
                //删除备份中所指定的类型
                switch (fileType) {
                    case ContactFile: {
                        List<ContactsInfo> contactsInfoList = getContactsList(backupInfo, deviceManger);
                        // An empty backup list skips the delete, while a non-empty list whose
                        // items are all unselected still runs the delete command with whatever
                        // list ListUtils returns.
                        if (contactsInfoList.size() > 0) {
                            DeleteContactsCommand deleteContactsCommand = new DeleteContactsCommand(mContext, backupInfo.getMoId());
                            // The list returned by ListUtils.getNeedDownloadContacts for the
                            // unselected contacts and the full backup list becomes the delete
                            // list.
                            List<ContactsInfo> selectList = ListUtils.getNeedDownloadContacts(unSelectContactList, contactsInfoList);
                            deleteContactsCommand.setDeleteList(selectList);
                            deleteContactsCommand.setCommandListener(listener);
                            // exec is a direct call, so the delete finishes on this thread before
                            // the switch breaks, and an exception from it ends this command.
                            deleteContactsCommand.exec(deviceManger);
                        }
                        break;
                    }
                    case SmsFile: {
                        List<SMSInfo> smsInfoList = getSmsInfoList(backupInfo, deviceManger);
                        if (smsInfoList.size() > 0) {
                            DeleteSMSCommand deleteSMSCommand = new DeleteSMSCommand(mContext, backupInfo.getMoId());
                            List<SMSInfo> selectList = new ArrayList<>();
                            // SMS selection uses ListUtils.getNeedDownloadSms in the same way, and
                            // its result replaces the ArrayList created just above.
                            selectList = ListUtils.getNeedDownloadSms(unSelectSmsList, smsInfoList);
                            deleteSMSCommand.setCommandListener(listener);
                            deleteSMSCommand.setDeleteList(selectList);
                            deleteSMSCommand.exec(deviceManger);
                        }
                        break;
                    }
                    case Photo: {
                        List<FileInfo> photoList = getFileInfoList(backupInfo, deviceManger, FileType.Photo);
                        if (photoList.size() > 0) {
                            DeleteFileCommand deleteFileCommand = new DeleteFileCommand(mContext, backupInfo.getMoId());
                            deleteFileCommand.setCommandListener(listener);
                            List<FileInfo> selectList = new ArrayList<>();
                            selectList = ListUtils.getNeedDownloadFile(unSelectFileList, photoList);
                            deleteFileCommand.setDeleteList(selectList);
                            // Backup photo and video deletes both pass "from_history" to
                            // DeleteFileCommand; the branch without a backup never calls setFrom.
                            deleteFileCommand.setFrom("from_history");
                            deleteFileCommand.exec(deviceManger);
                        }
                        break;
                    }
                    case Video: {
                        List<FileInfo> videoList = getFileInfoList(backupInfo, deviceManger, FileType.Video);
                        if (videoList.size() > 0) {
                            DeleteFileCommand deleteFileCommand = new DeleteFileCommand(mContext, backupInfo.getMoId());
                            deleteFileCommand.setCommandListener(listener);
                            List<FileInfo> selectList = new ArrayList<>();
                            selectList = ListUtils.getNeedDownloadFile(unSelectFileList, videoList);
                            deleteFileCommand.setDeleteList(selectList);
                            deleteFileCommand.setFrom("from_history");
                            deleteFileCommand.exec(deviceManger);
                        }
                        break;
                    }
                }
            } else {
                switch (fileType) {
                    case Photo: {
                        // Outside a backup, photos and videos are listed with GetMediaListCommand
                        // while Doc and AllFile use the disk listing; all four derive their delete
                        // list with ListUtils.getUDiskNeededFile.
                        List<FileInfo> photoList = getMediaOrUdiskFileList(deviceManger, FileType.Photo);
                        if (photoList.size() > 0) {
                            DeleteMediaFileCommand deleteFileCommand = new DeleteMediaFileCommand(mContext, 0);
                            deleteFileCommand.setCommandListener(listener);
                            List<FileInfo> selectList = new ArrayList<>();
                            selectList = ListUtils.getUDiskNeededFile(unSelectFileList, photoList);
                            deleteFileCommand.setDeleteList(selectList);
                            deleteFileCommand.exec(deviceManger);
                        }
                        break;
                    }
                    case Video: {
                        List<FileInfo> videoList = getMediaOrUdiskFileList(deviceManger, FileType.Video);
                        if (videoList.size() > 0) {
                            DeleteMediaFileCommand deleteFileCommand = new DeleteMediaFileCommand(mContext, 0);
                            deleteFileCommand.setCommandListener(listener);
                            List<FileInfo> selectList = new ArrayList<>();
                            selectList = ListUtils.getUDiskNeededFile(unSelectFileList, videoList);
                            deleteFileCommand.setDeleteList(selectList);
                            deleteFileCommand.exec(deviceManger);
                        }
                        break;
                    }
                    case Doc: {
                        // An empty lastName is passed here, and strDir is set as the directory id
                        // inside getUdiskFileCommand.
                        List<FileInfo> docList = getUdiskFileList(deviceManger, FileType.Doc, "");
                        if (docList.size() > 0) {
                            DeleteMediaFileCommand deleteFileCommand = new DeleteMediaFileCommand(mContext, 0);
                            deleteFileCommand.setCommandListener(listener);
                            List<FileInfo> selectList = new ArrayList<>();
                            selectList = ListUtils.getUDiskNeededFile(unSelectFileList, docList);
                            deleteFileCommand.setDeleteList(selectList);
                            deleteFileCommand.exec(deviceManger);
                        }
                        break;
                    }
                    case AllFile: {
                        List<FileInfo> allFileList = getUdiskFileList(deviceManger, FileType.AllFile, "");
                        // isEmpty here is the same test as size() > 0 in the other cases.
                        if (!allFileList.isEmpty()) {
                            DeleteMediaFileCommand deleteFileCommand = new DeleteMediaFileCommand(mContext, 0);
                            deleteFileCommand.setCommandListener(listener);
                            List<FileInfo> selectList = new ArrayList<>();
                            selectList = ListUtils.getUDiskNeededFile(unSelectFileList, allFileList);
                            deleteFileCommand.setDeleteList(selectList);
                            deleteFileCommand.exec(deviceManger);
                        }
                        break;
                    }
                }
            }
        }
        return null;
    }

    /**
     * Pages by number starting at 1. If pages 1 and 2 hold contacts and page 3 is empty, three
     * requests are made and the empty page ends the loop. A null result also ends it and keeps
     * what was already gathered.
     */
    private List<ContactsInfo> getContactsList(BackupInfo backupInfo, DeviceManger deviceManger) throws Exception {
        GetContactsListCommand getContactsListCommand = new GetContactsListCommand(mContext, backupInfo.getMoId());
        GetContactListResult contactsBufferList;
        List<ContactsInfo> contactsTotalList = new ArrayList<>();
        int contactsPage = 0;
        do {
            contactsPage++; // 第一页是1

            getContactsListCommand.setNum(contactsPage);

            contactsBufferList = getContactsListCommand.exec(deviceManger);
            if (contactsBufferList != null) {
                contactsTotalList.addAll(contactsBufferList.getContactList());
            }
        } while (contactsBufferList != null && contactsBufferList.getResult().size() > 0);
        return contactsTotalList;
    }

    /**
     * The same page-number loop as the contact listing, collecting getSmsInfoList from each
     * non-null result.
     */
    private List<SMSInfo> getSmsInfoList(BackupInfo backupInfo, DeviceManger deviceManger) throws Exception {

        GetSMSListCommand getSMSListCommand = new GetSMSListCommand(mContext, backupInfo.getMoId());

        GetCloudSMSListResult smsBufferList;
        List<SMSInfo> smsTotalList = new ArrayList<>();
        int smsPage = 0;
        do {
            smsPage++;
            getSMSListCommand.setNum(smsPage);

            smsBufferList = getSMSListCommand.exec(deviceManger);
            if (smsBufferList != null) {
                smsTotalList.addAll(smsBufferList.getSmsInfoList());
            }

        } while (smsBufferList != null && smsBufferList.getResult().size() > 0);
        return smsTotalList;
    }

    /**
     * Unlike the contact and SMS loops, setNum receives an offset, which is the count gathered so
     * far: after pages of 20 and 20, the third request uses 40. The loop ends on a null result or
     * an empty getResult.
     */
    private List<FileInfo> getFileInfoList(BackupInfo backupInfo, DeviceManger deviceManger, FileType type) throws Exception {
        GetFileListCommand getFileListCommand = new GetFileListCommand(mContext, backupInfo.getMoId(), type);
        GetFileListResult fileInfoBufferList;
        List<FileInfo> fileInfoTotalList = new ArrayList<>();
        do {
            int offset = fileInfoTotalList.size();
            getFileListCommand.setNum(offset);

            fileInfoBufferList = getFileListCommand.exec(deviceManger);

            if (fileInfoBufferList != null) {
                fileInfoTotalList.addAll(fileInfoBufferList.getFileInfoList());
            }

        } while (fileInfoBufferList != null && fileInfoBufferList.getResult().size() > 0);
        return fileInfoTotalList;
    }

    /**
     * Offset paging like getFileInfoList, done through setOffset; the 20 passed to the constructor
     * stays fixed for every request.
     */
    private List<FileInfo> getMediaOrUdiskFileList(DeviceManger deviceManger, FileType type) throws Exception {
        GetMediaListCommand getMediaListCommand = new GetMediaListCommand(mContext, 20, type);
        GetFileListResult fileInfoBufferList;
        List<FileInfo> fileInfoTotalList = new ArrayList<>();
        do {
            int offset = fileInfoTotalList.size();
            getMediaListCommand.setOffset(offset);
            fileInfoBufferList = getMediaListCommand.exec(deviceManger);

            if (fileInfoBufferList != null) {
                fileInfoTotalList.addAll(fileInfoBufferList.getFileInfoList());
            }

        } while (fileInfoBufferList != null && fileInfoBufferList.getResult().size() > 0);
        return fileInfoTotalList;
    }

    /**
     * Directory, category and lastName are set once before the loop, and only the offset changes
     * between requests; a null lastName is sent as an empty string.
     */
    private List<FileInfo> getUdiskFileList(DeviceManger deviceManger, FileType type, String lastName) throws Exception {
        GetUdiskFileCommand getUdiskFileCommand = new GetUdiskFileCommand(mContext, 0, type);
        getUdiskFileCommand.setDirId(strDir);
        getUdiskFileCommand.setCategory("all_disk_file");
        getUdiskFileCommand.setLastName(lastName == null ? "" : lastName);
        GetFileListResult fileInfoBufferList;
        List<FileInfo> fileInfoTotalList = new ArrayList<>();
        do {
            int offset = fileInfoTotalList.size();
            getUdiskFileCommand.setOffset(offset);

            fileInfoBufferList = getUdiskFileCommand.exec(deviceManger);
            if (fileInfoBufferList != null) {
                fileInfoTotalList.addAll(fileInfoBufferList.getFileInfoList());
            }

        } while (fileInfoBufferList != null && fileInfoBufferList.getResult().size() > 0);
        return fileInfoTotalList;
    }

    /**
     * An inner class, so it can call this command's directPostProgressMessage. It passes a
     * sub-command's progress object to that call unchanged, and its other callbacks do nothing.
     */
    private class DeleteListener implements CommandListener<Void> {

        @Override
        public void onStart() {

        }

        @Override
        public void onProgress(CommandProgress progress) {
            directPostProgressMessage(progress);
        }

        @Override
        public void onResult(Void result) {

        }

        @Override
        public void onError(Exception e) {

        }

        @Override
        public void onCancel() {

        }

        @Override
        public void onComplete() {

        }
    }


}
