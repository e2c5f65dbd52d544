/*
 * Decrypts disk files by id into targetDirId, one at a time, through the HMIAdapter singleton. The
 * file list is either selectList or, when isAll is set, the full paged listing of dirId with
 * unSelectList removed by ListUtils. After each file, a DefaultProgress with the count and
 * percentage is posted. Cancellation is checked before each file, and it posts a cancel and stops
 * the loop.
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
import java.util.List;

public class DecryptFilesCommand extends DeviceCommand<Void> {

    private String dirId;
    private String targetDirId;
    private FileType fileType;
    private String password;
    private Collection<FileInfo> selectList;//所选的List
    private Collection<FileInfo> unSelectList;//未选的List
    private boolean isAll = false;
    private String lastName;
    private boolean isCanceled = false;//外界控制是否取消当前流程

    public DecryptFilesCommand(Context ctx,String password) {
        super(ctx);
        this.password=password;
    }


    /**
     * Uses the same offset paging as the copy command, but always lists all file types and sends
     * lastName, or an empty string when lastName is null.
     */
    private List<FileInfo> getAllEncryptFileList(DeviceManger deviceManger) throws Exception {
        GetDiskFileListCommand getDiskFileListCommand = new GetDiskFileListCommand(getContext(), FileType.AllFile);
        List<FileInfo> fileLists = new ArrayList<FileInfo>();
        GetFileListResult getFileListResult = null;
        do {
            int offset = fileLists.size();
            getDiskFileListCommand.setDirId(dirId);
            getDiskFileListCommand.setOffset(offset);
            getDiskFileListCommand.setLastName(lastName == null ? "" : lastName);
            getFileListResult = getDiskFileListCommand.exec(deviceManger);
            if (getFileListResult != null) {
                fileLists.addAll(getFileListResult.getFileInfoList());
            }
        } while (getFileListResult != null && getFileListResult.getResult().size() > 0);
        return fileLists;
    }


    @Override
    public Void exec(DeviceManger deviceManger) throws Exception {
        DefaultProgress progress = new DefaultProgress();
        final HMIAdapter hmiAdapter = HMIAdapter.getInstance();
        List<FileInfo> copyList = new ArrayList<FileInfo>();
        if (isAll) {
            List<FileInfo> allList = getAllEncryptFileList(deviceManger);//全选所有的
            copyList = ListUtils.getUDiskNeededFile(unSelectList, allList);//删除未选中的
        } else {
            if (null != selectList && !selectList.isEmpty()) {
                copyList.addAll(selectList);
            }
        }
        // An empty list returns at once, without posting any progress.
        if (null != copyList && !copyList.isEmpty()) {
            progress.setTotalCount(copyList.size());
            int count = 0;
            for (FileInfo fileInfo : copyList) {
                // A cancel from this command or from the shared adapter stops before the next
                // file; files already decrypted stay decrypted.
                if (isCanceled||hmiAdapter.isCanceled()) {
                    hmiAdapter.releaseTransferCallBack();
                    postCancel();
                    return null;
                }
                String fileId = fileInfo.getId();
                HMIAdapter.getInstance().decryptionFileUdisk(fileId,targetDirId);
                count++;
                progress.setFinishCount(count);
                // Percent comes from file counts, not bytes; after 3 of 4 files it is 75.0.
                progress.setProgressPercent(progress.getFinishCount() * 100.0 / progress.getTotalCount());
                progress.setMessage(mContext.getString(R.string.decrypt_file_loading) + " " + progress.getFinishCount() + "/" + progress.getTotalCount());
                postProgressMessage(progress);
            }
        }
        return null;
    }


    public void setAll(boolean all) {
        isAll = all;
    }


    @Override
    public void setCanceled(boolean isCanceled) {
        this.isCanceled = isCanceled;
        // The flag is also set on the HMIAdapter singleton, so it reaches any other command that
        // checks the adapter.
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

    public void setTargetDirId(String targetDirId) {
        this.targetDirId = targetDirId;
    }

    public void setUnSelectList(Collection<FileInfo> unSelectList) {
        this.unSelectList = unSelectList;
    }
}
