/*
 * Static helpers about the phone. Most forward to PhoneUtils or NetworkTool, while the Wi-Fi name
 * and gateway, the storage figures, a second card path and opening a file are worked out here from
 * platform services. Nothing is cached, so each call asks the system again.
 */
package com.garlanix.cloud.helper;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Environment;
import android.os.StatFs;

import com.garlanix.cloud.api.NetworkTool;
import com.garlanix.cloud.bean.StorageInfo;
import com.garlanix.cloud.utils.ImageUtils;
import com.garlanix.cloud.utils.PhoneUtils;

import java.io.File;

/**
 * 手机信息: the phone's model, addresses, network, storage and openers, for V1.
 */
public class PhoneHelper {

    public static String getDeviceModel() {
        return PhoneUtils.getDeviceModel();
    }

    public static String getLocalMacAddress(Context context, boolean colon) {
        return PhoneUtils.getLocalMacAddress(context, colon);
    }

    public static String getDeviceSDK() {
        // Gives the SDK level as a decimal string.
        return "" + Build.VERSION.SDK_INT;
    }

    public static void installNewApk(Context context, String path) {
        PhoneUtils.installApkFile(context, new File(path));
    }

    /**
     * The SSID of the Wi-Fi joined, without its quotes.
     */
    public static String getWifiSsid(Context context) {
        WifiInfo info = ((WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE)).getConnectionInfo();
        // A missing connection or a missing SSID becomes the empty string.
        String ssid = info == null || info.getSSID() == null ? "" : info.getSSID();
        // Quotes are stripped only when both ends carry one, so "\"home\"" becomes home while an
        // unquoted name stays unchanged. The length check keeps a lone quote character as it is,
        // because substring(1, 0) would throw on it.
        return ssid.startsWith("\"") && ssid.endsWith("\"") && ssid.length() > 1 ? ssid.substring(1, ssid.length() - 1) : ssid;
    }

    public static String getGateWayIp(Context context) {
        WifiManager wifi = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        // gateway is the int address from the DHCP lease; intToIpStr turns it into text.
        return PhoneUtils.intToIpStr(wifi.getDhcpInfo().gateway);
    }

    /**
     * 0 none, 1 mobile, 2 Wi-Fi.
     */
    public static int getNetworkType(Context context) {
        return NetworkTool.getNetworkType(context);
    }

    public static StorageInfo getLocalDiskUseInfo(Context context) {
        StatFs stat = new StatFs(Environment.getExternalStorageDirectory().getPath());
        StorageInfo info = new StorageInfo();
        info.total = stat.getTotalBytes();
        info.free = stat.getAvailableBytes();
        // Available bytes are those the app may use, so space reserved by the system counts as
        // used: a total of 64 GB with 10 GB available gives 54 GB used.
        info.used = info.total - info.free;
        return info;
    }

    /**
     * A removable card's path beside the primary storage, or null.
     */
    public static String getExtraSdCardPath() {
        String secondary = System.getenv("SECONDARY_STORAGE");
        // The variable can list several paths separated by colons; only the first is returned.
        return secondary == null || secondary.isEmpty() ? null : secondary.split(":")[0];
    }

    public static boolean innerSDCardExist() {
        // True only when the primary external storage is mounted for reading and writing.
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }

    public static void openFile(Context context, String path) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        String type = ImageUtils.getNativeMIMEType(path);
        intent.setDataAndType(Uri.fromFile(new File(path)), type != null ? type : "*/*");
        // Needed because context may not be an Activity, and starting an activity from another
        // context needs a new task.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }
}
