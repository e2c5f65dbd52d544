/*
 * Classifies the active network into an int code from ConnectivityManager's NetworkInfo. A missing
 * or unconnected network comes first, then Wi-Fi, then every other non-mobile type, and mobile
 * networks last by radio subtype.
 */
package tv.danmaku.ijk.media.player;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;

/**
 * 网络类型: 0 none, 1 Wi-Fi, 3 other, and for mobile networks 4 (2G), 5 (3G), 6 (4G).
 */
public class NetworkUtils {

    public static int getNetworkType(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A missing connectivity service is treated like no network.
        NetworkInfo info = manager == null ? null : manager.getActiveNetworkInfo();
        if (info == null || !info.isConnected()) {
            return 0;
        }
        if (info.getType() == ConnectivityManager.TYPE_WIFI) {
            return 1;
        }
        // Ethernet, Bluetooth and any other non-mobile type all return 3.
        if (info.getType() != ConnectivityManager.TYPE_MOBILE) {
            return 3;
        }
        // Five older subtypes count as 2G (4) and LTE as 4G (6); every other subtype, unknown ones
        // included, falls to 3G (5).
        switch (info.getSubtype()) {
            case TelephonyManager.NETWORK_TYPE_GPRS:
            case TelephonyManager.NETWORK_TYPE_EDGE:
            case TelephonyManager.NETWORK_TYPE_CDMA:
            case TelephonyManager.NETWORK_TYPE_1xRTT:
            case TelephonyManager.NETWORK_TYPE_IDEN:
                return 4;
            case TelephonyManager.NETWORK_TYPE_LTE:
                return 6;
            default:
                return 5;
        }
    }
}
