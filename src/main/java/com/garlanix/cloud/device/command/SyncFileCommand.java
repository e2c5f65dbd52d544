/*
 * Uploads photo or video files through HMIAdapter and reports both a file count and a byte-based
 * overall progress. exec uses the supplied list, or loads every local file of the type and filters
 * it against the unselected collection. It sums the sizes of files that exist and are non-empty,
 * then uploads them one by one, checking cancellation and cloud-disk free space before each. An
 * anonymous FileUploadListener turns the adapter's byte callbacks into per-file and overall
 * percentages, posting at most once per 500 ms. uploadFileInfoInit comes first, and
 * uploadFileInfoRelease always runs in the finally block.
 */
package com.garlanix.cloud.device.command;

import android.content.Context;
import android.os.SystemClock;
import android.util.Log;

import com.garlanix.cloud.R;
import com.garlanix.cloud.api.FileUploadListener;
import com.garlanix.cloud.api.HMIAdapter;
import com.garlanix.cloud.dao.LocalPhotoDao;
import com.garlanix.cloud.dao.LocalVideoDao;
import com.garlanix.cloud.exeption.DeviceException;
import com.garlanix.cloud.device.DeviceManger;
import com.garlanix.cloud.model.CloudDiskInfo;
import com.garlanix.cloud.model.FileInfo;
import com.garlanix.cloud.model.enums.FileType;
import com.garlanix.cloud.utils.ListUtils;
import com.garlanix.common.utils.StorageUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;

public class SyncFileCommand extends DeviceCommand<Void> {
    private static final String TAG = SyncFileCommand.class.getSimpleName();
    private static final boolean DEBUG = false;

    private FileType fileType;
    private Collection<FileInfo> fileInfoList;
    private Collection<FileInfo> unSelectList;
    private Collection<FileInfo> successList;
    private Collection<FileInfo> failedList;
    /**
     * Cancellation is also mirrored into the HMIAdapter singleton. Both the upload loop and the
     * listener check this flag and the adapter's flag.
     */
    private boolean isCanceled = false;
    private Collection<Long> ids;

    public SyncFileCommand(Context context) {
        super(context);
    }

    public void setFileInfoList(Collection<FileInfo> list) {
        this.fileInfoList = list;
    }

    public void setUnSelectList(Collection<FileInfo> list) {
        this.unSelectList = list;
    }

    @Override
    public void setCanceled(boolean isCanceled) {
        this.isCanceled = isCanceled;
        HMIAdapter.getInstance(this.getContext()).setCancelUpload(this.isCanceled);
    }

    public Collection<FileInfo> getSuccessList() {
        return successList;
    }

    public Collection<FileInfo> getFailedList() {
        return failedList;
    }

    /**
     * Sets the file type as well as the ids.
     */
    public void setIds(Collection<Long> ids, FileType type) {
        this.ids = ids;
        fileType = type;
    }

    public void setType(FileType type) {
        this.fileType = type;
    }

    @Override
    public Void exec(DeviceManger deviceManger) throws Exception {

        final DefaultProgress progress = new DefaultProgress();
        // 图片上传 需要上报给界面的状态
        failedList = new HashSet<FileInfo>();
        successList = new HashSet<FileInfo>();

        FileUploadListener fileUploadListener = new FileUploadListener() {
            long fileFinishSize = 0;
            // Holds the size of the file being reported. A size different from the previous one is
            // treated as a new file and resets fileFinishSize.
            long fileFlag = 0;  //用于判断是否是同一个适配的标识
            long lastSendTime = 0; //上一次更新时间

            @Override
            public void onAlreadyUpload(boolean isAlreadyUpload, long finishSize) {
                if (isAlreadyUpload) {
                    SyncFileCommand.this.postComplete();
                    progress.addFinishSize(finishSize);
                }
            }

            @Override
            public void onUpload(long size, long uploadSize) {
                // Once cancelled, progress callbacks no longer change or post progress.
                if (isCanceled || (HMIAdapter.getInstance(getContext()).getIsCancelUpload())) {
                    return;
                }
                if (fileFlag == 0 || fileFlag != size) {
                    fileFlag = size;
                    fileFinishSize = 0;
                }
                // A completed file's size is added to the finished bytes, which feed the overall
                // percent below.
                if (uploadSize >= size) {
                    progress.addFinishSize(size);
                }
                fileFinishSize = uploadSize;
                progress.setProgressPercent(fileFinishSize * 100.0 / size);

                // Finished bytes plus the current file's partial bytes. The partial amount is
                // dropped once the file completes, because it is already counted. Example: total
                // 1000, finished 400, a 300-byte file at 150 gives 550 * 100.0 / 1000 = 55.0. At
                // completion, finished becomes 700, giving 70.0.
                progress.setAllProgressPercent((progress.getFinishSize() + (uploadSize >= size ? 0 : uploadSize)) * 100.0 / progress.getTotalSize());

                long now = SystemClock.elapsedRealtime();
                // The first callback always posts. After that, a post happens only when more than
                // 500 ms have passed on the monotonic clock.
                if (lastSendTime == 0 || now - lastSendTime > 500) {
                    SyncFileCommand.this.postProgressMessage(progress);
                    lastSendTime = now;
                }
            }
        };

        HMIAdapter hmiAdapter = HMIAdapter.getInstance(mContext);
        try {
            hmiAdapter.uploadFileInfoInit(fileUploadListener);
            if (fileType == FileType.Photo) {
                progress.setFileType(FileType.Photo);
            } else if (fileType == FileType.Video) {
                progress.setFileType(FileType.Video);
            }
            progress.setFileType(this.fileType);

            // 首先判断 当前扫描到的文件列表是否为空
            if (fileInfoList == null || fileInfoList.isEmpty()) {
                progress.setFinishCount(0);
                progress.setMessage(this.getContext().getString(R.string.sync_file_loading) + " ......");
                progress.setProgressPercent(progress.getFinishCount() * 100.0 / progress.getTotalCount());
                this.postProgressMessage(progress);

                List<FileInfo> allFiles = this.getFileList();
                // This return is inside the try, so release in the finally block still follows the
                // init above.
                if (allFiles.isEmpty()) {
                    fileInfoList = new ArrayList<FileInfo>();
                    return null;
                }

                // The unselected filter applies only when it has entries; otherwise every local
                // file is uploaded.
                if (unSelectList != null && !unSelectList.isEmpty()) {
                    fileInfoList = ListUtils.getNeedDownloadFile(unSelectList, allFiles);
                } else {
                    fileInfoList = allFiles;
                }
            }

            // Decremented below for each missing or zero-length file, so the count matches the
            // files the loop actually uploads. For example, 5 files with 1 missing gives 4.
            int fileTotalCount = fileInfoList.size();

            long totalSize = 0;
            for (FileInfo media : fileInfoList) {
                File file = new File(media.getPath());
                if (!file.exists() || file.length() == 0) {
                    fileTotalCount--;
                    continue;
                }
                // A recorded size of 0 falls back to the on-disk length.
                if (media.getSize() == 0) {
                    totalSize += file.length();
                } else {
                    totalSize += media.getSize();
                }

            }
            progress.setTotalCount(fileTotalCount);
            progress.setTotalSize(totalSize);
            progress.setFinishSize(0);

            int fileFinishCount = 0;
            for (FileInfo media : fileInfoList) {
                // Checked before each file. The loop writes its own flag into the adapter,
                // detaches the adapter's listener, posts a cancel and stops. GetTypeListCommand
                // still runs afterwards.
                if (isCanceled || (hmiAdapter.getIsCancelUpload())) {
                    hmiAdapter.setCancelUpload(isCanceled);
                    hmiAdapter.setFileUploadListener(null);
                    postCancel();
                    break;
                }
                File file = new File(media.getPath());
                if (!file.exists() || file.length() == 0) {
                    Log.i("denglin", " 上传文件size == 0  " + media.getPath() + media.getSize());
                    continue;
                }
                // The check compares the file's recorded size, not its on-disk length, against the
                // available space. Throwing aborts the remaining files, but release still runs.
                final CloudDiskInfo cloudDiskInfo = deviceManger.getDeviceInfo().getCloudDiskInfo();
                if (cloudDiskInfo != null) {
                    if (media.getSize() >= cloudDiskInfo.getAvailable()) {
                        throw new DeviceException("-99");
                    }
                }

                // Counts files started, so the message shows the file about to upload; before the
                // second of four it reads 2/4.
                fileFinishCount++;
                if (fileType == FileType.Photo) {
                    progress.setMessage(mContext.getString(R.string.sync_photo_loading) + " " + fileFinishCount + "/" + fileTotalCount);
                    // Shows the bytes finished before this file starts.
                    progress.setAllMessage(mContext.getString(R.string.sync_photo_loading) + " " + StorageUtils.translateSize(progress.getFinishSize()) + "/" + StorageUtils.translateSize(progress.getTotalSize()));
                }else if(fileType == FileType.Video){
                    progress.setMessage(mContext.getString(R.string.sync_video_loading) + " " + fileFinishCount + "/" + fileTotalCount);
                    progress.setAllMessage(mContext.getString(R.string.sync_video_loading) + " " + StorageUtils.translateSize(progress.getFinishSize()) + "/" + StorageUtils.translateSize(progress.getTotalSize()));
                }
                this.postProgressMessage(progress);
                hmiAdapter.uploadFileInfo(media, fileUploadListener, failedList, successList);

            }
            final GetTypeListCommand getTypeListCommand = new GetTypeListCommand(mContext);
            getTypeListCommand.exec(deviceManger);
        } finally {
            // Release errors are caught and printed so they never replace an exception from the
            // try block or fail a normal run.
            try {
                hmiAdapter.uploadFileInfoRelease();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return null;
    }

    /**
     * Returns an empty list for any type other than Photo or Video, and creates a new DAO on each
     * call.
     */
    private List<FileInfo> getFileList() {
        List<FileInfo> allFileList = new ArrayList<FileInfo>();
        if (fileType.equals(FileType.Photo)) {
            LocalPhotoDao photo = new LocalPhotoDao(mContext);
            allFileList = photo.getAllFromLocal();
        } else if (fileType.equals(FileType.Video)) {
            LocalVideoDao video = new LocalVideoDao(mContext);
            allFileList = video.getAllFromLocal();
        }
        return allFileList;
    }
}
