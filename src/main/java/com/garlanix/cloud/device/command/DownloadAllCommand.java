/*
 * Runs a bulk download from a device by chaining the contact, SMS, photo and video download
 * commands and recording what failed. exec picks one of three modes from state set beforehand. The
 * first retries the items kept in the four failed collections when isDownloadInterrupted is false.
 * The second walks every backup in backupInfoList. The third takes the single category named by
 * fileType, either from one backup or, with no backup, from the media or udisk listing. Lists are
 * fetched page by page through private helpers, and a backup-list or single-backup run that
 * completes sets isDownloadInterrupted to false, so the next exec call retries what is left.
 */
package com.garlanix.cloud.device.command;

import android.content.Context;

import com.garlanix.cloud.api.HMIAdapter;
import com.garlanix.cloud.exeption.DeviceException;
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
import java.util.HashSet;
import java.util.List;

/**
 * Produces no value: results are read back through the failed-list getters, the failed-count
 * getters and isAllDownloaded, after exec returns or throws.
 */
public class DownloadAllCommand extends DeviceCommand<Void> {
    private static final String TAG = DownloadAllCommand.class.getSimpleName();
    /**
     * Read only in the no-backup branch: "from_media" makes photo and video lists come from the
     * media listing, and any other value or null makes them come from the udisk listing.
     */
    private String from;

    /**
     * Walked one backup at a time by the backup-list mode. The retry mode also iterates it to
     * total photo and video counts when a file download throws, so it must be non-null whenever a
     * retry has pending files.
     */
    private Collection<BackupInfo> backupInfoList;
    private boolean isCanceled = false;
    /**
     * Passed only to DownloadFileDirCommand in the no-backup branch.
     */
    private boolean isShared = false;
    /**
     * The failed collections start as HashSets, so an item added twice is kept once. Each is both
     * the output of one run and the input of the retry mode. The setters can replace them with any
     * collection or with null, and the retry mode checks for null before copying from them.
     */
    private Collection<ContactsInfo> contactFailedList = new HashSet<>();
    private Collection<SMSInfo> smsFailedList = new HashSet<>();
    private Collection<FileInfo> photoFailedList = new HashSet<>();
    private Collection<FileInfo> videoFailedList = new HashSet<>();
    /**
     * Per-category failed totals. In the backup-list mode they accumulate across backups and, on
     * an interruption, also take whole counts from BackupInfo for work that never ran, so they can
     * be larger than the matching collection.
     */
    private int contactFailedCount = 0;
    private int smsFailedCount = 0;
    private int photoFailedCount = 0;
    private int videoFailedCount = 0;

    /**
     * Selects the exec mode: false retries the failed collections, true starts from backupInfoList
     * or fileType. It starts true, so the first call on a new command never takes the retry path.
     */
    private boolean isDownloadInterrupted = true;

    public DownloadAllCommand(Context context) {
        super(context);
    }

    public void setShared(boolean mIsShared) {
        isShared = mIsShared;
    }

    @Override
    public void setCanceled(boolean cancelDownload) {
        isCanceled = cancelDownload;
        HMIAdapter.getInstance(mContext).setCancelDownload(isCanceled);
    }

    public void setBackupInfoList(Collection<BackupInfo> backupInfoList) {
        this.backupInfoList = backupInfoList;
    }

    /**
     * The single backup read by the fileType branch. The retry mode also takes its moId for every
     * photo and video DownloadFileCommand, so it must be set before a retry that has pending
     * files.
     */
    private BackupInfo backupInfo;

    /**
     * Sent with every udisk page request in getUdiskFileList, so the folder listed is whichever
     * dirId was set before exec.
     */
    private String dirId;

    public void setBackupInfo(BackupInfo mBackupInfo) {
        this.backupInfo = mBackupInfo;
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

    /**
     * The unselected lists are handed to ListUtils together with a fetched list in the fileType
     * branches to build the list that is actually downloaded. The retry and backup-list modes
     * never read them.
     */
    private Collection<FileInfo> unSelectFileList;
    private Collection<ContactsInfo> unSelectContactList;
    private Collection<SMSInfo> unSelectSmsList;
    /**
     * Read only when isDownloadInterrupted is true and backupInfoList is null. With backupInfo set
     * it picks contacts, SMS, photo or video from that backup; without it, photo, video, doc or
     * all files from the device listing.
     */
    private FileType fileType;
    /**
     * Target directory passed to each DownloadFileDirCommand in the no-backup branch.
     */
    private String localDir;

    public void setFileType(FileType fileType) {
        this.fileType = fileType;
    }

    public String getLocalDir() {
        return localDir;
    }

    public void setLocalDir(String localDir) {
        this.localDir = localDir;
    }

    public String getDirId() {
        return dirId;
    }

    public void setDirId(String dirId) {
        this.dirId = dirId;
    }

    public void setFrom(String from) {
        this.from = from;
    }

    /**
     * The getters return the field itself, not a copy, so a caller sees later exec calls change
     * it, and anything the caller changes feeds the next retry.
     */
    public Collection<ContactsInfo> getContactFailedList() {
        return contactFailedList;
    }

    public void setContactFailedList(Collection<ContactsInfo> contactFailedList) {
        this.contactFailedList = contactFailedList;
    }

    public Collection<SMSInfo> getSmsFailedList() {
        return smsFailedList;
    }

    public void setSmsFailedList(Collection<SMSInfo> smsFailedList) {
        this.smsFailedList = smsFailedList;
    }

    public Collection<FileInfo> getPhotoFailedList() {
        return photoFailedList;
    }

    public void setPhotoFailedList(Collection<FileInfo> photoFailedList) {
        this.photoFailedList = photoFailedList;
    }

    public Collection<FileInfo> getVideoFailedList() {
        return videoFailedList;
    }

    public void setVideoFailedList(Collection<FileInfo> videoFailedList) {
        this.videoFailedList = videoFailedList;
    }

    public int getSmsFailedCount() {
        return smsFailedCount;
    }

    public int getContactFailedCount() {
        return contactFailedCount;
    }

    public int getPhotoFailedCount() {
        return photoFailedCount;
    }

    public int getVideoFailedCount() {
        return videoFailedCount;
    }

    /**
     * True only when all four counters are zero. The no-backup fileType branch never touches the
     * counters, so after that branch the answer reflects whatever an earlier run left.
     */
    public boolean isAllDownloaded() {
        if (contactFailedCount == 0 && smsFailedCount == 0 && photoFailedCount == 0 && videoFailedCount == 0) {
            return true;
        }
        return false;
    }

    /**
     * Setting false before exec forces the retry path over the current failed collections. Setting
     * true makes the next exec start again from backupInfoList or fileType.
     */
    public void setDownloadInterrupted(boolean isInterrupted) {
        this.isDownloadInterrupted = isInterrupted;
    }

    public boolean isDownloadInterrupted() {
        return this.isDownloadInterrupted;
    }

    @Override
    public Void exec(DeviceManger deviceManger) throws Exception {
        // One listener instance is shared by every sub-command started in this call; only its
        // progress callback does any work.
        DownloadListener downloadListener = new DownloadListener();
        // Retry mode: each category reruns only the items still in its failed collection and is
        // skipped when that collection is null or empty.
        if (!isDownloadInterrupted) {
            // Copied into a separate list because the failed collection itself is cleared and
            // refilled from the command's results right after the run.
            List<ContactsInfo> contactsInfoList = new ArrayList<>();
            if (contactFailedList != null && !contactFailedList.isEmpty()) {
                contactsInfoList.addAll(contactFailedList);
            }
            if (contactsInfoList.size() > 0) {
                DownloadContactsCommand downloadContactsCommand = new DownloadContactsCommand(mContext);
                downloadContactsCommand.setContactsInfoList(contactsInfoList);
                downloadContactsCommand.setCommandListener(downloadListener);
                downloadContactsCommand.exec(deviceManger);
                // The collection is cleared first, so it holds only the items that failed again,
                // and the counter is set to its size.
                contactFailedList.clear();
                contactFailedList.addAll(downloadContactsCommand.getFailedList());
                contactFailedCount = contactFailedList.size();
            }
            List<SMSInfo> smsInfoList = new ArrayList<>();
            if (smsFailedList != null && !smsFailedList.isEmpty()) {
                smsInfoList.addAll(smsFailedList);
            }
            if (smsInfoList.size() > 0) {
                DownloadSMSCommand downloadSMSCommand = new DownloadSMSCommand(mContext);
                downloadSMSCommand.setCommandListener(downloadListener);
                downloadSMSCommand.setSmsInfoList(smsInfoList);
                downloadSMSCommand.exec(deviceManger);
                smsFailedList.addAll(downloadSMSCommand.getFailedList());
                smsFailedCount = smsFailedCount + smsFailedList.size();
            }
            List<FileInfo> photoList = new ArrayList<>();
            if (photoFailedList != null && !photoFailedList.isEmpty()) {
                photoList.addAll(photoFailedList);
            }
            DownloadFileCommand downloadFileCommand;
            if (photoList.size() > 0) {
                // Retry downloads of files are all addressed by the moId of backupInfo, whatever
                // backup the failed files came from.
                downloadFileCommand = new DownloadFileCommand(mContext, backupInfo.getMoId());
                downloadFileCommand.setCommandListener(downloadListener);
                downloadFileCommand.setFileInfoList(photoList);
                // Every DownloadFileCommand created in this class gets the same "from_history"
                // source tag.
                downloadFileCommand.setFrom("from_history");
                try {
                    downloadFileCommand.exec(deviceManger);
                } catch (Exception e) {
                    isDownloadInterrupted = true;
                    photoFailedList.clear();
                    // The totals of the whole backupInfoList are charged because the video step
                    // below will not run after the throw. With backups holding 10 and 5 photos and
                    // 3 files saved before the throw, photoFailedCount grows by 15 - 3 = 12, and
                    // videoFailedCount grows by every backup's video total.
                    for (BackupInfo info : backupInfoList) {
                        photoFailedCount = photoFailedCount + info.getPhotoCount();
                        videoFailedCount = videoFailedCount + info.getVideoCount();
                    }
                    photoFailedCount = photoFailedCount - downloadFileCommand.getSuccessList().size();
                    // The message is taken from the exception's cause when present, otherwise
                    // from the exception itself.
                    throw new DeviceException((e.getCause() != null ? e.getCause() : e).getLocalizedMessage());
                }
                photoFailedList.addAll(downloadFileCommand.getFailedList());
                photoFailedCount = photoFailedCount + photoFailedList.size();
            }
            List<FileInfo> videoList = new ArrayList<>();
            if (videoFailedList != null && !videoFailedList.isEmpty()) {
                videoList.addAll(videoFailedList);
            }
            if (videoList.size() > 0) {
                downloadFileCommand = new DownloadFileCommand(mContext, backupInfo.getMoId());
                downloadFileCommand.setCommandListener(downloadListener);
                downloadFileCommand.setFrom("from_history");
                downloadFileCommand.setFileInfoList(videoList);
                try {
                    downloadFileCommand.exec(deviceManger);
                } catch (Exception e) {
                    videoFailedList.clear();
                    // Only video totals are charged here, since the photo step has already
                    // finished. With backups holding 4 and 2 videos and 1 saved, videoFailedCount
                    // grows by 6 - 1 = 5.
                    for (BackupInfo info : backupInfoList) {
                        videoFailedCount = videoFailedCount + info.getVideoCount();
                    }
                    videoFailedCount = videoFailedCount - downloadFileCommand.getSuccessList().size();
                    throw new DeviceException((e.getCause() != null ? e.getCause() : e).getLocalizedMessage());
                }
                videoFailedList.addAll(downloadFileCommand.getFailedList());
                videoFailedCount = videoFailedCount + videoFailedList.size();
            }
        } else if (backupInfoList != null) {
            // Backup-list mode: a fresh run over every backup in order. The counters start from
            // zero here and accumulate over all backups.
            contactFailedCount = 0;
            smsFailedCount = 0;
            photoFailedCount = 0;
            videoFailedCount = 0;
            // Backups not yet finished; a failure charges only these, since the finished ones
            // have their failures counted already.
            List<BackupInfo> pendingList = new ArrayList<>(backupInfoList);
            for (BackupInfo info : backupInfoList) {
                // Clearing at the start of each backup means the collections hold at most one
                // backup's failures, and the branches below always fetch the full list from the
                // current backup.
                if (contactFailedList != null) { contactFailedList.clear(); }
                if (smsFailedList != null) { smsFailedList.clear(); }
                if (photoFailedList != null) { photoFailedList.clear(); }
                if (videoFailedList != null) { videoFailedList.clear(); }
                List<ContactsInfo> contactsInfoList = new ArrayList<>();
                if (contactFailedList != null && !contactFailedList.isEmpty()) {
                    contactsInfoList.addAll(contactFailedList);
                } else {
                    try {
                        contactsInfoList = getContactsList(info,deviceManger);
                    } catch (Exception e) {
                        // If the list fetch fails, all four counters are charged the full totals
                        // of this and every later backup, because nothing after this point will run.
                        for (BackupInfo info1 : pendingList) {
                            // With backups A and B both pending and A's contact list failing, each
                            // counter adds both backups' totals, for example contacts 4 + 6 = 10,
                            // even though no item was tried.
                            contactFailedCount = contactFailedCount + info1.getContactsCount();
                            smsFailedCount = smsFailedCount + info1.getSmsCount();
                            photoFailedCount = photoFailedCount + info1.getPhotoCount();
                            videoFailedCount = videoFailedCount + info1.getVideoCount();
                        }
                        isDownloadInterrupted = true;
                        throw new DeviceException((e.getCause() != null ? e.getCause() : e).getLocalizedMessage());
                    }
                }
                if (contactsInfoList.size() > 0) {
                    DownloadContactsCommand downloadContactsCommand = new DownloadContactsCommand(mContext);
                    downloadContactsCommand.setContactsInfoList(contactsInfoList);
                    downloadContactsCommand.setCommandListener(downloadListener);
                    // An exception from this command is not caught, so it leaves the counters as
                    // they were before this backup's contact step.
                    downloadContactsCommand.exec(deviceManger);
                    // As in the retry mode, the collection is cleared first, so it holds only
                    // this backup's failures. The counter still accumulates across backups.
                    contactFailedList.clear();
                    contactFailedList.addAll(downloadContactsCommand.getFailedList());
                    contactFailedCount = contactFailedCount + contactFailedList.size();
                }
                List<SMSInfo> smsInfoList = new ArrayList<>();
                if (smsFailedList != null && !smsFailedList.isEmpty()) {
                    smsInfoList.addAll(smsFailedList);
                } else {
                    try {
                        smsInfoList = getSmsInfoList(info,deviceManger);
                    } catch (Exception e) {
                        isDownloadInterrupted = true;
                        // Contacts of the current backup were already handled, so only the SMS,
                        // photo and video totals are charged. The current backup is still in
                        // pendingList, because it is removed only at the end of its iteration.
                        for (BackupInfo info1 : pendingList) {
                            smsFailedCount = smsFailedCount + info1.getSmsCount();
                            photoFailedCount = photoFailedCount + info1.getPhotoCount();
                            videoFailedCount = videoFailedCount + info1.getVideoCount();
                        }
                        throw new DeviceException((e.getCause() != null ? e.getCause() : e).getLocalizedMessage());
                    }
                }
                if (smsInfoList.size() > 0) {
                    DownloadSMSCommand downloadSMSCommand = new DownloadSMSCommand(mContext);
                    downloadSMSCommand.setCommandListener(downloadListener);
                    downloadSMSCommand.setSmsInfoList(smsInfoList);
                    downloadSMSCommand.exec(deviceManger);
                    // Cleared before adding, so the collection keeps only this backup's SMS
                    // failures while the counter keeps the running total.
                    smsFailedList.clear();
                    smsFailedList.addAll(downloadSMSCommand.getFailedList());
                    smsFailedCount = smsFailedCount + smsFailedList.size();
                }
                DownloadFileCommand downloadFileCommand;
                List<FileInfo> photoList = new ArrayList<>();
                if (photoFailedList != null && !photoFailedList.isEmpty()) {
                    photoList.addAll(photoFailedList);
                } else {
                    try {
                        photoList = getFileInfoList(info,deviceManger,FileType.Photo);
                    } catch (Exception e) {
                        isDownloadInterrupted = true;
                        // Contacts and SMS are finished for the current backup, so only photo and
                        // video totals of the pending backups are charged.
                        for (BackupInfo info1 : pendingList) {
                            photoFailedCount = photoFailedCount + info1.getPhotoCount();
                            videoFailedCount = videoFailedCount + info1.getVideoCount();
                        }
                        throw new DeviceException((e.getCause() != null ? e.getCause() : e).getLocalizedMessage());
                    }
                }
                if (photoList.size() > 0) {
                    // In this mode each backup's files are addressed by that backup's own moId.
                    downloadFileCommand = new DownloadFileCommand(mContext, info.getMoId());
                    downloadFileCommand.setCommandListener(downloadListener);
                    downloadFileCommand.setFileInfoList(photoList);
                    downloadFileCommand.setFrom("from_history");
                    try {
                        downloadFileCommand.exec(deviceManger);
                    } catch (Exception e) {
                        isDownloadInterrupted = true;
                        photoFailedList.clear();
                        // With the current backup holding 10 photos, a later one holding 4, and 3
                        // saved before the throw, photoFailedCount rises by 14 - 3 = 11, and every
                        // pending video is charged as well.
                        for (BackupInfo info1 : pendingList) {
                            photoFailedCount = photoFailedCount + info1.getPhotoCount();
                            videoFailedCount = videoFailedCount + info1.getVideoCount();
                        }
                        photoFailedCount = photoFailedCount - downloadFileCommand.getSuccessList().size();
                        throw new DeviceException((e.getCause() != null ? e.getCause() : e).getLocalizedMessage());
                    }
                    // Cleared before adding so the collection keeps only this backup's photo
                    // failures, while the counter keeps the running total.
                    photoFailedList.clear();
                    photoFailedList.addAll(downloadFileCommand.getFailedList());
                    photoFailedCount = photoFailedCount + photoFailedList.size();
                }
                List<FileInfo> videoList = new ArrayList<>();
                if (videoFailedList != null && !videoFailedList.isEmpty()) {
                    videoList.addAll(videoFailedList);
                } else {
                    try {
                        videoList = getFileInfoList(info,deviceManger,FileType.Video);
                    } catch (Exception e) {
                        isDownloadInterrupted = true;
                        // Only the video totals are left to charge, since every other category of
                        // the current backup has already run.
                        for (BackupInfo info1 : pendingList) {
                            videoFailedCount = videoFailedCount + info1.getVideoCount();
                        }
                        throw new DeviceException((e.getCause() != null ? e.getCause() : e).getLocalizedMessage());
                    }
                }
                if (videoList.size() > 0) {
                    downloadFileCommand = new DownloadFileCommand(mContext, info.getMoId());
                    downloadFileCommand.setCommandListener(downloadListener);
                    downloadFileCommand.setFrom("from_history");
                    downloadFileCommand.setFileInfoList(videoList);
                    try {
                        downloadFileCommand.exec(deviceManger);
                    } catch (Exception e) {
                        isDownloadInterrupted = true;
                        videoFailedList.clear();
                        for (BackupInfo info1 : pendingList) {
                            videoFailedCount = videoFailedCount + info1.getVideoCount();
                        }

                        // Files saved before the throw are subtracted so they do not count as
                        // failed; with 7 pending videos and 2 saved, the counter grows by 5.
                        videoFailedCount = videoFailedCount - downloadFileCommand.getSuccessList().size();
                        throw new DeviceException((e.getCause() != null ? e.getCause() : e).getLocalizedMessage());
                    }
                    videoFailedList.clear();
                    videoFailedList.addAll(downloadFileCommand.getFailedList());
                    videoFailedCount = videoFailedCount + videoFailedList.size();
                }
                // Removed only after all four categories have run for it, so a failure anywhere in
                // its iteration still charges its totals. remove drops the first element equal to
                // info.
                pendingList.remove(info);

            }
            // Reached only when every backup finished without a throw. It switches the next exec
            // call to the retry path, which then sees only the failures left from the last backup,
            // since the collections are cleared per backup.
            isDownloadInterrupted = false;
        } else if (fileType != null) {

            // Single-backup mode: only the category fileType names is fetched and downloaded. That
            // category's collection and counter are overwritten, not added to, and the other three
            // are left as they were.
            if (backupInfo != null) {
                switch (fileType) {
                    case ContactFile:
                        List<ContactsInfo> contactsInfoList = new ArrayList<>();
                        // A fetch failure here propagates as thrown and leaves the counters and
                        // isDownloadInterrupted unchanged.
                        contactsInfoList = getContactsList(backupInfo,deviceManger);
                        if (contactsInfoList.size() > 0) {
                            DownloadContactsCommand downloadContactsCommand = new DownloadContactsCommand(mContext);
                            List<ContactsInfo> mDownloadList;
                            // The size check above is on the fetched list. The command then
                            // downloads whatever ListUtils returns for the unselected list and
                            // that fetched list.
                            mDownloadList = ListUtils.getNeedDownloadContacts(unSelectContactList, contactsInfoList);
                            downloadContactsCommand.setContactsInfoList(mDownloadList);
                            downloadContactsCommand.setCommandListener(downloadListener);
                            downloadContactsCommand.exec(deviceManger);
                            contactFailedList.clear();
                            contactFailedList.addAll(downloadContactsCommand.getFailedList());
                            contactFailedCount = contactFailedList.size();
                        }
                        break;
                    case SmsFile:
                        List<SMSInfo> smsInfoList = new ArrayList<>();
                        smsInfoList = getSmsInfoList(backupInfo,deviceManger);
                        if (smsInfoList.size() > 0) {
                            DownloadSMSCommand downloadSMSCommand = new DownloadSMSCommand(mContext);
                            List<SMSInfo> mDownloadListSms;
                            mDownloadListSms = ListUtils.getNeedDownloadSms(unSelectSmsList, smsInfoList);
                            downloadSMSCommand.setCommandListener(downloadListener);
                            downloadSMSCommand.setSmsInfoList(mDownloadListSms);
                            downloadSMSCommand.exec(deviceManger);
                            smsFailedList.clear();
                            smsFailedList.addAll(downloadSMSCommand.getFailedList());
                            smsFailedCount = smsFailedList.size();
                        }
                        break;
                    case Photo:
                        List<FileInfo> photoList = getFileInfoList(backupInfo,deviceManger,FileType.Photo);
                        if (photoList.size() > 0) {
                            DownloadFileCommand downloadFileCommand = new DownloadFileCommand(mContext, backupInfo.getMoId());
                            downloadFileCommand.setCommandListener(downloadListener);
                            List<FileInfo> mDownloadListFile;
                            mDownloadListFile = ListUtils.getNeedDownloadFile(unSelectFileList, photoList);
                            downloadFileCommand.setFileInfoList(mDownloadListFile);
                            downloadFileCommand.setFrom("from_history");
                            try {
                                downloadFileCommand.exec(deviceManger);
                            } catch (Exception e) {
                                isDownloadInterrupted = true;
                                photoFailedList.clear();
                                // The failed set is rebuilt by calling the same helper with the
                                // success list in the place the unselected list took, applied to
                                // the list that was sent. The counter is then set from its size
                                // rather than added to.
                                photoFailedList.addAll(ListUtils.getNeedDownloadFile(downloadFileCommand.getSuccessList(), mDownloadListFile));
                                photoFailedCount = photoFailedList.size();
                                throw new DeviceException((e.getCause() != null ? e.getCause() : e).getLocalizedMessage());
                            }
                            photoFailedList.clear();
                            photoFailedList.addAll(downloadFileCommand.getFailedList());
                            photoFailedCount = photoFailedList.size();
                        }
                        break;
                    case Video:
                        List<FileInfo> videoList = new ArrayList<>();
                        videoList = getFileInfoList(backupInfo,deviceManger,FileType.Video);
                        if (videoList.size() > 0) {
                            DownloadFileCommand downloadFileCommand = new DownloadFileCommand(mContext, backupInfo.getMoId());
                            downloadFileCommand.setCommandListener(downloadListener);
                            List<FileInfo> mDownloadVideoList;
                            mDownloadVideoList = ListUtils.getNeedDownloadFile(unSelectFileList, videoList);
                            downloadFileCommand.setFileInfoList(mDownloadVideoList);
                            downloadFileCommand.setFrom("from_history");
                            try {
                                downloadFileCommand.exec(deviceManger);
                            } catch (Exception e) {
                                isDownloadInterrupted = true;
                                videoFailedList.clear();
                                // Built the same way as for photos, from the success list and the
                                // list that was sent, so videos saved before the throw are left
                                // out of the failed set.
                                videoFailedList.addAll(ListUtils.getNeedDownloadFile(downloadFileCommand.getSuccessList(), mDownloadVideoList));
                                videoFailedCount = videoFailedList.size();
                                throw new DeviceException((e.getCause() != null ? e.getCause() : e).getLocalizedMessage());
                            }
                            videoFailedList.clear();
                            videoFailedList.addAll(downloadFileCommand.getFailedList());
                            videoFailedCount = videoFailedList.size();
                        }
                        break;
                    default:
                        break;
                }
                // Set even when nothing was fetched or fileType matched no case, so the next exec
                // call takes the retry path.
                isDownloadInterrupted = false;
            } else {
                // No-backup mode: files come from the device listing and go to localDir through
                // DownloadFileDirCommand. No failure is recorded, and isDownloadInterrupted keeps
                // its value.
                switch (fileType) {
                    case Photo:
                        List<FileInfo> photoList = new ArrayList<>();
                        // Only the exact string "from_media" selects the media listing; a null
                        // from falls through to the udisk listing.
                        if (from != null && from.equals("from_media")) {
                            photoList = getMediaFileList(deviceManger,FileType.Photo);
                        } else {
                            photoList = getUdiskFileList(deviceManger,FileType.Photo);
                        }
                        if (photoList.size() > 0) {
                            DownloadFileDirCommand downloadFileCommand = new DownloadFileDirCommand(mContext);
                            downloadFileCommand.setCommandListener(downloadListener);
                            List<FileInfo> mDownloadListFile;
                            // The udisk branches use ListUtils.getUDiskNeededFile instead of
                            // getNeedDownloadFile to combine the unselected list with the listed
                            // files.
                            mDownloadListFile = ListUtils.getUDiskNeededFile(unSelectFileList, photoList);
                            downloadFileCommand.setFileInfoList(mDownloadListFile);
                            downloadFileCommand.setFileType(fileType);
                            downloadFileCommand.setLocalDir(localDir);
                            downloadFileCommand.setShared(isShared);
                            downloadFileCommand.exec(deviceManger);
                        }
                        break;
                    case Video:
                        List<FileInfo> videoList = new ArrayList<>();
                        if (from != null && from.equals("from_media")) {
                            videoList = getMediaFileList(deviceManger,FileType.Video);
                        } else {
                            videoList = getUdiskFileList(deviceManger,FileType.Video);
                        }
                        if (videoList.size() > 0) {
                            DownloadFileDirCommand downloadFileCommand = new DownloadFileDirCommand(mContext);
                            downloadFileCommand.setCommandListener(downloadListener);
                            List<FileInfo> mDownloadVideoList;
                            mDownloadVideoList = ListUtils.getUDiskNeededFile(unSelectFileList, videoList);
                            downloadFileCommand.setFileInfoList(mDownloadVideoList);
                            downloadFileCommand.setFileType(fileType);
                            downloadFileCommand.setLocalDir(localDir);
                            downloadFileCommand.setShared(isShared);
                            downloadFileCommand.exec(deviceManger);
                        }
                        break;
                    case Doc:
                        List<FileInfo> docList = new ArrayList<>();
                        // Docs are always listed from the udisk, whatever from holds.
                        docList = getUdiskFileList(deviceManger,FileType.Doc);
                        if (docList.size() > 0) {
                            DownloadFileDirCommand downloadFileCommand = new DownloadFileDirCommand(mContext);
                            downloadFileCommand.setCommandListener(downloadListener);
                            List<FileInfo> mDownloadVideoList;
                            mDownloadVideoList = ListUtils.getUDiskNeededFile(unSelectFileList, docList);
                            downloadFileCommand.setFileInfoList(mDownloadVideoList);
                            downloadFileCommand.setFileType(fileType);
                            downloadFileCommand.setLocalDir(localDir);
                            downloadFileCommand.setShared(isShared);
                            downloadFileCommand.exec(deviceManger);
                        }
                        break;
                    case AllFile:
                        List<FileInfo> allFileList = new ArrayList<>();
                        // All files are listed from the udisk as well, whatever from holds.
                        allFileList = getUdiskFileList(deviceManger,FileType.AllFile);
                        if (allFileList.size() > 0) {
                            DownloadFileDirCommand downloadFileCommand = new DownloadFileDirCommand(mContext);
                            downloadFileCommand.setCommandListener(downloadListener);
                            List<FileInfo> mDownloadAllList;
                            mDownloadAllList = ListUtils.getUDiskNeededFile(unSelectFileList, allFileList);
                            downloadFileCommand.setFileInfoList(mDownloadAllList);
                            downloadFileCommand.setFileType(fileType);
                            downloadFileCommand.setLocalDir(localDir);
                            downloadFileCommand.setShared(isShared);
                            downloadFileCommand.exec(deviceManger);
                        }
                        break;
                    default:
                        break;
                }
            }
        }
        return null;
    }

    /**
     * Fetches contacts page by page until a page comes back null or with an empty getResult().
     * Items are taken from getContactList() while the stop test reads getResult(). If page 3 is
     * the first empty one, three requests are made. An exception from any page escapes, and the
     * pages already read are lost.
     */
    private List<ContactsInfo> getContactsList(BackupInfo info,DeviceManger deviceManger) throws Exception {
        GetContactsListCommand getContactsListCommand = new GetContactsListCommand(mContext, info.getMoId());
        List<ContactsInfo> contactsTotalList = new ArrayList<>();
        int contactsPage = 1;
        GetContactListResult contactsBufferList;
        do {
            // Post-increment sends the current number and then advances it, so the first request
            // asks for page 1.
            getContactsListCommand.setNum(contactsPage ++);
            contactsBufferList = getContactsListCommand.exec(deviceManger);
            if (contactsBufferList != null) {
                contactsTotalList.addAll(contactsBufferList.getContactList());
            }
        } while (contactsBufferList != null && contactsBufferList.getResult().size() > 0);

        return contactsTotalList;
    }

    /**
     * Same page walk as getContactsList: page numbers start at 1, items come from
     * getSmsInfoList(), and the loop stops on a null result or an empty getResult().
     */
    private List<SMSInfo> getSmsInfoList(BackupInfo info,DeviceManger deviceManger) throws Exception {
        GetSMSListCommand getSMSListCommand = new GetSMSListCommand(mContext, info.getMoId());
        List<SMSInfo> smsTotalList = new ArrayList<>();
        int smsPage = 1;
        GetCloudSMSListResult smsBufferList;
        do {
            getSMSListCommand.setNum(smsPage ++);
            smsBufferList = getSMSListCommand.exec(deviceManger);
            if (smsBufferList != null) {
                smsTotalList.addAll(smsBufferList.getSmsInfoList());
            }
        } while (smsBufferList != null && smsBufferList.getResult().size() > 0);
        return smsTotalList;
    }

    /**
     * Unlike the contact and SMS helpers, setNum here receives the count of files gathered so far:
     * 0 on the first request, then 15 after a first batch of 15. The command is built once with
     * the backup's moId and the requested type.
     */
    private List<FileInfo> getFileInfoList(BackupInfo info,DeviceManger deviceManger,FileType type) throws Exception {
        GetFileListCommand getFileListCommand = new GetFileListCommand(mContext, info.getMoId(), type);
        List<FileInfo> fileInfoTotalList = new ArrayList<>();
        GetFileListResult fileInfoBufferList;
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

    private List<FileInfo> getMediaFileList(DeviceManger deviceManger,FileType type) throws Exception {
        // Paged by offset like getFileInfoList, but through setOffset and against the device
        // listing, so no backup moId is involved.
        GetMediaListCommand getMediaListCommand = new GetMediaListCommand(mContext, 20, type);
        List<FileInfo> fileInfoTotalList = new ArrayList<>();
        GetFileListResult fileInfoBufferList;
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

    private List<FileInfo> getUdiskFileList(DeviceManger deviceManger,FileType type) throws Exception {
        GetUdiskFileCommand getUdiskFileCommand = new GetUdiskFileCommand(mContext, 20, type);
        List<FileInfo> fileInfoTotalList = new ArrayList<>();
        GetFileListResult fileInfoBufferList;
        do {
            int offset = fileInfoTotalList.size();
            getUdiskFileCommand.setOffset(offset);
            // Category and dirId are set again before every request, so each page is asked for the
            // same category and folder.
            getUdiskFileCommand.setCategory("all_disk_file");
            getUdiskFileCommand.setDirId(dirId);
            fileInfoBufferList = getUdiskFileCommand.exec(deviceManger);
            if (fileInfoBufferList != null) {
                fileInfoTotalList.addAll(fileInfoBufferList.getFileInfoList());
            }
        } while (fileInfoBufferList != null && fileInfoBufferList.getResult().size() > 0);
        return fileInfoTotalList;
    }


    /**
     * An inner class, so it can reach the outer command's directPostProgressMessage. The start,
     * result, error, cancel and completion callbacks are empty, so those events from sub-commands
     * have no effect here.
     */
    private class DownloadListener implements CommandListener<Void> {

        @Override
        public void onStart() {

        }

        @Override
        public void onResult(Void aVoid) {

        }

        @Override
        public void onError(Exception e) {

        }

        @Override
        public void onCancel() {

        }

        @Override
        public void onProgress(CommandProgress progress) {
            // Progress from whichever sub-command is running is posted as this command's own
            // progress, with no mapping between stages.
            directPostProgressMessage(progress);
        }

        @Override
        public void onComplete() {

        }
    }

}
