/*
 * Reconnects to a Wi-Fi network by SSID through WifiApi. exec does nothing when ssid is null.
 * Otherwise it requires the SSID to be visible and to have a saved configuration index, throwing
 * an Exception if either check fails, and then asks WifiApi to connect that saved configuration.
 * If that connection reports failure and a saved configuration is found by SSID, it builds a new
 * configuration from ssid and pass and adds it with addNetwork.
 */
package com.garlanix.cloud.device.command;

import android.content.Context;
import android.net.wifi.WifiConfiguration;
import android.util.Log;

import com.garlanix.cloud.controller.setting.adapter.WifiApi;
import com.garlanix.cloud.device.DeviceManger;

public class WifiReconnectCommand extends DeviceCommand<Void> {

    private String ssid;
    private String pass;
    private WifiApi wifiApi;

    public WifiReconnectCommand(Context context) {
        super(context);
    }

    public void setSsid(String ssid) {
        this.ssid = ssid;
    }

    public void setPass(String pass) {
        this.pass = pass;
    }

    @Override
    public Void exec(DeviceManger deviceManger) throws Exception {

        // A new WifiApi is built from this command's context on every exec.
        wifiApi = new WifiApi(this.getContext());

        if (ssid != null) {

            boolean exit = wifiApi.checkWifiHotsExists(ssid);
            Log.i("devlog", "checkWifiHotsExists = " + exit);
            if (!exit) {
                throw new Exception("重连失败，ssid不见了");
            }
            int configIndex = wifiApi.getPreConnectConfigIndex(ssid);
            Log.i("devlog", " getPreConnectConfigIndex =  " + configIndex);

            if (configIndex < 0) {
                throw new Exception("重连失败，ssid不见了");
            }
            boolean isReconnected = wifiApi.connectConfiguration(configIndex);

            Log.i("devlog", "重新连接 isReconnected =  " + isReconnected);

            if (configIndex >= 0 && !isReconnected) {
                WifiConfiguration config = wifiApi.getPreConnectConfig(ssid);
                Log.i("devlog", "如果重新连接失败 getPreConnectConfig =  " + config);
                if (config != null) {
                    // pass is read only on this fallback path, so it matters only when the first
                    // connection attempt fails.
                    WifiConfiguration wifiConfiguration = wifiApi.createWifiInfo(ssid, pass, 3);
                    Log.i("devlog", " wifiConfiguration =  " + wifiConfiguration);
                    wifiApi.addNetwork(wifiConfiguration);
                }
            }
        }

        return null;
    }

}
