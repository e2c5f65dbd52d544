/*
 * Holds the name and status of the device's bridged network, with getters and a toString that
 * lists both. No method here assigns the fields.
 */
package com.garlanix.cloud.controller.setting.adapter;

/**
 * 设备桥接的 Wi-Fi: its name and status, 1 when bridged.
 */
public class BridgedWifiInfo {

    private String ssid;
    private int status;

    public String getSsid() {
        return ssid;
    }

    public int getStatus() {
        return status;
    }

    @Override
    public String toString() {
        return "BridgedWifiInfo{ssid='" + ssid + "', status=" + status + '}';
    }
}
