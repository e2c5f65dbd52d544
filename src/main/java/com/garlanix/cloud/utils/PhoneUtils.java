/*
 * Device helpers: running a shell command and picking one output line, a screen-size tablet check,
 * version comparison, IP formatting, MAC address lookup, APK install and a model check. The MAC
 * lookup chains three sources. It tries the Wi-Fi connection info first, then the eth0 address
 * file, then the "busybox ifconfig" output. Each fallback runs only when the previous one gives an
 * empty or placeholder address.
 */
package com.garlanix.cloud.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.text.format.Formatter;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStreamReader;

public class PhoneUtils {
    /**
     * 执行cmd命令，并返回结果中第一个含有value的行。
     *
     * @param cmd，如"ifconfig"
     * @param value , 如"eth0"
     * @return 结果：含有value的行，没有则为null，出错时为""
     */
    public static String callCmd(String cmd, String value) {
        String result = "";
        String line = "";
        try {
            Process proc = Runtime.getRuntime().exec(cmd);
            InputStreamReader is = new InputStreamReader(proc.getInputStream());
            BufferedReader br = new BufferedReader(is);
            // 执行命令cmd，只取结果中含有value的这一句
            while ((line = br.readLine()) != null && !line.contains(value)) {
                Log.i("test", "line: " + line);
            }
            // When no line contains value, the loop ends with line null, so null is returned. Only
            // the output lines before the match are logged.
            result = line;
            Log.i("test", "result: " + result);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    public static boolean checkIsTablet(Context context) {
        Display display = ((Activity) context).getWindowManager()
                .getDefaultDisplay();
        DisplayMetrics dm = new DisplayMetrics();
        display.getMetrics(dm);
        // Pixels divided by dots per inch gives the physical size in inches. For example, 1280x800
        // at 160 dpi gives 8 by 5 inches and a diagonal of about 9.43, so the device counts as a
        // tablet. The context must be an Activity or the cast throws.
        double x = Math.pow(dm.widthPixels / dm.xdpi, 2);
        double y = Math.pow(dm.heightPixels / dm.ydpi, 2);
        double screenInches = Math.sqrt(x + y);

        if (screenInches >= 7.0) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Returns true when version1 is older than version2. "1.2.10" against "1.3" is decided by 2 <
     * 3, giving true; equal versions give false. A non-numeric part makes Integer.valueOf throw
     * NumberFormatException.
     */
    public static boolean compareVersion(String version1, String version2) {
        String[] thisParts = version1.split("\\.");
        String[] thatParts = version2.split("\\.");

        // Compares each numeric part in turn; the first differing part decides the result.
        int length = Math.min(thisParts.length, thatParts.length);
        for (int i = 0; i < length; i++) {
            int thisPart = Integer.valueOf(thisParts[i]);
            int thatPart = Integer.valueOf(thatParts[i]);
            if (thisPart == thatPart) {
                continue;
            }
            return thisPart < thatPart;
        }
        // All shared parts are equal, so the version with more parts is treated as newer.
        return thisParts.length < thatParts.length;
    }

    /**
     * 格式化IP地址
     */
    public static String formatIP(int ip) {
        String ipString = Formatter.formatIpAddress(ip);
        return ipString;
    }

    /**
     * 获取设备型号
     */
    public static String getDeviceModel() {
        return android.os.Build.MODEL;
    }

    // 以设备的mac地址作为序列号，出错时返回""
    public static String getDeviceSerialNumber(Context context) {
        String serialNumber = "";
        try {
            serialNumber = getLocalMac(context);
        } catch (Exception iae) {
        }
        return serialNumber;
    }

    /**
     * 获取设备的mac地址
     */
    public static String getLocalMac(Context context) {
        // The all-zero address and "02:00:00:00:00:00" are treated as missing, as is null from
        // Wi-Fi. The final fallback may still return a placeholder.
        String address = ((WifiManager) context.getSystemService(Context.WIFI_SERVICE))
                .getConnectionInfo().getMacAddress();
        if (address == null || address.equals("00:00:00:00:00:00") || address.equals("02:00:00:00:00:00")) {
            address = getLocalMacAddress();
            if (address.length() == 0 || address.equals("00:00:00:00:00:00")
                    || address.equals("02:00:00:00:00:00")) {
                address = getMacAddress();
            }
        }
        return address;
    }

    public static String getLocalMacAddress() {
        String mac = "";
        try {
            // Each file is read with a single read of at most 8192 bytes, and trim strips the
            // trailing newline. An exception opening or reading either file skips the rest of the
            // lookup and returns whatever was read, usually "".
            FileInputStream fis = new FileInputStream("sys/class/net/eth0/address");
            byte[] buffer = new byte[8192];
            int byteCount = fis.read(buffer);
            if (byteCount > 0) {
                mac = new String(buffer, 0, byteCount, "utf-8");
            }
            if (mac == null || mac.length() == 0) {
                fis = new FileInputStream("sys/class/net/eth0/wlan0");
                buffer = new byte[8192];
                byteCount = fis.read(buffer);
                if (byteCount > 0) {
                    mac = new String(buffer, 0, byteCount, "utf-8");
                }
            }

            if (mac == null || mac.length() == 0) {
                return "00:00:00:00:00:00";
            }
            mac = mac.trim();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return mac;
    }

    /**
     * 获取本地mac地址
     */
    public static String getLocalMacAddress(Context context,
                                            boolean isFormateMac) {
        WifiManager wifi = (WifiManager) context
                .getSystemService(Context.WIFI_SERVICE);
        WifiInfo info = wifi.getConnectionInfo();
        String mac = info.getMacAddress();
        // With formatting on, colons are percent-encoded, so "aa:bb" becomes "aa%3Abb".
        if (mac != null && !mac.equals("") && isFormateMac) {
            mac = mac.replace(":", "%3A");
        }
        if (mac == null)
            mac = "00:00:00:00";
        return mac;
    }

    /**
     * 获取本地的wlan mac地址
     */
    public static String getMacAddress() {

        String result = "";
        String Mac = "HWaddr";
        result = callCmd("busybox ifconfig", Mac);
        if (result == null) {
            result = "00:00:00:00:00:00";
            return result;
        }
        if (result.length() > 0 && result.contains(Mac)) {
            // Skips the six characters of "HWaddr" and drops the last character of the line.
            // Removing spaces and colons then yields bare hex digits: " 00:11:22:33:44:55 "
            // becomes "001122334455".
            Mac = result.substring(result.indexOf(Mac) + 6,
                    result.length() - 1);
            Log.i("test", "Mac:" + Mac + " Mac.length: " + Mac.length());

            if (Mac.length() > 1) {
                Mac = Mac.replaceAll(" ", "");
                result = "";
                String[] tmp = Mac.split(":");
                for (int i = 0; i < tmp.length; ++i) {
                    result += tmp[i];
                }
            }
            Log.i("test", result + " result.length: " + result.length());

        }
        return result;
    }

    // 安装软件
    public static void installApkFile(Context context, File file) {

        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_VIEW);
        // FLAG_ACTIVITY_NEW_TASK lets this start from a context that is not an Activity.
        intent.setDataAndType(Uri.fromFile(file),
                "application/vnd.android.package-archive");
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    public static String intToIpStr(int ipInt) {
        StringBuilder sb = new StringBuilder();
        sb.append(ipInt & 0xFF).append(".");
        sb.append((ipInt >> 8) & 0xFF).append(".");
        sb.append((ipInt >> 16) & 0xFF).append(".");
        sb.append((ipInt >> 24) & 0xFF);
        return sb.toString();
    }

    /**
     * 三星T330
     */
    public static boolean isSMT330() {
        if (android.os.Build.MODEL.equals("SM-T330")) {
            return true;
        }
        return false;
    }
    
}
