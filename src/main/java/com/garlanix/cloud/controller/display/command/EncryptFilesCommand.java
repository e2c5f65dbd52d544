/*
 * Encrypts files on the connected disk one at a time through HMIAdapter.encryptionFileUdisk, using
 * the password given at construction. The targets are either the selection from setSelectList or,
 * with setAll(true), the paged listing of dirId passed with the unselected list through
 * ListUtils.getUDiskNeededFile. Directories are dropped in both cases. exec posts count-based
 * progress after each file and throws DeviceException "-66" when nothing is left to encrypt.
 * Cancellation uses the same local and HMIAdapter flags as DownloadEncryptFilesCommand.
 */
package com.garlanix.cloud.controller.display.command;

import android.content.Context;

import com.garlanix.cloud.R;
import com.garlanix.cloud.disk.DeviceManger;
import com.garlanix.cloud.disk.HMIAdapter;
import com.garlanix.cloud.disk.command.DeviceCommand;
import com.garlanix.cloud.disk.command.GetDiskFileListCommand;
import com.garlanix.cloud.disk.command.listener.DefaultProgress;
import com.garlanix.cloud.exeption.DeviceException;
import com.garlanix.cloud.model.FileInfo;
import com.garlanix.cloud.model.enums.FileType;
import com.garlanix.cloud.model.results.GetFileListResult;
import com.garlanix.cloud.utils.ListUtils;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class EncryptFilesCommand extends DeviceCommand<Void> {
    private String                   dirId;
    private String                   password;
    private List<FileInfo>           selectList   = new ArrayList<FileInfo>();
    private List<FileInfo>           unSelectList = new ArrayList<FileInfo>();
    private boolean                  isAll        = false;
    private boolean                  isCanceled   = false;
    private FileType                 fileType;
    /**
     * Holds the id of the file most recently sent for encryption; it is overwritten on each pass
     * of the loop.
     */
    private String                   idStr;
    
    public EncryptFilesCommand(Context context,String password) {
        super(context);
        this.password = password;
    }
    
    /**
     * Unlike the download command's version, this returns null without any device call when dirId
     * is null or empty; otherwise it pages by offset until a page is null or empty.
     */
    private List<FileInfo> getUdiskFileList(DeviceManger deviceManger,FileType fileType) throws Exception{
    	if(dirId == null || dirId.isEmpty()){
    		return null;
    	}
        GetDiskFileListCommand getDiskFileListCommand = new GetDiskFileListCommand(mContext,fileType);
        List<FileInfo> result = new ArrayList<FileInfo>();
        GetFileListResult fileListResult = null;
        do {
            getDiskFileListCommand.setOffset(result.size());
            getDiskFileListCommand.setDirId(dirId);
            fileListResult = getDiskFileListCommand.exec(deviceManger);
            if(fileListResult!=null){
                result.addAll(fileListResult.getFileInfoList());
            }
        } while (fileListResult!=null && fileListResult.getResult().size() > 0);
        return result;
    }
    
    @Override
    public Void exec(DeviceManger deviceManger) throws Exception {
        DefaultProgress progress = new DefaultProgress();
        List<FileInfo> encryList = new ArrayList<FileInfo>();
        if (isAll) {
        	List<FileInfo> lists = getUdiskFileList(deviceManger,fileType);
            encryList = ListUtils.getUDiskNeededFile(unSelectList,lists);
            // 过滤文件夹 文件夹不做加密
            for(int i=encryList.size()-1;i>=0;i--){
                if(encryList.get(i).isDirectory()){
                	encryList.remove(i);
                }
            }
        } else {
            // Without isAll only selectList is used, and an empty selection leaves encryList
            // empty, which leads to the "-66" exception.
            if (selectList != null){
                if(!selectList.isEmpty()){
                	encryList.addAll(selectList);
                	// 过滤文件夹 文件夹不做加密
                    for(int i=encryList.size()-1;i>=0;i--){
                        if(encryList.get(i).isDirectory()){
                        	encryList.remove(i);
                        }
                    }
                }
            } 
        }
        // For example, 4 selected entries of which one is a directory give a total of 3; after the
        // second file the percent is 2 * 100 / 3 = 66.7.
        progress.setTotalCount(encryList.size());
        if (encryList.isEmpty()) {
            throw new DeviceException("-66");
        } else {
        	 int finishCont = 0;
            for (FileInfo fileInfo : encryList) {
            	 // Checked before each file; cancelling releases the adapter's transfer callback,
            	 // posts cancel and leaves the loop.
            	 if(isCanceled || HMIAdapter.getInstance().isCanceled()){
                     HMIAdapter.getInstance().releaseTransferCallBack();
                     postCancel();
                     break;
                 }
            	 idStr = fileInfo.getId();
                 // The file counts as finished once this call returns, whatever it returns.
                 HMIAdapter.getInstance().encryptionFileUdisk(idStr, password);
                 finishCont++;
                 progress.setFinishCount(finishCont);
                 progress.setProgressPercent(progress.getFinishCount() * 100d / progress.getTotalCount());
                 progress.setMessage(mContext.getString(R.string.encrypt_file_loading)
                         + " " + progress.getFinishCount() + "/"+ progress.getTotalCount());
                 postProgressMessage(progress);
            }
        }
        // Returns null both after all files and after a cancel break; cancellation is reported
        // only through postCancel.
        return null;
    }
    
    public void setAll(boolean isAll) {
        this.isAll = isAll;
    }
    
    @Override
    public void setCanceled(boolean canceled) {
        this.isCanceled = canceled;
        HMIAdapter.getInstance().setCanceled(isCanceled);
    }
    
    public void setDirId(String dirId) {
        this.dirId = dirId;
    }
    
    public void setFileType(FileType fileType) {
        this.fileType = fileType;
    }
    
    /**
     * 选中的文件列表
     * @param selectList
     */
    public void setSelectList(Collection<FileInfo> selectList){
        // Appends rather than replaces, so repeated calls add up; null is ignored.
        if(selectList!=null){
            this.selectList.addAll(selectList);
        }
    }
    /**
     * 未选中的文件列表
     * @param unSelectList
     */
    public void setUnSelectList(Collection<FileInfo> unSelectList){
        // Also appends, so earlier unselected entries remain; null is ignored.
        if(unSelectList!=null){
            this.unSelectList.addAll(unSelectList);
        }
    }
}
