/*
 * Formats byte counts as readable sizes. It also reports the total and free space of external
 * storage, read through StatFs only when the storage state is MEDIA_MOUNTED.
 */
package com.garlanix.common.utils;

import android.content.Context;
import android.os.Environment;
import android.os.StatFs;

import com.garlanix.cloud.model.LocalDiskInfo;

import java.io.File;
import java.text.DecimalFormat;

public class StorageUtils {
    public static final int KB_SIZE = 1024;
    public static final int MB_SIZE = 1024 * 1024;
    public static final int GB_SIZE = 1024 * 1024 * 1024;

    public static String translateSize(long size) {
        String sizeString;
        DecimalFormat decimalFormat = new DecimalFormat("0.00");
        // Comparisons are strict, so exactly 1024 stays "1024B" while 1536 becomes 1.5 KB, printed
        // "1.50KB". Every unit is shown with two decimals.
        if (size > GB_SIZE) {
            sizeString = decimalFormat.format((size / (double) GB_SIZE)) + "GB";
        } else if (size > MB_SIZE) {
            sizeString = decimalFormat.format((size / (double) MB_SIZE)) + "MB";
        } else if (size > KB_SIZE) {
            sizeString = decimalFormat.format((size / (double) KB_SIZE)) + "KB";
        } else if (size == 0) {
            sizeString = "" + size;
        } else {
            sizeString = size + "B";
        }
        return sizeString;
    }

    public static LocalDiskInfo getLocalDiskInfo(Context context) {
        long total = 0;
        long available = 0;
        String storageState = Environment.getExternalStorageState();
        // When external storage is not mounted, both values stay 0, so callers get a LocalDiskInfo
        // of zeros rather than null.
        if (Environment.MEDIA_MOUNTED.equals(storageState)) {
            File sdcardDir = Environment.getExternalStorageDirectory();
            StatFs sf = new StatFs(sdcardDir.getPath());
            long externalBlockSize = (long) sf.getBlockSize();
            long externalBlockCount = (long) sf.getBlockCount();
            long externalAvailCount = (long) sf.getAvailableBlocks();
            // Byte counts are block count times block size, computed in long; for example, 1000
            // blocks of 4096 bytes give 4096000.
            total = externalBlockCount * externalBlockSize;
            available = externalAvailCount * externalBlockSize;
        }
        LocalDiskInfo localDiskInfo = new LocalDiskInfo();
        localDiskInfo.setTotal(total);
        localDiskInfo.setAvailable(available);
        return localDiskInfo;
    }

    public static boolean isExternalStorageExist() {
        String storageState = Environment.getExternalStorageState();
        return Environment.MEDIA_MOUNTED.equals(storageState);
    }
}
