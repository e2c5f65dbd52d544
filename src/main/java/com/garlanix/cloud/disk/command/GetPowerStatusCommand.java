/*
 * Reads the cloud disk's automatic power-off time from the HMIAdapter singleton's power info; the
 * DeviceManger argument is not used.
 */
package com.garlanix.cloud.disk.command;

import android.content.Context;

import com.garlanix.cloud.disk.DeviceManger;
import com.garlanix.cloud.disk.HMIAdapter;

/**
 * 获取云盘自动关机时间
 *
 */
public class GetPowerStatusCommand extends DeviceCommand<Integer> {

    public GetPowerStatusCommand(Context context) {
        super(context);
    }

    @Override
    public Integer exec(DeviceManger manger) throws Exception {
        return HMIAdapter.getInstance().getPowerInfo();
    }

}
