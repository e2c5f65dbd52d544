/*
 * Uploads photos, videos or other files to the device in the background through
 * HMIAdapter.uploadCameraAndVideo, then sends thumbnail data for each file with
 * uploadFileThumToUdisk. Callers set the type with setType and the files with setFileInfo or
 * setFileInfoList before exec, and nothing is uploaded unless fileInfo is non-null. Cancellation
 * uses the adapter's separate "Ex" cancel flag, set through setExTaskCanceled. exec returns the
 * fileInfo field, or null when cancelled between files.
 */
package com.garlanix.cloud.disk.command;

import android.content.Context;
import android.os.SystemClock;
import android.text.TextUtils;

import com.garlanix.cloud.R;
import com.garlanix.cloud.disk.DeviceManger;
import com.garlanix.cloud.disk.HMIAdapter;
import com.garlanix.cloud.disk.command.listener.DefaultProgress;
import com.garlanix.cloud.exeption.DeviceException;
import com.garlanix.cloud.model.FileInfo;
import com.garlanix.cloud.model.enums.FileType;
import com.garlanix.disk.lib.TransferCallBack;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * 设备自动上传指令
 */
public class UploadInBackgroudCommand extends DeviceCommand<FileInfo> {

    private FileType fileType;
    /**
     * Last file passed to setFileInfo. exec uses it as its gate and returns it.
     */
    private FileInfo fileInfo;
    /**
     * Files to upload. setFileInfo appends to this list, and setFileInfoList replaces it with the
     * caller's collection.
     */
    private List<FileInfo> fileInfoList = new ArrayList<>();
    private boolean isCanceled = false;

    private static final String TAG = UploadInBackgroudCommand.class.getSimpleName();
    private static final boolean DEBUG = false;

    public UploadInBackgroudCommand(Context context) {
        super(context);
    }

    @Override
    public FileInfo exec(DeviceManger host) throws Exception {

        final DefaultProgress progress = new DefaultProgress();
        final HMIAdapter adapter = HMIAdapter.getInstance();
        final List<FileInfo> resultList = new ArrayList<>();
        TransferCallBack callBack = new TransferCallBack() {
            long fileFlag = 0;
            long fileFinishSize = 0;
            long lastSendTime = 0;
            @Override
            public void onTransfer(long fileSize, long uploadFinishSize) {
                // A cancel seen during a transfer releases the callback and posts cancel from
                // inside the callback.
                if (isCanceled || adapter.isExCanceled()) {
                    adapter.releaseTransferCallBack();
                    postCancel();
                    return;
                }

                if (fileFlag == 0 || fileFlag != fileSize) {
                    fileFlag = fileSize;
                    fileFinishSize = 0;
                }
                // The finish size ends as the latest value reported by the upload. The 50 ms check
                // only records the time, and no progress message is posted from this callback.
                progress.addFinishSize(uploadFinishSize);
                progress.setFinishSize(uploadFinishSize);
                fileFinishSize += uploadFinishSize;
                long curTime = SystemClock.elapsedRealtime();
                if (lastSendTime == 0 || curTime - lastSendTime > 50) {
                    lastSendTime = curTime;
                }
            }

            @Override
            public void alreadyTransfer(boolean callback, long size) {
                if (callback) {
                    postComplete();
                    progress.setFinishSize(size);
                }
            }
        };
        try {
            // The prefix passed to the adapter is one fixed string for photos and another for
            // videos. Other types use an empty prefix.
            String prexName = "";
            if (fileType == FileType.Photo) {
                progress.setFileType(FileType.Photo.getCode());
                prexName = "$0$1";
            } else if (fileType == FileType.Video) {
                progress.setFileType(FileType.Video.getCode());
                prexName = "$0$2";
            }
            // fileType must be set before exec, because its code is read here unconditionally.
            progress.setFileType(fileType.getCode());
            if (fileInfo != null) {
                // 统计文件总数量和字节数
                int count = fileInfoList.size();
                long totalSize = 0;
                for (FileInfo file : fileInfoList) {
                    totalSize += file.getSize();
                }
                progress.setTotalCount(count);
                progress.setTotalSize(totalSize);
                progress.setFinishSize(0);
                postProgressMessage(progress);
                int face = 0;
                for (FileInfo file : fileInfoList) {
                    if (isCanceled || adapter.isExCanceled()) {
                        adapter.releaseTransferCallBack();
                        postCancel();
                        return null;
                    }
                    // Counter for the "n/count" message, starting at 1. The third of ten files
                    // shows "3/10".
                    face++;
                    if (fileType == FileType.Photo) {
                        progress.setMessage(mContext.getString(R.string.sync_photo_loading) + " " + face + "/" + count);
                    } else if (fileType == FileType.Video) {
                        progress.setMessage(mContext.getString(R.string.sync_video_loading) + " " + face + "/" + count);
                    } else {
                        progress.setMessage(mContext.getString(R.string.sync_file_loading) + " " + face + "/" + count);
                    }

                    String path = adapter.uploadCameraAndVideo(file, prexName, callBack);
                    if (DEBUG)
                        log.w(TAG, "exec: uploadFile: " + file.getName() + " thumPath: " + path);
                    log.w("denglin", "uploadCameraAndVideo thumbName = " + path);
                    // Files whose upload returns an empty path are collected in resultList. That
                    // list is then passed with each later thumbnail upload.
                    if (TextUtils.isEmpty(path)) {
                        resultList.add(file);
                    } else {
                        // A returned path equal to "-1013" aborts the whole run with a
                        // DeviceException carrying that code.
                        if (path.equals("-1013")) {
                            log.w("picture_cloud", " uploadFileToUdisk WIRELESS_ERROR_MEM_ERROR = " + path);
                            throw new DeviceException("-1013");
                        }

                        int resCode = adapter.uploadFileThumToUdisk(resultList, file, prexName);
                        log.w("denglin", "uploadFileThumToUdisk resCode = " + resCode);
                        if (DEBUG)
                            log.w(TAG, "exec(): uploadThumOnBackground: code: " + resCode);
                    }
                }
            }
        } finally {
            // A failure while releasing is logged and swallowed, so it cannot replace an exception
            // thrown by the upload.
            try {
                adapter.releaseTransferCallBack();
            } catch (Exception e) {
                log.w("UploadInBackgroudCommand", " uploadFileInfoRelease 上传完后 释放资源 失败");
                e.printStackTrace();
            }

        }
        return fileInfo;
    }

    @Override
    public void setExTaskCanceled(boolean canceled) {
        // Also sets the adapter's shared "Ex" flag, which the callback and the file loop read
        // through isExCanceled.
        this.isCanceled = canceled;
        HMIAdapter.getInstance().setExCanceled(isCanceled);
    }

    public void setFileInfo(FileInfo info) {
        this.fileInfo = info;
        // Both sets the gate field and adds the file to the upload list, so a file can be appended
        // to a list supplied earlier.
        fileInfoList.add(info);
    }

    public void setFileInfoList(Collection<FileInfo> list){
        // Keeps the caller's collection itself rather than a copy. The collection must be a List
        // at runtime, and later setFileInfo calls add to it.
        this.fileInfoList = (List<FileInfo>) list;
    }

    public void setType(FileType type) {
        this.fileType = type;
    }
}
