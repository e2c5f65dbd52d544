/*
 * Deletes encrypted files in one of two modes, both using the password set through setPass. In the
 * first, each file in a selected list is deleted by its own call. In the second, a single call
 * receives the ids of an unselected list. The selected list wins whenever it is non-empty, and the
 * unselected list is used only otherwise; if that is null too, exec returns with no device call.
 * Either mode then runs a GetTypeListCommand on the same device manager, with progress going
 * through the throttled base-class posting.
 */
package com.garlanix.cloud.device.command;

import android.content.Context;

import com.garlanix.cloud.R;
import com.garlanix.cloud.api.HMIAdapter;
import com.garlanix.cloud.device.DeviceManger;
import com.garlanix.cloud.model.FileInfo;
import com.garlanix.cloud.model.enums.FileType;
import com.garlanix.cloud.model.results.GetFileListResult;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class DeleteDecryptFileCommand extends DeviceCommand<Void>
{
    private Collection<FileInfo> fileInfoList;
    private String pass;
    private Collection<FileInfo> unSelectList;
    private String from;
    private String lastName;
    private int moId;

    /**
     * Total reported by the progress in the unselected-list mode; exec never computes it, so it
     * stays 0 unless setTotalCount is called.
     */
    private int totalCount = 0;

    public DeleteDecryptFileCommand(Context context,int moId){
        super(context);
        this.moId = moId;
    }

    public void setFrom(String from)
    {
        this.from = from;
    }

    public void setLastName(String lastName)
    {
        this.lastName = lastName;
    }

    public void setTotalCount(int totalCount){this.totalCount = totalCount;}

    public void setDeleteList(Collection<FileInfo> fileInfoList){
        this.fileInfoList = fileInfoList;
    }

    public void setUnSelectList(Collection<FileInfo> unSelectList)
    {
        this.unSelectList = unSelectList;
    }


    public void setPass(String pass)
    {
        this.pass = pass;
    }



    @Override
    public Void exec(DeviceManger deviceManger) throws Exception
    {

        DefaultProgress progress = new DefaultProgress();
        if ((fileInfoList != null && fileInfoList.isEmpty() == false))
        {
            int sum = fileInfoList.size();

            HMIAdapter hmiAdapter = HMIAdapter.getInstance(mContext);
            progress.setTotalCount(sum);
            int i = 0;
            for (FileInfo temp : fileInfoList)
            {
                // Only the file's encrypt id and the password are sent. A throwing call aborts the
                // loop and skips the follow-up command.
                hmiAdapter.deleteDecryptFiles(temp.getEncryptId(), pass);
                i++;

                progress.setFinishCount(i);
                progress.setProgressPercent(progress.getFinishCount() * 100.0 / progress.getTotalCount());
                progress.setMessage(mContext.getString(R.string.dialog_delete_loading)+" "+progress.getFinishCount()+"/"+progress.getTotalCount());
                postProgressMessage(progress);
            }
        }
        else if(unSelectList != null)
        {
            // No finish count or percent is set in this branch, so listeners get only the total
            // and a message without counts.
            progress.setTotalCount(totalCount);
            HMIAdapter hmiAdapter = HMIAdapter.getInstance(mContext);
            
            // The presized array is filled by toArray, and its encrypt ids are copied into an int
            // array in iteration order. An empty unselected list sends an empty array.
            FileInfo[] tmps = new FileInfo[unSelectList.size()];
            FileInfo[] unSelectFiles = unSelectList.toArray(tmps);
            int[] encryptId = new int[unSelectFiles.length];
            for (int i = 0; i < encryptId.length; i++)
            {
                encryptId[i] = unSelectFiles[i].getEncryptId();
            }
            
            hmiAdapter.deleteEncryptionFileByExcept(pass,encryptId);

            // A single progress post follows, since the deletion itself is one call.
            progress.setMessage(mContext.getString(R.string.dialog_delete_loading));
            postProgressMessage(progress);
                
        }
        else
        {
            return null;
        }

        // Reached only after one of the two branches completes; the early return above skips it.
        GetTypeListCommand getTypeListCommand = new GetTypeListCommand(mContext);
        getTypeListCommand.exec(deviceManger);
        return null;
    }

    private List<FileInfo> getAllEncryptFileList(DeviceManger deviceManger) throws Exception
    {
        GetFileListResult fileInfoBufferList = null;
        GetUdiskFileCommand getUdiskFileCommand = new GetUdiskFileCommand(getContext(),
                0, FileType.AllFile);
        //save all encrypt file
        List<FileInfo> fileInfoTotalList = new ArrayList<FileInfo>();
        do
        {
            int offset = fileInfoTotalList.size();
            getUdiskFileCommand.setOffset(offset);
            getUdiskFileCommand.setCategory("all_encrypt_file");
            getUdiskFileCommand.setPass(pass);
            getUdiskFileCommand.setLastName(lastName == null ? "" : lastName);
            fileInfoBufferList = getUdiskFileCommand.exec(deviceManger);

            if (fileInfoBufferList != null)
            {
                fileInfoTotalList.addAll(fileInfoBufferList.getFileInfoList());
            }
        }
        while (fileInfoBufferList != null && fileInfoBufferList.getResult().size() > 0);

        return fileInfoTotalList;
    }

}
