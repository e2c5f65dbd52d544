/*
 * Deletes caller-supplied history file entries one at a time through HMIAdapter, passing the
 * constructor's moId with each, and posts a running count to the listener. After all calls return,
 * it runs a GetTypeListCommand on the same device manager. A null or empty list makes exec a
 * no-op.
 */
package com.garlanix.cloud.device.command;

import android.content.Context;

import com.garlanix.cloud.R;
import com.garlanix.cloud.api.HMIAdapter;
import com.garlanix.cloud.device.DeviceManger;
import com.garlanix.cloud.model.FileInfo;

import java.util.Collection;

public class DeleteFileCommand extends DeviceCommand<Void>
{
    private Collection<FileInfo> fileInfoList;
    private String from;
    private int moId;

    public DeleteFileCommand(Context context,int moId){
        super(context);
        this.moId = moId;
    }
    public void setFrom(String from){this.from = from;}
    public void setDeleteList(Collection<FileInfo> fileInfoList){
        this.fileInfoList = fileInfoList;
    }

    @Override
    public Void exec(DeviceManger deviceManger) throws Exception
    {
        if ((fileInfoList != null && fileInfoList.isEmpty() == false))
        {
            int sum = fileInfoList.size();
            // Created inside the branch, so an empty list posts no progress at all.
            DefaultProgress progress = new DefaultProgress();
            progress.setTotalCount(sum);
            int i = 0;

            HMIAdapter hmiAdapter = HMIAdapter.getInstance(mContext);
            for (FileInfo temp : fileInfoList)
            {
                hmiAdapter.deleteHistoryFileInfo(moId,temp);
                i++;

                progress.setFinishCount(i);
                // With 4 files, the third post carries 75.0 percent and the suffix "3/4". Posts
                // closer than 50 ms apart are dropped by the base class, so the last one may not
                // reach the listener.
                progress.setProgressPercent(progress.getFinishCount() * 100.0 / progress.getTotalCount());
                progress.setMessage(mContext.getString(R.string.dialog_delete_loading)+" "+progress.getFinishCount()+"/"+progress.getTotalCount());
                postProgressMessage(progress);
            }

            GetTypeListCommand getTypeListCommand = new GetTypeListCommand(mContext);
            getTypeListCommand.exec(deviceManger);
        }
        
        
        return null;
    }

}
