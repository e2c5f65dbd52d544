/*
 * Sends the chosen network's SSID and encryption, plus the password, to the device through
 * HMIAdapter. The int the device answers is returned as a string.
 */
package com.garlanix.cloud.controller.setting.command;

import android.content.Context;

import com.garlanix.cloud.controller.setting.adapter.WlanInfo;
import com.garlanix.cloud.disk.DeviceManger;
import com.garlanix.cloud.disk.HMIAdapter;
import com.garlanix.cloud.disk.command.DeviceCommand;

/**
 * Asks the device to bridge to a network with its password; the device's answer code is the
 * result.
 */
public class WifiBridgeCommand extends DeviceCommand<String> {

    private String pass;
    private WlanInfo wlanInfo;

    public WifiBridgeCommand(Context context) {
        super(context);
    }

    public void setPass(String pass) {
        this.pass = pass;
    }

    public void setWlanInfo(WlanInfo wlanInfo) {
        this.wlanInfo = wlanInfo;
    }

    @Override
    public String exec(DeviceManger deviceManger) throws Exception {
        // Both setters must be called first, because a null wlanInfo throws here. The int answer
        // is turned into text, so 0 becomes "0".
        return String.valueOf(HMIAdapter.getInstance().setWiFiConnect(wlanInfo.getSsid(), "", 0, pass,
                wlanInfo.getEncryption()));
    }
}
