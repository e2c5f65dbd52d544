/*
 * Copies files on the disk to the folder given by targetId, one file at a time, through the
 * HMIAdapter singleton. The copy list is either selectList or, when isAll is set, the full paged
 * listing of dirId filtered for fileType with cancelList removed by ListUtils. A single
 * DefaultProgress is shared by the loop in exec and by the TransferCallBack. The loop counts
 * files, and the callback turns byte counts into per-file and overall percentages. The setters
 * must be called before exec. Cancellation comes from this command's flag or the adapter's own
 * flag, and the transfer callback is released on every exit.
 */
package com.garlanix.cloud.controller.display.command;

import android.content.Context;
import android.os.SystemClock;

import com.garlanix.cloud.R;
import com.garlanix.cloud.controller.operate.listener.TransferFileCommandListener;
import com.garlanix.cloud.disk.DeviceManger;
import com.garlanix.cloud.disk.HMIAdapter;
import com.garlanix.cloud.disk.command.DeviceCommand;
import com.garlanix.cloud.disk.command.GetDiskFileListCommand;
import com.garlanix.cloud.disk.command.listener.DefaultProgress;
import com.garlanix.cloud.exeption.DeviceException;
import com.garlanix.cloud.model.FileInfo;
import com.garlanix.cloud.model.enums.FileType;
import com.garlanix.cloud.model.results.GetFileListResult;
import com.garlanix.cloud.model.results.TransferDataListResult;
import com.garlanix.cloud.utils.ListUtils;
import com.garlanix.disk.lib.TransferCallBack;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;

/**
 * 功能：文件复制
 */
public class CopyUdiskFileCommand extends DeviceCommand<TransferDataListResult<FileInfo>> {
    private String targetId;//盘复制的父id
    private String dirId;//硬盘的父id
    private FileType fileType;//搜索界面的文件类型
    /**
     * Read only when isAll is true; it holds the files to leave out of the full listing.
     */
    private Collection<FileInfo> cancelList = new HashSet<>();//待取消的List
    /**
     * Read only when isAll is false. The setter stores the given collection itself, not a copy.
     */
    private Collection<FileInfo> selectList = new HashSet<>();//所选文件列表
    private boolean isAll = false;//是否全选
    private boolean isCanceled = false;//外界控制是否取消当前流程

    public CopyUdiskFileCommand(Context context) {
        super(context);
    }
    /**
     * Pages through the listing, using the count already gathered as the next offset. For example,
     * a first page of 50 files makes the second request start at 50. The loop stops when a page
     * comes back null or with an empty getResult().
     */
    private List<FileInfo> getUdiskFileList(DeviceManger deviceManger, FileType fileType) throws Exception {
        GetDiskFileListCommand getDiskFileListCommand = new GetDiskFileListCommand(mContext, fileType);
        List<FileInfo> fileLists = new ArrayList<FileInfo>();
        GetFileListResult getFileListResult = null;
        do {
            int offset = fileLists.size();
            getDiskFileListCommand.setOffset(offset);
            getDiskFileListCommand.setDirId(dirId);
            getFileListResult = getDiskFileListCommand.exec(deviceManger);
            if (getFileListResult != null) {
                fileLists.addAll(getFileListResult.getFileInfoList());
            }
        } while (getFileListResult != null && getFileListResult.getResult().size() > 0);
        return fileLists;
    }


    @Override
    public TransferDataListResult<FileInfo> exec(DeviceManger deviceManger) throws Exception {

        // The loop and the callback both update this object, so file counts and byte totals stay
        // in one place.
        final DefaultProgress progress = new DefaultProgress();
        final HMIAdapter hmiAdapter = HMIAdapter.getInstance();

        TransferDataListResult<FileInfo> copyFileResult = new TransferDataListResult<FileInfo>();
        TransferCallBack transferCallBack = new TransferCallBack() {

            // fileFlag holds the total size of the file being transferred. A new file is detected
            // only when totalSize changes.
            long fileFlag = 0;
            long fileFinishSize = 0;
            long lastSendTime = 0;

            @Override
            public void onTransfer(long totalSize, long finishSize) {

                if (isCanceled || hmiAdapter.isCanceled()) {
                    return;
                }

                // For a 1000-byte file, onTransfer(1000, 400) gives an overall value of 400 plus
                // the bytes already finished. Then onTransfer(1000, 1000) adds 1000 to the
                // finished bytes and resets the per-file count to 0, so that file is not counted
                // twice.
                if (fileFlag == 0 || fileFlag != totalSize) {
                    fileFlag = totalSize;
                    fileFinishSize = 0;
                }
                fileFinishSize = finishSize;
                if (fileFinishSize >= totalSize) {
                    progress.addFinishSize(totalSize);
                    fileFinishSize = 0;
                } else {
                    fileFinishSize = finishSize;
                }
                long finshSizeAll = fileFinishSize + progress.getFinishSize();

                // Both divisions are done in double, so a total of zero gives NaN or Infinity
                // rather than an exception.
                progress.setProgressPercent(finishSize * 100.0 / totalSize);

                progress.setAllProgressPercent(finshSizeAll * 100.0 / progress.getTotalSize());

                long currentTime = SystemClock.elapsedRealtime();
                // Throttles progress messages to at most one per 50 ms of elapsed real time. The
                // first call always posts because lastSendTime starts at 0.
                if (lastSendTime == 0 || currentTime - lastSendTime > 50) {
                    lastSendTime = currentTime;
                    postProgressMessage(progress);
                }
            }

            @Override
            public void alreadyTransfer(boolean isAlreadyExist, long finishSize) {

                if (isAlreadyExist) {
                    postComplete();
                    progress.addFinishSize(finishSize);
                }
            }
        };
        try {
            List<FileInfo> copyList = new ArrayList<FileInfo>();
            progress.setMessage(mContext.getString(R.string.copy_file_loading) + " ... ");
            progress.setFinishCount(0);
            // Posted before the listing starts, so the UI has a message while the pages load.
            postProgressMessage(progress);

            if (isAll) {
                List<FileInfo> allList = getUdiskFileList(deviceManger,fileType);
                copyList = ListUtils.getUDiskNeededFile(cancelList, allList);
            } else {
                if (null != selectList && !selectList.isEmpty()) {
                    copyList.addAll(selectList);
                }
            }
            // With an empty list, nothing is copied and the empty result is returned after the
            // finally block.
            if (null != copyList && !copyList.isEmpty()) {
                progress.setTotalCount(copyList.size());
                long totalSize = 0;
                for (FileInfo fileInfo : copyList) {
                    // The sum of all file sizes is the denominator for the overall percentage in
                    // the callback.
                    totalSize += fileInfo.getSize();
                }
                progress.setTotalSize(totalSize);
                for (FileInfo fileInfo : copyList) {
                    // Cancellation is checked only between files; a copy already started runs
                    // until copyUdiskFile returns, though the callback stops updating progress.
                    if (isCanceled || hmiAdapter.isCanceled()) {
                        hmiAdapter.releaseTransferCallBack();
                        postCancel();
                        return copyFileResult;
                    }

                    String fileId = fileInfo.getId();
                    // The count is increased before the copy, so "3/10" means the third file is in
                    // progress.
                    progress.setFinishCount(progress.getFinishCount() + 1);
                    progress.setMessage(mContext.getString(R.string.copy_file_loading) + " "
                            + progress.getFinishCount() + "/" + progress.getTotalCount());
                    int status = hmiAdapter.copyUdiskFile(fileId, targetId, transferCallBack);
                    switch (status) {
                        // not enough memory on the disk
                        case -1013:
                            // Status -1013 is the case commented as the disk being out of memory.
                            // The thrown exception then passes through the catch below, which
                            // posts onError again and wraps it in a new DeviceException.
                            copyFileResult.setDiskMemOut(true);
                            postDataError(copyFileResult);
                            throw new DeviceException(-1013);
                        default:
                            break;
                    }
                }
            }
        } catch (Exception e) {
            postDataError(copyFileResult);
            throw new DeviceException(e);
        } finally {
            // Runs on every exit, including the cancel return, which has already released the
            // callback once.
            hmiAdapter.releaseTransferCallBack();
        }

        return copyFileResult;
    }

    public void postDataError(final TransferDataListResult<FileInfo> result) {
        // The cast assumes the registered listener is a TransferFileCommandListener; any other
        // type throws ClassCastException here. onError is posted to sHandler rather than called on
        // the worker thread.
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

    public void setAll(boolean all) {
        isAll = all;
    }

    public void setCancelList(Collection<FileInfo> cancelList) {
        this.cancelList = cancelList;
    }

    @Override
    public void setCanceled(boolean isCanceled) {
        this.isCanceled = isCanceled;
        // Also sets the flag on the shared HMIAdapter singleton, which both the file loop and the
        // transfer callback check.
        HMIAdapter.getInstance().setCanceled(this.isCanceled);
    }

    public void setDirId(String dirId) {
        this.dirId = dirId;
    }

    public void setFileType(FileType fileType) {
        this.fileType = fileType;
    }

    public void setSelectList(Collection<FileInfo> selectList) {
        this.selectList = selectList;
    }

    public void setTargetId(String targetId) {
        this.targetId = targetId;
    }
}
