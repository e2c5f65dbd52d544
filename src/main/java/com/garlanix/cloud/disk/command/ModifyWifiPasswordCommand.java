/*
 * Changes the device's Wi-Fi password by passing the password given at construction to the
 * HMIAdapter singleton's route password setter; exec returns null on success.
 */
package com.garlanix.cloud.disk.command;

import android.content.Context;

import com.garlanix.cloud.disk.DeviceManger;
import com.garlanix.cloud.disk.HMIAdapter;

public class ModifyWifiPasswordCommand extends DeviceCommand<Void> {
    private String password;

    public ModifyWifiPasswordCommand (Context context, String password) {
        super(context);
        this.password = password;
    }

    @Override
    public Void exec (DeviceManger manger) throws Exception {
        HMIAdapter.getInstance().setRoutePasswd(password);
        return null;
    }
}
