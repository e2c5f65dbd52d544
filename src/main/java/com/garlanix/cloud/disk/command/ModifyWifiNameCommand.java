/*
 * Renames the device's Wi-Fi network by passing the name given at construction to the HMIAdapter
 * singleton's route name setter; exec returns null.
 */
package com.garlanix.cloud.disk.command;

import android.content.Context;

import com.garlanix.cloud.disk.DeviceManger;
import com.garlanix.cloud.disk.HMIAdapter;

public class ModifyWifiNameCommand extends DeviceCommand<Void> {
    private String name;

    public ModifyWifiNameCommand (Context context, String name) {
        super(context);
        this.name = name;
    }

    @Override
    public Void exec (DeviceManger manger) throws Exception {
        HMIAdapter.getInstance().setRouteName(name);
        return null;
    }
}
