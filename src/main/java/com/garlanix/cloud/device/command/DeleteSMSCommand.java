/*
 * Deletes a caller-supplied collection of SMS entries one at a time through HMIAdapter, passing
 * the constructor's moId with each call, and posts a finished/total count after each deletion.
 * When every call has returned, it runs a GetTypeListCommand on the same device manager. A null or
 * empty collection skips everything.
 */
package com.garlanix.cloud.device.command;

import android.content.Context;

import com.garlanix.cloud.R;
import com.garlanix.cloud.api.HMIAdapter;
import com.garlanix.cloud.device.DeviceManger;
import com.garlanix.cloud.controller.sync.model.SMSInfo;

import java.util.Collection;

public class DeleteSMSCommand extends DeviceCommand<Void>
{
    private Collection<SMSInfo> smsInfoList;
    private int moId;

    public DeleteSMSCommand(Context context,int moId){
        super(context);
        this.moId = moId;
    }

    public void setDeleteList(Collection<SMSInfo> smsInfoList){
        this.smsInfoList = smsInfoList;
    }

    @Override
    public Void exec(DeviceManger deviceManger) throws Exception
    {
        DefaultProgress progress = new DefaultProgress();
        if ((smsInfoList != null && smsInfoList.isEmpty() == false))
        {
            progress.setTotalCount(smsInfoList.size());

            int i = 0;
            HMIAdapter hmiAdapter = HMIAdapter.getInstance(mContext);
            for (SMSInfo temp : smsInfoList)
            {
                // An exception here leaves later messages undeleted and the follow-up command
                // unrun, and propagates out of exec.
                hmiAdapter.deleteSMSInfo(moId,temp);

                i++;

                progress.setFinishCount(i);
                // For example, 1 of 8 deleted gives 12.5 percent.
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
