/*
 * Deletes media entries through HMIAdapter after filtering out three fixed ids, posting progress
 * per deletion, then runs a GetTypeListCommand on the same device manager. A null or empty input
 * does nothing. An input made only of the filtered ids throws a DeviceException instead.
 */
package com.garlanix.cloud.device.command;

import android.content.Context;

import com.garlanix.cloud.R;
import com.garlanix.cloud.api.HMIAdapter;
import com.garlanix.cloud.exeption.DeviceException;
import com.garlanix.cloud.device.DeviceManger;
import com.garlanix.cloud.model.FileInfo;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class DeleteMediaFileCommand extends DeviceCommand<Void>
{
    private Collection<FileInfo> fileInfoList;
    private String from;
    private int moId;

    public DeleteMediaFileCommand(Context context,int moId){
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
        if (fileInfoList != null && fileInfoList.size() > 0)
        {
            DefaultProgress progress = new DefaultProgress();
            HMIAdapter hmiAdapter = HMIAdapter.getInstance(mContext);

            // Copied into a list so entries can be removed by index without touching the caller's
            // collection.
            List<FileInfo> mediaList = new ArrayList<FileInfo>();
            mediaList.addAll(fileInfoList);
            // Walking backwards keeps the indices of entries not yet checked stable as matches are
            // removed.
            for (int i = mediaList.size() - 1; i >= 0; i--)
            {
                // getId must return non-null here, or equals throws.
                if (mediaList.get(i).getId().equals("$0$1") || mediaList.get(i).getId().equals("$0$2") || mediaList.get(i).getId().equals("$0$3"))
                {
                    mediaList.remove(i);
                }
            }

            if (mediaList.isEmpty())
            {
                // Thrown only when every supplied entry matched one of the three ids, so no delete
                // call is made.
                throw new DeviceException("-9");
            }

            // Total is the filtered count, so percentages cover only entries actually sent for
            // deletion.
            progress.setTotalCount(mediaList.size());
            int i = 0;
            for (FileInfo temp : mediaList)
            {
                hmiAdapter.deleteMediaFileInfo(temp);
                i++;

                progress.setFinishCount(i);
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
