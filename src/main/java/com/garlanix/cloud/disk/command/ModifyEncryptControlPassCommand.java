/*
 * Changes the encryption control password. The constructor keeps the old and new passwords, and
 * exec hands both to the HMIAdapter singleton's U-disk password change. exec returns null because
 * the command has no result value.
 */
package com.garlanix.cloud.disk.command;

import android.content.Context;

import com.garlanix.cloud.disk.DeviceManger;
import com.garlanix.cloud.disk.HMIAdapter;

public class ModifyEncryptControlPassCommand extends DeviceCommand<Void> {
    private String newPassword;
    private String oldPassword;

    public ModifyEncryptControlPassCommand (Context context,String oldPassword, String newPassword) {
        super(context);
        this.newPassword = newPassword;
        this.oldPassword = oldPassword;
    }

    @Override
    public Void exec (DeviceManger manger) throws Exception {
        HMIAdapter.getInstance().modifyUdiskPassword(oldPassword,newPassword);
        return null;
    }
}
