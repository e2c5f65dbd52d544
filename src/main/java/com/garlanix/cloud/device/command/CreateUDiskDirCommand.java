/*
 * Creates a folder called newName under dir on the UDisk through the HMIAdapter singleton's
 * makeUdiskFolder. The constructor sets both values and the setters may replace them before exec
 * runs; exec returns null, and any adapter exception propagates.
 */
package com.garlanix.cloud.device.command;

import android.content.Context;

import com.garlanix.cloud.api.HMIAdapter;
import com.garlanix.cloud.device.DeviceManger;

public class CreateUDiskDirCommand extends DeviceCommand<Void> {

    private String dir;
    private String newName;


    public CreateUDiskDirCommand(Context context, String dir, String newName) {
        super(context);
        this.dir = dir;
        this.newName = newName;
    }

    public void setDir(String dir) {
        this.dir = dir;
    }

    public void setNewName(String newName) {
        this.newName = newName;
    }

    @Override
    public Void exec(DeviceManger deviceManger) throws Exception {
        HMIAdapter hmiAdapter = HMIAdapter.getInstance(mContext);
        hmiAdapter.makeUdiskFolder(dir, newName);
        return null;
    }
}
