/*
 * Fixed paths, keys and sizes shared across the app. Storage paths are computed from Environment
 * when the interface is first initialized, so they reflect external storage at that moment. Values
 * starting with "$0" are disk identifiers, and DISK_ROOT is the common prefix of the others.
 */
package com.garlanix.cloud.utils;

import android.os.Environment;

public interface Constants {
    String ROOT_PATH = Environment.getExternalStorageDirectory().getAbsolutePath();
    /**
     * The trailing slash lets callers append a name directly, as HAME_DOWNLOAD and HAME_SHARE do.
     */
    String ROOT_HAME = ROOT_PATH + "/hame/";
    String SPLIT_FLAG = ";";
    public static final String DISK_ROOT_PATH = "/";
    public static final String DISK_ROOT = "$0";
    public static final String DISK_PHOTO = "$0$1";
    public static final String DISK_VIDEO = "$0$2";
    public static final String DISK_THUMB = "$0$3";
    public static final String DISK_CONTACTS = "$0$4";
    public static final String DISK_ENCRYPT = "$0$5";
    public static final String DISK_MESSAGE = "$0$6";
    public static final String DISK_MUSIC = "$0$7";
    public static final String DISK_ISO_LIVE_PHOTO = "$0$8";

    public static final String ALL_DISK_FILE = "all_disk_file";
    public static final String ALL_ENCRYPT_FILE = "all_encrypt_file";

    public static final int PAGE_SIZE = 20;

    public static final String ROOT_SD_PIC = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES).getAbsolutePath();
    public static final String ROOT_SD_VIDEO = Environment.getExternalStoragePublicDirectory(
            Environment.DIRECTORY_MOVIES).getAbsolutePath();
    public static final String HAME_DOWNLOAD = ROOT_HAME + "download/";
    /**
     * Downloaded pictures and videos go to the shared Pictures and Movies folders, not under
     * ROOT_HAME.
     */
    public static final String HAME_DOWNLOAD_PICTURE = ROOT_SD_PIC;
    public static final String HAME_DOWNLOAD_VIDEO = ROOT_SD_VIDEO;
    public static final String HAME_SHARE = ROOT_HAME + "share/";

    public static final String FILE_PASS = "file_pass";
    public static final String USE_FINGER_PRINT = "user_finger_print";
    public static final String FROM_SECURITY = "from_security";
    public static final String FROM_DECRYPT = "from_decrypt";
    public static final String FROM_LOCAL = "from_local";
    public static final String FROM_UDISK = "from_udisk";
    public static final String SORT_BY_ADDTIME = "sort_by_addTime";
    public static final String SORT_BY_NAME = "sort_by_name";
    public static final String SORT_BY_TYPE = "sort_by_type";
    String type5350 = "HameCould_1.0";
    String type7628 = "HameCould_2.0";

}
