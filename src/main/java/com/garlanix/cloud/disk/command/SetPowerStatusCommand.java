/*
 * Sets the cloud disk's automatic power-off time. The value given at construction is sent
 * unchanged to the HMIAdapter singleton, and exec returns null.
 */
package com.garlanix.cloud.disk.command;

import android.content.Context;

import com.garlanix.cloud.disk.DeviceManger;
import com.garlanix.cloud.disk.HMIAdapter;

/**
 * 设置云盘自动关机时间
 *
 */
public class SetPowerStatusCommand extends DeviceCommand<Void> {
    private int time;

    public SetPowerStatusCommand(Context context, int time) {
        super(context);
        this.time = time;
    }

    @Override
    public Void exec(DeviceManger manger) throws Exception {
         HMIAdapter.getInstance().setPowerInfo(time);
        return null;
    }

}
