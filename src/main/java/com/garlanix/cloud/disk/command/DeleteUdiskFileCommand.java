/*
 * Deletes files on the drive one at a time through the device adapter, reporting progress and
 * stopping early when cancelled. The files are either those given to setSelectList or, when setAll
 * is true, the non-folder entries built from the full listing of dirId and the cancel list.
 * Progress is posted as finished and total counts with a percentage. A cancel releases the
 * adapter's transfer callback and posts onCancel.
 */
package com.garlanix.cloud.disk.command;

import android.content.Context;

import com.garlanix.cloud.R;
import com.garlanix.cloud.disk.DeviceManger;
import com.garlanix.cloud.disk.HMIAdapter;
import com.garlanix.cloud.disk.command.listener.DefaultProgress;
import com.garlanix.cloud.model.FileInfo;
import com.garlanix.cloud.model.enums.FileType;
import com.garlanix.cloud.model.results.GetFileListResult;
import com.garlanix.cloud.utils.ListUtils;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * 删除U盘文件
 */
public class DeleteUdiskFileCommand extends DeviceCommand<Void> {
    private String dirId;
    private FileType fileType;
    private List<FileInfo> selectList = new ArrayList<FileInfo>();
    private List<FileInfo> cancelList = new ArrayList<FileInfo>();
    private boolean isAll = false;
    private boolean isCanceled = false;

    public DeleteUdiskFileCommand(Context context) {
        super(context);
    }

    /**
     * Fetches every page of the folder listing, using the number of entries gathered so far as the
     * next offset. Example: pages of 50, 50 and then an empty result ask for offsets 0, 50 and 100
     * and end with 100 entries. A null page also ends the loop. Returns null when no dirId is set.
     */
    private List<FileInfo> getUdiskFileList(DeviceManger deviceManger, FileType fileType) throws Exception {

        if (dirId == null || dirId.isEmpty()) {
            return null;
        }

        GetDiskFileListCommand getDiskFileListCommand = new GetDiskFileListCommand(mContext, fileType);
        List<FileInfo> fileInfoList = new ArrayList<>();
        GetFileListResult getFileListResult;
        do {
            getDiskFileListCommand.setOffset(fileInfoList.size());
            getDiskFileListCommand.setDirId(dirId);
            getFileListResult = getDiskFileListCommand.exec(deviceManger);
            if (getFileListResult != null) {
                fileInfoList.addAll(getFileListResult.getFileInfoList());
            }
        }
        while (getFileListResult != null && getFileListResult.getResult().size() > 0);

        return fileInfoList;
    }

    @Override
    public Void exec(DeviceManger deviceManger) throws Exception {
        List<FileInfo> udiskNeededFileList = new ArrayList<>();

        if (isAll) {
            List<FileInfo> allFileInfoList = getUdiskFileList(deviceManger, fileType);
            udiskNeededFileList = ListUtils.getUDiskNeededFile(cancelList, allFileInfoList);
            // Walks backwards so that removing index i does not shift entries not yet checked.
            for (int i = udiskNeededFileList.size() - 1; i >= 0; i--) {
                if (udiskNeededFileList.get(i).isDirectory()) {
                    udiskNeededFileList.remove(i);
                }
            }
        } else {
            if (selectList != null && !selectList.isEmpty()) {
                udiskNeededFileList.addAll(selectList);
                int size = udiskNeededFileList.size();
            }
        }

        if (!udiskNeededFileList.isEmpty()) {
            int size = udiskNeededFileList.size();
            DefaultProgress downloadProgress = new DefaultProgress();
            downloadProgress.setTotalCount(size);

            HMIAdapter hmiAdapter = HMIAdapter.getInstance();
            int finishedCount = 0;
            for (FileInfo fileInfo : udiskNeededFileList) {
                // Both this command's flag and the adapter's shared flag are checked before each
                // removal, so a cancel from either side stops at the next file; files already
                // removed stay removed.
                if (!isCanceled && !hmiAdapter.isCanceled()) {
                    String id = fileInfo.getId();
                    hmiAdapter.removeFile(id);
                    finishedCount++;
                    downloadProgress.setFinishCount(finishedCount);
                    // Example: 3 of 8 done gives 3 * 100.0 / 8 = 37.5 and the message suffix 3/8.
                    double downloadProgressPercent = downloadProgress.getFinishCount() * 100.0 / downloadProgress.getTotalCount();
                    downloadProgress.setProgressPercent(downloadProgressPercent);
                    String msg = mContext.getString(R.string.delete_file_loading) + " "
                            + downloadProgress.getFinishCount() + "/" + downloadProgress.getTotalCount();
                    downloadProgress.setMessage(msg);
                    // This overload drops updates that come within 50 ms of the last one posted,
                    // so not every count reaches the listener.
                    postProgressMessage(downloadProgress);
                } else {
                    hmiAdapter.releaseTransferCallBack();
                    postCancel();
                    return null;
                }
            }
        }
        return null;
    }


    public void setAll(boolean isAll) {
        this.isAll = isAll;
    }

    /**
     * Appends to the list rather than replacing it; null is ignored.
     */
    public void setCancelList(Collection<FileInfo> queryFileList) {
        if (queryFileList != null) {
            cancelList.addAll(queryFileList);
        }
    }

    @Override
    public void setCanceled(boolean isCanceled) {
        this.isCanceled = isCanceled;
        // Also sets the flag on the adapter singleton, which every user of the adapter shares.
        HMIAdapter.getInstance().setCanceled(this.isCanceled);
    }

    public void setDirId(String dirId) {
        this.dirId = dirId;
    }

    public void setFileType(FileType fileType) {
        this.fileType = fileType;
    }

    /**
     * Appends in the same way as setCancelList, so two calls keep both batches.
     */
    public void setSelectList(Collection<FileInfo> fileList) {
        if (fileList != null) {
            selectList.addAll(fileList);
        }
    }
}
