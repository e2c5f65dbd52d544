/*
 * Reports whether external storage is mounted and renders a byte count as text in the largest
 * 1024-based unit it exceeds, with two decimals and a unit suffix.
 */
package com.garlanix.cloud.utils;

import android.os.Environment;

import java.text.DecimalFormat;

/**
 * @info SD卡工具类
 */
public class StorageUtils {
    public static final int KB_SIZE = 1024;
    public static final int MB_SIZE = KB_SIZE * KB_SIZE;
    public static final int GB_SIZE = KB_SIZE * MB_SIZE;
    public static final long SIZE_10M = 10 * MB_SIZE;
    public static final long SIZE_50M = 50 * MB_SIZE;
    public static final long SIZE_35G = 3758096384L;
    public static final long SIZE_36G = 3865470566L;

    /**
     * 判断SDCard是否存在
     */
    public static boolean isExternalStorageExist() {
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }

    /**
     * 计算存储的单位
     */
    public static String translateSize(long size) {
        DecimalFormat df = new DecimalFormat("0.00");
        // Comparisons are strict, so a size equal to a unit drops to the unit below: 1024 gives
        // "1024B", 1048576 gives "1024.00KB", and 1536 gives 1536 / 1024 = "1.50KB".
        if (size > GB_SIZE) {
            double save_size = size / (double) GB_SIZE;
            return df.format(save_size) + "GB";
        } else if (size > MB_SIZE) {
            double save_size = size / (double) MB_SIZE;
            return df.format(save_size) + "MB";
        } else if (size > KB_SIZE) {
            double save_size = size / (double) KB_SIZE;
            return df.format(save_size) + "KB";
        } else if (size == 0) {
            return size + "";
        } else {
            return size + "B";
        }
    }

}
