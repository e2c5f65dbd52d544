/*
 * Moves USB-disk files into the folder given by targetId. exec either pages through every file of
 * fileType in dirId and filters that list against cancelList through ListUtils, or takes
 * selectList as it is. It then calls HMIAdapter.moveUdiskFile once per file and posts a progress
 * message after each one. The setters must be called before exec, because exec reads the fields
 * directly. Cancellation is shared state: setCanceled writes both this command's flag and the
 * HMIAdapter singleton's flag, and exec checks either one before each move.
 */
package com.garlanix.cloud.controller.display.command;

import android.content.Context;

import com.garlanix.cloud.R;
import com.garlanix.cloud.disk.DeviceManger;
import com.garlanix.cloud.disk.HMIAdapter;
import com.garlanix.cloud.disk.command.DeviceCommand;
import com.garlanix.cloud.disk.command.GetDiskFileListCommand;
import com.garlanix.cloud.disk.command.listener.DefaultProgress;
import com.garlanix.cloud.model.FileInfo;
import com.garlanix.cloud.model.enums.FileType;
import com.garlanix.cloud.model.results.GetFileListResult;
import com.garlanix.cloud.utils.ListUtils;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;

/**
 * <p>
 * 移动Udisk文件到目标目录的命令
 * </p>
 *
 */
public class MoveUdiskFileCommand extends DeviceCommand<Void> {

    /**
     * Files to leave out when isAll is true; this set is not read when the selectList path is
     * taken.
     */
    private Collection<FileInfo> cancelList = new HashSet<FileInfo>();
    /**
     * Files to move when isAll is false; a null or empty set makes exec return without moving
     * anything.
     */
    private Collection<FileInfo> selectList = new HashSet<FileInfo>();
    private boolean isAll = false;
    private FileType fileType;
    private String dirId;
    private String targetId;
    private boolean isCanceled = false;

    public MoveUdiskFileCommand(Context context) {
        super(context);
    }

    /**
     * Each request's offset is the number of files collected so far, so after a first page of 50
     * files the next request starts at offset 50. Paging stops once exec returns null or a result
     * whose getResult() is empty.
     */
    private List<FileInfo> getUdiskFileList(DeviceManger manager, FileType fileType) throws Exception {
        GetDiskFileListCommand command = new GetDiskFileListCommand(mContext, fileType);
        List<FileInfo> fileInfoList = new ArrayList<FileInfo>();
        GetFileListResult result;
        do {
            command.setOffset(fileInfoList.size());
            command.setDirId(dirId);
            result = command.exec(manager);
            if (result != null) {
                fileInfoList.addAll(result.getFileInfoList());
            }
        } while (result != null && result.getResult().size() > 0);
        return fileInfoList;
    }

    @Override
    public Void exec(DeviceManger manager) throws Exception {
        DefaultProgress defaultProgress = new DefaultProgress();
        HMIAdapter adapter = HMIAdapter.getInstance();
        try {
            List<FileInfo> needDeleteList = new ArrayList<FileInfo>();
            defaultProgress.setMessage(mContext.getString(R.string.move_file_loading) + " ... ");
            if (isAll) {
                List<FileInfo> totalFileInfo = getUdiskFileList(manager, fileType);
                needDeleteList = ListUtils.getUDiskNeededFile(cancelList, totalFileInfo);
            } else {
                if (selectList != null && !selectList.isEmpty()) {
                    needDeleteList.addAll(selectList);
                }
            }
            // Reached when nothing was selected or the filtered list is null or empty; the method
            // returns before any progress is posted.
            if (needDeleteList == null || needDeleteList.isEmpty()) {
                return null;
            }
            defaultProgress.setTotalCount(needDeleteList.size());
            int finishCount = 0;

            for (FileInfo fileInfo : needDeleteList) {
                // Checked before each file, so a cancel takes effect between moves: files already
                // moved stay moved and the remaining ones are skipped.
                if (isCanceled || adapter.isCanceled()) {
                    adapter.releaseTransferCallBack();
                    postCancel();
                    return null;
                } else {
                    adapter.moveUdiskFile(fileInfo.getId(), targetId);
                    finishCount++;
                    defaultProgress.setFinishCount(finishCount);
                    // With 10 files, after the third move the message reads the loading text, then
                    // (3/10), then that file's name.
                    defaultProgress.setMessage(mContext.getString(R.string.move_file_loading) + " (" + defaultProgress.getFinishCount() + "/"
                            + defaultProgress.getTotalCount() + ")  " + fileInfo.getName());
                    postProgressMessage(defaultProgress);
                }
            }
        } catch (Throwable e) {
            throw e;
        }
        return null;
    }

    public void setAll(boolean isAll) {
        this.isAll = isAll;
    }

    public void setCancelList(Collection<FileInfo> cancelList) {
        this.cancelList = cancelList;
    }

    @Override
    public void setCanceled(boolean isCanceled) {
        this.isCanceled = isCanceled;
        // Also sets the HMIAdapter singleton's flag, which exec reads alongside this field.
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
