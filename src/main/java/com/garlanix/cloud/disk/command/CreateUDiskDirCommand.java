/*
 * Asks the device adapter to create a folder named newName inside dir on the drive.
 */
package com.garlanix.cloud.disk.command;

import android.content.Context;

import com.garlanix.cloud.disk.DeviceManger;
import com.garlanix.cloud.disk.HMIAdapter;

public class CreateUDiskDirCommand extends DeviceCommand<Void> {
    private String dir;
    private String newName;

    public CreateUDiskDirCommand(Context context,String dir,String newName) {
        super(context);
        this.dir=dir;
        this.newName=newName;
    }



    @Override
    public Void exec(DeviceManger deviceManger) throws Exception {
        // The adapter's int result goes only to the log, and exec returns null whatever it is.
        int result = HMIAdapter.getInstance().createUdiskDir(dir, newName);
        log.w("UdiskDebug"," createUdiskDir result = "+result);
        return null;
    }

    /**
     * The setters replace the constructor values; exec reads them when it runs.
     */
    public void setDir(String dir) {
        this.dir = dir;
    }

    public void setNewName(String newName) {
        this.newName = newName;
    }
}
