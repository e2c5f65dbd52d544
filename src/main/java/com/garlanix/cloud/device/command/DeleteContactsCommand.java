/*
 * Deletes a caller-supplied set of contacts one at a time through HMIAdapter, passing the moId
 * given at construction with each call, and posts progress to the listener after each deletion.
 * Once all deletions return, it runs a GetTypeListCommand on the same device manager; a null or
 * empty list skips both.
 */
package com.garlanix.cloud.device.command;

import android.content.Context;

import com.garlanix.cloud.R;
import com.garlanix.cloud.api.HMIAdapter;
import com.garlanix.cloud.device.DeviceManger;
import com.garlanix.cloud.model.ContactsInfo;

import java.util.Collection;

public class DeleteContactsCommand extends DeviceCommand<Void>
{
    private Collection<ContactsInfo> contactsInfoList;
    private int moId;

    public DeleteContactsCommand(Context context,int moId){
        super(context);
        this.moId = moId;
    }

    public void setDeleteList(Collection<ContactsInfo> contactsInfoList){
        this.contactsInfoList = contactsInfoList;
    }

    @Override
    public Void exec(DeviceManger deviceManger) throws Exception
    {
        DefaultProgress progress = new DefaultProgress();
        if (contactsInfoList != null && contactsInfoList.size() > 0) {

            HMIAdapter hmiAdapter = HMIAdapter.getInstance(mContext);
            progress.setTotalCount(contactsInfoList.size());
            int i = 0; 
            for (ContactsInfo temp : contactsInfoList)
            {
                hmiAdapter.deleteContactsInfo(moId,temp);
                i++;

                progress.setFinishCount(i);
                // Percent is finished over total, so 2 of 3 gives 66.67, and the message is the
                // loading text followed by "2/3".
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
