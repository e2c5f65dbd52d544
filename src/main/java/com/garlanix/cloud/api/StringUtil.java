/*
 * Static string helpers with no shared state: yyyy-MM-dd HH:mm:ss dates, IPv4 shape checks, a
 * version check against the installed app, the address in a reply's LOCATION header, storage text
 * and file-name sanitizing. Each date call builds its own SimpleDateFormat, so no formatter is
 * shared between threads.
 */
package com.garlanix.cloud.api;

import android.content.Context;
import android.content.pm.PackageManager;
import android.text.format.Formatter;

import com.garlanix.cloud.bean.DiskInfo;
import com.garlanix.cloud.utils.PhoneUtils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 字符串工具 of V1: the disk's dates, addresses and versions.
 */
public class StringUtil {

    private static final String DATE_FORMAT = "yyyy-MM-dd HH:mm:ss";

    /**
     * A "yyyy-MM-dd HH:mm:ss" time in milliseconds, 0 when it is none.
     */
    public static long getStringToDateTime(String time) {
        Date date = StrToDate(time);
        return date == null ? 0 : date.getTime();
    }

    public static Date StrToDate(String time) {
        try {
            // A null or unparsable time gives null, which getStringToDateTime turns into 0;
            // Locale.US fixes the digit and field rules whatever the device language.
            return time == null ? null : new SimpleDateFormat(DATE_FORMAT, Locale.US).parse(time);
        } catch (ParseException e) {
            return null;
        }
    }

    public static String time2String(long time) {
        return new SimpleDateFormat(DATE_FORMAT, Locale.US).format(new Date(time));
    }

    public static boolean checkIP(String ip) {
        return ip != null && ip.matches("(\\d{1,3}\\.){3}\\d{1,3}") && !ip.equals("0.0.0.0");
    }

    /**
     * True when version is newer than the one installed.
     */
    public static boolean checkAppVersion(Context context, String version) {
        try {
            String installed = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
            // The installed version goes first and the offered one second; a null version gives
            // false before any comparison.
            return version != null && PhoneUtils.compareVersion(installed, version);
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /**
     * The disk's address in its answer to the search, "http://ip:port", or "" when it has none.
     */
    public static String parserPacket(String packet) {
        Matcher location = Pattern.compile("(?i)LOCATION:\\s*(http://[^/:\\s]+:\\d+)").matcher(packet);
        return location.find() ? location.group(1) : "";
    }

    /**
     * "used / total" of a disk's storage, with no "%" (it goes through String.format).
     */
    public static String getStorageInfoForDisk(Context context, DiskInfo disk) {
        return Formatter.formatFileSize(context, disk.storage.used) + " / " + Formatter.formatFileSize(context, disk.storage.total);
    }

    /**
     * A name with the characters a file name can't hold replaced by "_"; mode 3 keeps the
     * separators of a path.
     */
    public static String replaceSpecialChar(String name, int mode) {
        // Only mode 3 leaves "/" in place. Example: "a/b:c" gives "a/b_c" in mode 3 and "a_b_c" in
        // any other mode.
        return name == null ? null : name.replaceAll(mode == 3 ? "[\\\\:*?\"<>|]" : "[\\\\/:*?\"<>|]", "_");
    }
}
