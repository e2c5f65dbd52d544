/*
 * Uploads a batch of local photos, videos or other files to a disk through the HMIAdapter
 * singleton, reporting progress and per-file outcomes. The setters fill the command's state before
 * exec runs. exec takes the list given by setFileInfoList or, when all-select is on, loads the
 * list from the local photo or video DAO and excludes the unselected entries. It then drops
 * unusable entries, sums their sizes and uploads each file. One TransferCallBack, shared by every
 * upload in the run, turns byte counts into file and overall percentages on a DefaultProgress.
 * Cancellation is read from this command's flag and from the adapter's two cancel flags.
 */
package com.garlanix.cloud.controller.operate.command;

import android.content.Context;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.Log;

import com.garlanix.cloud.R;
import com.garlanix.cloud.controller.operate.listener.TransferFileCommandListener;
import com.garlanix.cloud.disk.DeviceManger;
import com.garlanix.cloud.disk.HMIAdapter;
import com.garlanix.cloud.disk.command.DeviceCommand;
import com.garlanix.cloud.disk.command.listener.CommandListener;
import com.garlanix.cloud.disk.command.listener.DefaultProgress;
import com.garlanix.cloud.exeption.DeviceException;
import com.garlanix.cloud.model.FileInfo;
import com.garlanix.cloud.model.enums.FileType;
import com.garlanix.cloud.model.results.TransferDataListResult;
import com.garlanix.cloud.provider.LocalPhotoDao;
import com.garlanix.cloud.provider.LocalVideoDao;
import com.garlanix.cloud.utils.ListUtils;
import com.garlanix.disk.lib.TransferCallBack;

import java.io.File;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class SyncFileDirCommand extends DeviceCommand<TransferDataListResult<FileInfo>> {

    private static final String TAG = SyncFileDirCommand.class.getSimpleName();
    private static final boolean DEBUG = false;

    /**
     * Files to upload; exec may replace it with the DAO result when all-select is on, and it
     * prunes entries from it in place.
     */
    private List<FileInfo> fileInfoList = new ArrayList<FileInfo>();

    private FileType fileType;

    private String targetDir;

    /**
     * Local cancel flag, read before the run, before each file and on every transfer callback.
     */
    private boolean isCanceled = false;

    private boolean isAllSelect = false;

    /**
     * Entries the user deselected; only consulted when all-select is on.
     */
    private List<FileInfo> unSelectList = new ArrayList<FileInfo>();

    public SyncFileDirCommand(Context context) {
        super(context);
    }

    /**
     * Photos are loaded with the progress, listener and deselected count passed through, videos
     * without them, and any other type yields an empty list.
     */
    private List<FileInfo> getFileList(final DefaultProgress progress,
                                       final CommandListener<TransferDataListResult<FileInfo>> listener, int selectCount) {
        List<FileInfo> fileList = new ArrayList<>();
        if (fileType.equals(FileType.Photo)) {
            LocalPhotoDao dao = new LocalPhotoDao(mContext);
            fileList = dao.getAllFromLocal(progress, listener, selectCount);
        } else if (fileType.equals(FileType.Video)) {
            LocalVideoDao dao = new LocalVideoDao(mContext);
            fileList = dao.getAllFromLocal();
        }
        return fileList;
    }

    @Override
    public TransferDataListResult<FileInfo> exec(DeviceManger client)
            throws Exception {
        final DefaultProgress progress = new DefaultProgress();

        final TransferDataListResult<FileInfo> result = new TransferDataListResult<FileInfo>();
        List<FileInfo> successList = new ArrayList<FileInfo>();
        List<FileInfo> failedList = new ArrayList<FileInfo>();

        final HMIAdapter hmiAdapter = HMIAdapter.getInstance();
        TransferCallBack callBack = new TransferCallBack() {
            // Size of the file currently transferring, used to tell when callbacks have moved on
            // to a new file.
            long fileFlag = 0;
            long fileFinishSize = 0;
            long lastSendTime = 0; // 记录上次发送时间

            @Override
            public void alreadyTransfer(boolean isUploaded, long total) {
                // A file the disk already holds counts as finished, so the overall percent still
                // reaches 100.
                if (isUploaded) {
                    postComplete();
                    progress.addFinishSize(total);
                    log.w("SyncFile", " alreadyTransfer isUploaded = true total = " + total);
                }
            }

            @Override
            public void onTransfer(long total, long finish) {
                if (isCanceled || hmiAdapter.isCanceled() || hmiAdapter.isExCanceled()) {
                    hmiAdapter.releaseTransferCallBack();
                    postCancel();
                    return;
                }
                // A change in total marks a new file, so the per-file byte count restarts from
                // zero.
                if (fileFlag == 0 || fileFlag != total) {
                    fileFlag = total;
                    fileFinishSize = 0;
                }
                fileFinishSize = finish;
                // Once a file's bytes are complete, its size is folded into the run-wide finished
                // size. Clearing the per-file count keeps those bytes from being counted twice.
                // Example: totalSize 300, a finished 100-byte file and 50 of 200 bytes of the next
                // give 150, so 50% overall.
                if (fileFinishSize >= total) {
                    progress.addFinishSize(total);
                    fileFinishSize = 0;
                } else {
                    fileFinishSize = finish;
                }
                long toFinishSize = fileFinishSize + progress.getFinishSize();
                progress.setProgressPercent((double) (finish * 100.0
                        / total));
                Log.i("sync_trace", " onTransfer fileFinishSize = " + fileFinishSize + " progress.getTotal = " + total);
                progress.setAllProgressPercent((double) (toFinishSize * 100.0 / progress
                        .getTotalSize()));
                long nowSendTime = SystemClock.elapsedRealtime();
                // Throttles progress posts to at most one per 50 ms of elapsed realtime; the first
                // callback always posts.
                if (lastSendTime == 0 || nowSendTime - lastSendTime > 50) {
                    postProgressMessage(progress);
                    lastSendTime = nowSendTime;
                }

            }

        };
        try {
            // Cancel before any work: release the adapter callback, notify, and return an empty
            // result.
            if (isCanceled || hmiAdapter.isCanceled() || hmiAdapter.isExCanceled()) {
                hmiAdapter.releaseTransferCallBack();
                postCancel();
                return result;
            }
            result.setFileType(fileType);
            progress.setFileType(fileType.getCode());
            progress.setFinishCount(0);
            if (isAllSelect) {
                progress.setMessage(mContext.getString(R.string.sync_file_loading_data) + " ......");
                postProgressMessage(progress);
                List<FileInfo> tmp = new ArrayList<>();
                // For AllFile nothing is loaded, and an empty load leaves fileInfoList as set by
                // the caller.
                if (fileType != FileType.AllFile) {
                    tmp = getFileList(progress, getCommandListener(), unSelectList != null ? unSelectList.size() : 0);
                }
                if (!tmp.isEmpty()) {
                    if (unSelectList != null && !unSelectList.isEmpty()) {
                        fileInfoList = ListUtils.getNeedDownloadFile(unSelectList, tmp);
                    } else {
                        fileInfoList = tmp;
                    }
                }
            }
            if (fileInfoList == null || fileInfoList.isEmpty()) {
                // An empty list returns null rather than the result object, so callers must handle
                // null.
                return null;
            }
            // Taken before the filter below, so the index/total message and the total count
            // include entries that get removed.
            int total = fileInfoList.size();

            // 获取总大小
            int count = fileInfoList.size();
            long totalSize = 0;
            // Walks backwards so remove(i) never shifts an entry that has yet to be visited. WebP
            // files, missing or zero-length files and directories are removed; the others add
            // their recorded size to totalSize.
            for (int i = count - 1; i >= 0; i--) {
                FileInfo fileInfo = fileInfoList.get(i);
                if (fileInfo.getName().endsWith(".webp") || fileInfo.getName().endsWith(".WEBP")) {
                    fileInfoList.remove(i);
                } else {
                    File file = new File(fileInfo.getPath());
                    if (!file.exists() || file.length() == 0L || fileInfoList.get(i).isDirectory()) {
                        fileInfoList.remove(i);
                    } else {
                        totalSize += fileInfoList.get(i).getSize();
                    }
                }
            }
            progress.setTotalCount(total);
            progress.setTotalSize(totalSize);
            progress.setFinishSize(0);
            int exist = 0;
            result.setTotal(total);
            hmiAdapter.getCloudDiskInfo();
            // Finish count is zero here, so this posts 0% before the first upload.
            progress.setProgressPercent((double) (progress.getFinishCount() * 100.0 / progress
                    .getTotalCount()));
            postProgressMessage(progress);
            int index = 1;
            // Cancel ends the loop but still returns the partial result, with the callback
            // released in finally.
            for (FileInfo fileInfo : fileInfoList) {
                if (isCanceled || hmiAdapter.isCanceled() || hmiAdapter.isExCanceled()) {
                    break;
                }
                int errorStep = 0;
                // An empty response code counts as a failed attempt and retries, so each file gets
                // at most two attempts. A non-empty code ends the attempts via the break at the
                // bottom.
                while (errorStep < 2) {
                    if (fileType == FileType.Photo) {
                        progress.setMessage(mContext.getString(R.string.sync_photo_loading) + " " + index + "/" + total);
                    } else if (fileType == FileType.Video) {
                        progress.setMessage(mContext.getString(R.string.sync_video_loading) + " " + index + "/" + total);
                    } else {
                        progress.setMessage(mContext.getString(R.string.sync_file_loading) + " " + index + "/" + total);
                    }
                    progress.setPath(fileInfo.getPath());
                    String resCode = hmiAdapter.uploadFileToUdisk(targetDir, fileInfo, total, callBack);
                    if (TextUtils.isEmpty(resCode)) {
                        errorStep += 1;
                        if (TextUtils.isEmpty(resCode)) {
                            // The contains check keeps a file listed once in the failed list even
                            // when both attempts fail.
                            if (!failedList.contains(fileInfo)) {
                                failedList.add(fileInfo);
                            }
                            result.setFailedList(failedList);
                        }
                        continue;
                    }
                    // This code counts the file as already present: it is tallied in exist and
                    // treated as a success.
                    if (resCode.equals("-1007")) {
                        index++;
                        exist++;
                        result.setExist(exist);
                        if (!successList.contains(fileInfo)) {
                            successList.add(fileInfo);
                        }
                        result.setSuccessList(successList);
                    } else if (resCode.equals("-1013")) {
                        if (!failedList.contains(fileInfo)) {
                            failedList.add(fileInfo);
                        }
                        result.setFailedList(failedList);
                    } else {
                        // Any other code is success. A thumbnail upload follows, and
                        // onDataComplete is posted only when its code is non-negative. The file
                        // joins the success list either way.
                        index++;
                        int resCodeThum = 0;
                        if (fileInfo.getFileType() == FileType.Video) {
                            resCodeThum = hmiAdapter.uploadFileThumToUdisk(
                                    failedList, fileInfo, targetDir);
                            log.w("sync_backup", "video uploadFileThumToUdisk resCode = " + resCodeThum);
                            if (resCodeThum >= 0) {
                                postDataComplete(fileInfo);
                            }
                        } else {
                            resCodeThum = hmiAdapter.uploadFileThumToUdisk(
                                    failedList, fileInfo, targetDir);
                            log.w("sync_backup", "photo uploadFileThumToUdisk resCode = " + resCodeThum);
                            if (resCodeThum >= 0) {
                                postDataComplete(fileInfo);
                            }
                        }
                        if (!successList.contains(fileInfo)) {
                            successList.add(fileInfo);
                        }

                        result.setSuccessList(successList);
                    }
                    break;
                }
            }
        } catch (DeviceException e) {
            log.w("sync_backup", " DeviceException e " + e.getMessage());
            result.setException(true);
            result.setDiskMemOut(true);
            if (client != null) {
                boolean isDisconnected = !client.isConnected();
            }
        } finally {
            try {
                // Runs on every exit, including the early cancel return, so the shared callback is
                // released from the adapter; a failure here is logged, not thrown.
                hmiAdapter.releaseTransferCallBack();
            } catch (Exception e) {
                e.printStackTrace();
                log.w("sync_backup", " releaseTransferCallBack e " + e.getMessage());
            }
        }
        return result;
    }

    @Override
    public void setCanceled(boolean isCanceled) {
        this.isCanceled = isCanceled;
        HMIAdapter.getInstance().setCanceled(this.isCanceled);
    }

    public void setTargetDir(String targetDir) {
        this.targetDir = targetDir;
    }

    /**
     * Copies into the existing list, so later changes to the caller's collection do not affect it;
     * null just clears it.
     */
    public void setUnSelectList(Collection<FileInfo> unSelectList) {
        this.unSelectList.clear();
        if (unSelectList != null) {
            this.unSelectList.addAll(unSelectList);
        }
    }

    /**
     * Same copy-and-clear rule as setUnSelectList; with all-select on, exec may overwrite this
     * list.
     */
    public void setFileInfoList(Collection<FileInfo> fileList) {
        this.fileInfoList.clear();
        if (fileList != null) {
            this.fileInfoList.addAll(fileList);
        }
    }

    public void setType(FileType fileType) {
        this.fileType = fileType;
    }

    public void setAllSelect(boolean isAllSelect) {
        this.isAllSelect = isAllSelect;
    }

    /**
     * commandListener must be a TransferFileCommandListener or the cast throws; the callback is
     * posted on sHandler rather than called on the uploading thread.
     */
    public void postDataComplete(final FileInfo fileInfo) {
        final TransferFileCommandListener listener = (TransferFileCommandListener) commandListener;
        if (listener != null) {
            sHandler.post(new Runnable() {

                @Override
                public void run() {
                    listener.onDataComplete(fileInfo);
                }
            });
        }
    }

    /**
     * Same cast and handler-posting pattern as postDataComplete, delivering the whole result to
     * onError.
     */
    public void postDataError(final TransferDataListResult<FileInfo> result) {
        final TransferFileCommandListener listener = (TransferFileCommandListener) commandListener;
        if (listener != null) {
            sHandler.post(new Runnable() {

                @Override
                public void run() {
                    listener.onError(result);
                }
            });
        }
    }

    @Override
    public void setExTaskCanceled(boolean data) {
        HMIAdapter.getInstance().setExCanceled(data);
    }

}
