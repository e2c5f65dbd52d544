/*
 * Deletes each backup in a caller-supplied collection through the shared HMIAdapter, then runs a
 * GetTypeListCommand on the same device manager. Callers set the list with setDeleteList before
 * exec. A null or empty list makes exec a no-op, and exec always returns null.
 */
package com.garlanix.cloud.device.command;

import android.content.Context;

import com.garlanix.cloud.api.HMIAdapter;
import com.garlanix.cloud.device.DeviceManger;
import com.garlanix.cloud.model.BackupInfo;

import java.util.Collection;

public class DeleteBackupCommand extends DeviceCommand<Void>
{
    private Collection<BackupInfo> backupInfoList;

    public DeleteBackupCommand(Context context){
        super(context);
    }

    public void setDeleteList(Collection<BackupInfo> backupInfoList){
        this.backupInfoList = backupInfoList;
    }

    @Override
    public Void exec(DeviceManger deviceManger) throws Exception
    {
        HMIAdapter hmiAdapter = HMIAdapter.getInstance(mContext);
        if (backupInfoList != null && backupInfoList.isEmpty() == false) {
            for (BackupInfo temp : backupInfoList) {
                // A throwing delete leaves later backups undeleted and the follow-up command
                // unrun, and the exception propagates out of exec.
                hmiAdapter.deleteBackupInfo(temp);
            }

            GetTypeListCommand getTypeListCommand = new GetTypeListCommand(mContext);
            getTypeListCommand.exec(deviceManger);
        }
        return null;
    }
}
