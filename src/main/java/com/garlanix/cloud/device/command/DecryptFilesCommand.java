/*
 * Decrypts files one at a time with HMIAdapter.decryptDiskFile, passing each file's encryptId with
 * the password and idStr. A non-empty selectList is decrypted directly. Otherwise, if unSelectList
 * is set, every encrypted file is first listed page by page, and the files to decrypt are whatever
 * ListUtils.getUDiskNeededFile returns for the unselected and full lists. After each file, one
 * DefaultProgress is updated and posted through postProgressMessage. With neither list set, exec
 * does nothing and returns null.
 */
package com.garlanix.cloud.device.command;

import android.content.Context;

import com.garlanix.cloud.R;
import com.garlanix.cloud.api.HMIAdapter;
import com.garlanix.cloud.device.DeviceManger;
import com.garlanix.cloud.model.FileInfo;
import com.garlanix.cloud.model.enums.FileType;
import com.garlanix.cloud.model.results.GetFileListResult;
import com.garlanix.cloud.utils.ListUtils;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class DecryptFilesCommand extends DeviceCommand<Void> {

    private Collection<FileInfo> selectList;
    private Collection<FileInfo> unSelectList;
    private String password;
    private String lastName;
    private String idStr;

    public DecryptFilesCommand(Context context,String password) {
        super(context);
        this.password = password;
    }

    public void setSelectList(Collection<FileInfo> selectList) {
        this.selectList = selectList;
    }

    public void setUnSelectList(Collection<FileInfo> unSelectList) {
        this.unSelectList = unSelectList;
    }

    public void setIdStr(String idStr) {
        this.idStr = idStr;
    }

    @Override
    public Void exec(DeviceManger deviceManger) throws Exception {
        DefaultProgress progress = new DefaultProgress();
        int count = 0;
        // An empty selectList counts as no selection and falls through to the exclusion mode.
        if (selectList!=null && !selectList.isEmpty()){
            progress.setTotalCount(selectList.size());
            for (FileInfo temp:selectList){
                int encryptId = temp.getEncryptId();
                // An exception here ends exec: earlier files stay decrypted and later ones are not
                // attempted.
                HMIAdapter.getInstance(mContext).decryptDiskFile(encryptId, password, idStr);
                count++;
                progress.setFinishCount(count);
                // The 100.0 keeps the division in floating point, so 3 of 8 done gives 37.5;
                // totalCount is at least 1 here because the loop body runs only for a non-empty
                // list.
                progress.setProgressPercent((progress.getFinishCount() * 100.0 / progress.getTotalCount()));
                progress.setMessage(mContext.getString(R.string.decrypt_file_loading) + " " + progress.getFinishCount() + "/" +progress.getTotalCount());
                postProgressMessage(progress);
            }
        }else{
            if (unSelectList != null){
                List<FileInfo> allFileList = getAllEncryptFileList(deviceManger);
                List<FileInfo> selectList = new ArrayList<>();
                selectList = ListUtils.getUDiskNeededFile(unSelectList, allFileList);
                // The progress total is the size of the derived list, not of allFileList.
                progress.setTotalCount(selectList.size());
                for (FileInfo temp:selectList){
                    int encryptId = temp.getEncryptId();
                    HMIAdapter.getInstance(mContext).decryptDiskFile(encryptId,password,idStr);
                    count++;
                    progress.setFinishCount(count);
                    progress.setProgressPercent((progress.getFinishCount() * 100.0 / progress.getTotalCount()));
                    progress.setMessage(mContext.getString(R.string.decrypt_file_loading) + " " + progress.getFinishCount() + "/" +progress.getTotalCount());
                    postProgressMessage(progress);
                }
            }
        }
        return null;
    }

    /**
     * Pages by offset, which is the number of files gathered so far. With pages of 20, 20, 5 and 0
     * files, the offsets are 0, 20, 40 and 45, and the empty page ends the loop; a null result
     * also ends it. lastName has no setter in this class, so a null value is sent as an empty
     * string.
     */
    private List<FileInfo> getAllEncryptFileList(DeviceManger deviceManger) throws Exception {
        GetUdiskFileCommand getUdiskFileCommand = new GetUdiskFileCommand(getContext(), 0, FileType.AllFile);
        GetFileListResult fileInfoBufferList;
        List<FileInfo> fileInfoTotalList = new ArrayList<>();
        do {
            int offset = fileInfoTotalList.size();
            getUdiskFileCommand.setOffset(offset);
            getUdiskFileCommand.setCategory("all_encrypt_file");
            getUdiskFileCommand.setPass(password);
            getUdiskFileCommand.setLastName(lastName == null ? "" : lastName);
            fileInfoBufferList = getUdiskFileCommand.exec(deviceManger);
            if (fileInfoBufferList != null) {
                fileInfoTotalList.addAll(fileInfoBufferList.getFileInfoList());
            }

        } while (fileInfoBufferList != null && fileInfoBufferList.getResult().size() > 0);
        return fileInfoTotalList;
    }
}
