/*
 * Holds the integer and string result codes exchanged with the storage device or raised on the
 * phone side, as compile-time constants that callers compare against or switch on. Zero and
 * positive values report what a device operation achieved, from 0 for a finished upload to 18 for
 * a move to the external drive; 7 and 12 are not assigned. Negative values are failures: -101 to
 * -114 cover client, socket and server errors, -1001 to -1013 cover device-side errors, and -63 to
 * -68 are codes added on the phone.
 */
package com.garlanix.cloud.disk;

/**
 * Interface fields are implicitly public, static and final, so a class can implement this
 * interface to use the codes unqualified. UPLOAD_RESULT_CODE and COULD_CODE_OK are both 0, so one
 * switch cannot list both as case labels, because the compiler rejects duplicate case values.
 * COULD_UDISK_FILE_EXIST is the text form of WIRELESS_ERROR_FILE_EXIST, for comparing against a
 * result that arrives as a string rather than an int; if either value changes, the other must
 * change with it.
 */
public interface ResultCode {
    /**
     * 设备返回结果，0：文件上传成功
     */
    int UPLOAD_RESULT_CODE = 0;

    /**
     * 设备返回结果，1：文件正在下载
     */
    int DOWNLOAD_RESULT_CODE = 1;

    /**
     * 设备返回结果，2：删除云存储照片成功
     */
    int DELETE_CLOUD_PHOTO_RESULT_CODE = 2;

    /**
     * 设备返回结果，3：删除本地照片成功
     */
    int DELETE_LOCAL_PHOTO_RESULT_CODE = 3;

    /**
     * 设备返回结果，4：删除安全中心照片成功
     */
    int DELETE_SECURITY_PHOTO_RESULT_CODE = 4;

    /**
     * 设备返回结果，5：加密照片成功
     */
    int ENCRYPT_PHOTO_RESULT_CODE = 5;

    /**
     * 设备返回结果，6：解密照片成功
     */
    int DECRYPT_PHOTO_RESULT_CODE = 6;

    /**
     * 设备返回结果，8：删除云存储视频成功
     */
    int DELETE_CLOUD_VIDEO_RESULT_CODE = 8;

    /**
     * 设备返回结果，9：删除本地存储视频成功
     */
    int DELETE_LOCAL_VIDEO_RESULT_CODE = 9;

    /**
     * 设备返回结果，10：删除安全中心视频成功
     */
    int DELETE_SECURITY_VIDEO_RESULT_CODE = 10;

    /**
     * 设备返回结果，11：加密视频成功
     */
    int ENCRYPT_VIDEO_RESULT_CODE = 11;

    /**
     * 设备返回结果，13：删除云存储音乐成功
     */
    int DELETE_CLOUD_MUSIC_RESULT_CODE = 13;

    /**
     * 设备返回结果，14：删除本地存储音乐成功
     */
    int DELETE_LOCAL_MUSIC_RESULT_CODE = 14;

    /**
     * 设备返回结果，15：删除安全中心音乐
     */
    int DELETE_SECURITY_MUSIC_RESULT_CODE = 15;

    /**
     * 设备返回结果，16：解密返回结果
     */
    int DECRYPT_RESULT_CODE = 16;

    /**
     * 设备返回结果，17: 复制外接设备
     */
    int COPY_UDISK_RESULT_CODE = 17;

    /**
     * 设备返回结果，18: 移动到外接设备
     */
    int MOVE_UDISK_RESULT_CODE = 18;
    /************************设备返回错误码*************************/
    /**
     * 设备客户端参数错误（-109）
     */
    int WIRELESS_ERROR_CLIENT_PARA = -109;

    /**
     * 设备客户端内存分配错误（-110）
     */
    int WIRELESS_ERROR_CLIENT_MALLOC = -110;

    /**
     * 设备服务器内部错误（-111）
     */
    int WIRELESS_ERROR_DATA_SERVER = -111;

    /**
     * 设备校验错误（-112）
     */
    int WIRELESS_ERROR_CHECK_ERROR = -112;

    /**
     * 设备ios错误（-113）
     */
    int WIRELESS_ERROR_IOS_ERROR = -113;

    /**
     * 设备ios sql错误（-114）
     */
    int WIRELESS_ERROR_IOS_SQL_ERROR = -114;

    /**
     * 设备socket创建错误（-101）
     */
    int WIRELESS_ERROR_SOCKET_CREATE = -101;

    /**
     * 设备setsockopt错误（-102）
     */
    int WIRELESS_ERROR_SOCKET_SETSOCKOPT = -102;

    /**
     * 设备连接错误（-103）
     */
    int WIRELESS_ERROR_SOCKET_CONNET = -103;

    /**
     * 设备socket ready错误（-104）
     */
    int WIRELESS_ERROR_SOCKET_SELECT = -104;

    /**
     * 设备socket send错误（-105）
     */
    int WIRELESS_ERROR_SOCKET_SEND = -105;

    /**
     * 设备socket receive错误（-106）
     */
    int WIRELESS_ERROR_SOCKET_RECV = -106;

    /**
     * 设备socket超时错误（-107）
     */
    int WIRELESS_ERROR_SOCKET_TIMEOUT = -107;

    /**
     * 设备socket服务端错误（-108）
     */
    int WIRELESS_ERROR_SOCKET_SERVER = -108;

    /**
     * 设备参数错误（-1001）
     */
    int WIRELESS_ERROR_PARA = -1001;

    /**
     * 设备socket错误（-1008）
     */
    int WIRELESS_ERROR_SOCKET_ERROR = -1008;

    /**
     * 设备线程数超出错误（-1009）
     */
    int WIRELESS_ERROR_THREAD_NUM_OUT = -1009;

    /**
     * 设备无U盘用户（-1010）
     */
    int WIRELESS_ERROR_NO_UDISK_USER = -1010;

    /**
     * 设备sql错误（-1003）
     */
    int WIRELESS_ERROR_SQL_ERROR = -1003;

    /**
     * 设备sync错误（-1005）
     */
    int WIRELESS_ERROR_SYNC_ERROR = -1005;

    /**
     * 设备mips错误（-1006）
     */
    int WIRELESS_ERROR_MIPS_ERROR = -1006;

    /**
     * 文件已经存在（-1007）
     */
    int WIRELESS_ERROR_FILE_EXIST = -1007;
    /**
     * 文件已经存在（-1007）
     */
    String COULD_UDISK_FILE_EXIST = "-1007";
    /**
     * 设备目录错误（-1002）
     */
    int WIRELESS_ERROR_FILE_HAND = -1002;

    /**
     * U盘内存错误（-1013）
     */
    int WIRELESS_ERROR_MEM_ERROR = -1013;

    /*********************以下为手机端定义拓展错误码**************************/
    /**
     * 手机端本地内存错误（-63）
     */
    int LCOAL_ERROR_MEM_ERROR = -63;
    /**
     * 数据错误（-65）eg:返回为空，或报错
     */
    int COULD_DATA_INVALID = -65;
    // 连接错误（-64）
    int COULD_NOT_CONNECT = -64;

    /**
     * 云相册加密目录创建失败（-66）
     */
    int CLOUD_CODE_ENCRYPT_DIRECTORY_ERROR = -66;
    /**
     * 验证码存取失败（-67）
     */
    int COULD_CODE_SAVE_SMS_ERROR = -67;

    /**
     * 验证码解密失败（-68）
     */
    int COULD_DATA_DECRYPT_ERROR = -68;

    /**
     * 正确操作，服务器返回的数据也正确（正确操作0）
     */
    int COULD_CODE_OK = 0;


}
