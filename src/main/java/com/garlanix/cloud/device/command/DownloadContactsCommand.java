/*
 * Skips entries with neither name nor phone, and posts progress after each contact. Before each
 * save it checks both its own cancel flag and HMIAdapter's cancel-download flag. Either one posts
 * a cancel and ends exec, leaving contacts already saved in place. A fresh set is handed to every
 * saveData call in a run, and that set is what getFailedList returns.
 */
package com.garlanix.cloud.device.command;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.garlanix.cloud.R;
import com.garlanix.cloud.api.HMIAdapter;
import com.garlanix.cloud.dao.LocalContactsDao;
import com.garlanix.cloud.device.DeviceManger;
import com.garlanix.cloud.model.ContactsInfo;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;

/**
 * Saves the given contacts to the local contacts store.
 */

public class DownloadContactsCommand extends DeviceCommand<Void>
{

    private Collection<ContactsInfo> contactsInfoList;

    private Collection<ContactsInfo> failedList = new HashSet<ContactsInfo>();

    /**
     * Set through setCanceled. exec never clears it, so once set, every later exec cancels before
     * its first save.
     */
    private boolean isCanceled = false;

    public DownloadContactsCommand(Context context)
    {
        super(context);
    }

    public void setCanceled(boolean isCancel){
        this.isCanceled = isCancel;
    }
    /**
     * 设置联系人数据列表
     * 
     * @param contactsInfoList
     *            联系人数据列表
     */
    public void setContactsInfoList(Collection<ContactsInfo> contactsInfoList)
    {
        this.contactsInfoList = contactsInfoList;
    }

    public Collection<ContactsInfo> getFailedList(){
        return failedList;
    }
    @Override
    public Void exec(DeviceManger deviceManger) throws Exception
    {
        DefaultProgress progress = new DefaultProgress();
        LocalContactsDao localContactsProvider = new LocalContactsDao(mContext);
        // Replaced at the start of each run, so a set obtained from getFailedList before exec is
        // not updated by it.
        failedList = new HashSet<ContactsInfo>();
        if (contactsInfoList != null)
        {
            List<ContactsInfo> tempList = new ArrayList<ContactsInfo>();
            tempList.addAll(contactsInfoList);

            // Iterates backwards so removals by index don't shift entries not yet checked. isEmpty
            // treats null and "" alike.
            for (int i = tempList.size() - 1; i >= 0; i--)
            {
                if (TextUtils.isEmpty(tempList.get(i).getName()) && TextUtils.isEmpty(tempList.get(i).getPhone()))
                {
                    tempList.remove(i);
                }
            }

            Log.i("devtrace", " total ContactSize = " + tempList.size());
            // If every contact was filtered out, the total is 0 and the loop body never runs, so
            // the percent division is never reached.
            progress.setTotalCount(tempList.size());

            int i = 0;
            for (ContactsInfo temp : tempList)
            {

                if(isCanceled || HMIAdapter.getInstance(getContext()).getIsCancelDownload()){
                    postCancel();
                    return null;
                }
                
                localContactsProvider.saveData(temp, failedList);
                i++;
                
                progress.setFinishCount(i);
                progress.setProgressPercent(progress.getFinishCount() * 100.0 / progress.getTotalCount());
                progress.setMessage(mContext.getString(R.string.download_contacts_loading)+" "+progress.getFinishCount()+"/"+progress.getTotalCount());
                postProgressMessage(progress);
            }
        }

        return null;
    }

}
