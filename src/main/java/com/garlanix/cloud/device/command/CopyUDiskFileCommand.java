/*
 * Copies the UDisk file named by fileId into dir through the HMIAdapter singleton's copyUdiskFile.
 * Both values come from the constructor and can be replaced by the setters before exec runs; exec
 * returns null and lets any adapter exception propagate.
 */
package com.garlanix.cloud.device.command;

import android.content.Context;

import com.garlanix.cloud.api.HMIAdapter;
import com.garlanix.cloud.device.DeviceManger;

public class CopyUDiskFileCommand extends DeviceCommand<Void> {

    private String fileId;
    private String dir;

    public CopyUDiskFileCommand(Context context, String fileId, String dir) {
        super(context);
        this.fileId = fileId;
        this.dir = dir;
    }

    public void setDir(String dir) {
        this.dir = dir;
    }

    public void setFileId(String fileId) {
        this.fileId = fileId;
    }

    @Override
    public Void exec(DeviceManger deviceManger) throws Exception {
        HMIAdapter hmiAdapter = HMIAdapter.getInstance(mContext);
        hmiAdapter.copyUdiskFile(fileId, dir);
        return null;
    }
}
