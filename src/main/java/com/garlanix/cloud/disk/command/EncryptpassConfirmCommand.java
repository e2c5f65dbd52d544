/*
 * Passes the given password to the device adapter's checkPassword. exec returns null, so only an
 * exception thrown by that call reaches the caller.
 */
package com.garlanix.cloud.disk.command;

import android.content.Context;

import com.garlanix.cloud.disk.DeviceManger;
import com.garlanix.cloud.disk.HMIAdapter;

public class EncryptpassConfirmCommand extends DeviceCommand<Void> {
    private String password;
    public EncryptpassConfirmCommand(Context context, String password) {
        super(context);
        this.password=password;
    }

    @Override
    public Void exec(DeviceManger deviceManger) throws Exception {
        HMIAdapter.getInstance().checkPassword(password);
        return null;
    }
}
