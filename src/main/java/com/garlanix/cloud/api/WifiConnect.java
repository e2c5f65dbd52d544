/*
 * Builds a WifiConfiguration for the network's security type, adds it through the given
 * WifiManager and enables it, switching Wi-Fi on first when needed.
 */
package com.garlanix.cloud.api;

import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiManager;

/**
 * Joins the phone to a Wi-Fi network by its name and password.
 */
public class WifiConnect {

    public enum WifiCipherType {
        WIFICIPHER_WEP, WIFICIPHER_WPA, WIFICIPHER_NOPASS, WIFICIPHER_INVALID
    }

    private final WifiManager wifiManager;

    public WifiConnect(WifiManager wifiManager) {
        this.wifiManager = wifiManager;
    }

    /**
     * The network id joined, or -1 when it could not be.
     */
    public int Connect(String ssid, String password, WifiCipherType type) {
        // Gives up only when Wi-Fi is off and switching it on is refused.
        if (!wifiManager.isWifiEnabled() && !wifiManager.setWifiEnabled(true)) {
            return -1;
        }
        WifiConfiguration config = new WifiConfiguration();
        // The platform expects the SSID and key strings wrapped in double quotes.
        config.SSID = "\"" + ssid + "\"";
        if (type == WifiCipherType.WIFICIPHER_NOPASS) {
            config.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.NONE);
        } else if (type == WifiCipherType.WIFICIPHER_WEP) {
            config.wepKeys[0] = "\"" + password + "\"";
            config.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.NONE);
            config.wepTxKeyIndex = 0;
        } else {
            // Every other type, WPA and also INVALID, is set up with a pre-shared key.
            config.preSharedKey = "\"" + password + "\"";
        }
        int id = wifiManager.addNetwork(config);
        // addNetwork gives a negative id on failure; enableNetwork with true also disables the
        // other saved networks.
        return id >= 0 && wifiManager.enableNetwork(id, true) ? id : -1;
    }
}
