/*
 * Uploads a queued batch of local files through the HMIAdapter singleton and tracks progress in
 * one DefaultProgress. Callers queue files with setFileInfoList or setFileInfo, set a type with
 * setType, then call exec. exec registers one FileUploadListener with uploadFileInfoInit. It
 * uploads each file that exists and is non-empty with uploadFile2Udisk, then runs
 * GetTypeListCommand, and the finally block calls uploadFileInfoRelease whether or not those steps
 * complete. The listener's callbacks feed byte counts into the same progress object that exec
 * fills with totals and messages.
 */
package com.garlanix.cloud.device.command;

import android.content.Context;
import android.os.SystemClock;

import com.garlanix.cloud.R;
import com.garlanix.cloud.api.FileUploadListener;
import com.garlanix.cloud.api.HMIAdapter;
import com.garlanix.cloud.device.DeviceManger;
import com.garlanix.cloud.model.FileInfo;
import com.garlanix.cloud.model.enums.FileType;
import com.garlanix.common.utils.StorageUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class UploadInBackgroudCommand extends DeviceCommand<FileInfo> {
    private static final String TAG = UploadInBackgroudCommand.class.getSimpleName();
    private static final boolean DEBUG = false;
    /**
     * Starts as an empty list, so setFileInfo can add to it without a prior setFileInfoList call.
     */
    private List<FileInfo> fileInfoList = new ArrayList<FileInfo>();
    private FileInfo fileInfo;
    private FileType fileType;

    public UploadInBackgroudCommand(Context context) {
        super(context);
    }

    /**
     * Replaces the queue with the given collection, which must really be a List because it is
     * cast. Files added earlier with setFileInfo are dropped, and later setFileInfo calls add into
     * the caller's collection.
     */
    public void setFileInfoList(Collection<FileInfo> fileInfoList) {
        this.fileInfoList = (List<FileInfo>) fileInfoList;
    }

    /**
     * Remembers the file as the value exec returns and also appends it to the queue. Calling it
     * twice queues two files and returns the second.
     */
    public void setFileInfo(FileInfo fileInfo) {
        this.fileInfo = fileInfo;
        this.fileInfoList.add(fileInfo);
    }

    public void setType(FileType type) {
        this.fileType = type;
    }

    @Override
    public FileInfo exec(DeviceManger deviceManger) throws Exception {
        final DefaultProgress progress = new DefaultProgress();
        FileUploadListener fileUploadListener = new FileUploadListener() {
            // Bytes counted for the current file; this is reset whenever onUpload reports a
            // different len.
            long fileFinishSize = 0;
            // Last len seen. A new len is treated as the start of a new file: len 4000 arriving
            // after len 2500 resets fileFinishSize to 0.
            long fileFlag = 0;

            // 记录上次发送消息时间
            long lastSendTime = 0;

            @Override
            public void onAlreadyUpload(boolean stopUploading, long localIndex) {
                // Only a stop signal completes the progress, and the finish size is then set to
                // the local index the adapter reported.
                if (stopUploading) {
                    postComplete();
                    progress.setFinishSize(localIndex);
                }
            }

            @Override
            public void onUpload(long len, long localIndex) {

                if (fileFlag == 0 || fileFlag != len) {
                    fileFlag = len;
                    fileFinishSize = 0;
                }

                progress.addFinishCount(localIndex);
                progress.setFinishSize(localIndex);

                fileFinishSize += localIndex;
                // 限制刷新间隔为50毫秒
                long now = SystemClock.elapsedRealtime();
                if (lastSendTime == 0 || (now - lastSendTime) > 50L) {
                    lastSendTime = now;
                }

            }
        };

        HMIAdapter mHMIAdapter = HMIAdapter.getInstance(mContext);
        try {
            mHMIAdapter.uploadFileInfoInit(fileUploadListener);
            if (fileType == FileType.Photo) {
                progress.setFileType(FileType.Photo);
            }else if(fileType == FileType.Video){
                progress.setFileType(FileType.Video);
            } else { // 其他
                progress.setFileType(FileType.Other);
            }

            progress.setFileType(fileType);

            // Nothing is uploaded unless at least one file was queued.
            if (!fileInfoList.isEmpty()) {
                int fileTotalCount;
                int fileFinishCount = 0;
                // The total size sums getSize over every queued file, including files skipped
                // below because they are missing or empty.
                long fileTotalSize = 0;
                fileTotalCount = fileInfoList.size();
                for (FileInfo file : fileInfoList) {
                    fileTotalSize += file.getSize();
                }
                progress.setTotalCount(fileTotalCount);
                progress.setTotalSize(fileTotalSize);
                progress.setFinishSize(0);

                for (FileInfo info : fileInfoList) {
                    File file = new File(info.getPath());
                    // Skipped files are not counted, so the numerator counts only files actually
                    // sent while the denominator stays at the queued total. With 3 queued and the
                    // second missing, the messages read 1/3 and then 2/3.
                    if (!file.exists() || file.length() == 0) { // 本地文件不存在或者文件大小等于0
                        continue;
                    }
                    fileFinishCount++;

                    // Messages are set before each upload starts. Files of any type other than
                    // Photo and Video are uploaded without changing the message.
                    if (FileType.Photo == info.getFileType()) {
                        progress.setMessage(mContext.getString(R.string.sync_photo_loading) + " " + fileFinishCount + "/"
                                + fileTotalCount);
                        progress.setAllMessage(mContext.getString(R.string.sync_photo_loading) + " "
                                + StorageUtils.translateSize(progress.getFinishSize()) + "/"
                                + StorageUtils.translateSize(progress.getTotalSize()));
                    } else if (FileType.Video == info.getFileType()) {
                        progress.setMessage(mContext.getString(R.string.sync_video_loading) + " " + fileFinishCount + "/"
                                + fileTotalCount);
                        progress.setAllMessage(mContext.getString(R.string.sync_video_loading) + " "
                                + StorageUtils.translateSize(progress.getFinishSize()) + "/"
                                + StorageUtils.translateSize(progress.getTotalSize()));
                    }
                    // Byte progress for this file comes back through fileUploadListener, which is
                    // shared by every file in the batch.
                    mHMIAdapter.uploadFile2Udisk(info, fileUploadListener);
                }

                // Runs on the same device manager after the batch, and only when the queue was not
                // empty.
                GetTypeListCommand getTypeListCommand = new GetTypeListCommand(mContext);
                getTypeListCommand.exec(deviceManger);
            }
        } finally {
            try {
                // Release runs even if init or an upload throws. Its own exception is only
                // printed, so the original exception still propagates.
                mHMIAdapter.uploadFileInfoRelease();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // Returns the last file passed to setFileInfo, or null if only setFileInfoList was used.
        return fileInfo;
    }

}
