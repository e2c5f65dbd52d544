/*
 * Reads the device's bridged-network details as a BridgedWifiInfo, through the HMIAdapter
 * singleton.
 */
package com.garlanix.cloud.controller.setting.command;

import android.content.Context;

import com.garlanix.cloud.controller.setting.adapter.BridgedWifiInfo;
import com.garlanix.cloud.disk.DeviceManger;
import com.garlanix.cloud.disk.HMIAdapter;
import com.garlanix.cloud.disk.command.DeviceCommand;

/**
 * The network the device is bridged to, and whether the bridge is up.
 */
public class GetBridgeInfoCommand extends DeviceCommand<BridgedWifiInfo> {

    public GetBridgeInfoCommand(Context context) {
        super(context);
    }

    @Override
    public BridgedWifiInfo exec(DeviceManger deviceManger) throws Exception {
        // The manager argument is not used, and the adapter's result is returned unchanged.
        return HMIAdapter.getInstance().getUdiskBridgeWifiInfo();
    }
}
