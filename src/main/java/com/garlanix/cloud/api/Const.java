/*
 * Collects the fixed values shared across the app: disk and connection kinds, device model
 * numbers, page sizes, content types, connection states, sync and operation message codes, error
 * codes, timeouts, number and date formatters, storage folder paths, popup menu kinds and
 * operation-mode flags. Most members are compile-time int or String constants read statically. The
 * formatters and folder paths are built once, when the class is first loaded. The four isOptMode
 * flags are global mutable state that any caller can read or change.
 */
package com.garlanix.cloud.api;

import android.annotation.SuppressLint;
import android.os.Environment;

import java.io.File;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;

/**
 * 常量类
 * 
 */
public class Const {
	public final static int LOCAL_DISK = 0;// 本地磁盘
	public final static int CLOUD_DISK = 1;// 云盘

	/**
	 * CONN_NOT shares the value 0 with UNKNOW and WIFI_DISCONNECT below, so a raw 0 alone does not
	 * say which set it came from.
	 */
	public final static int CONN_NOT = 0;
	public final static int CONN_MOBILE = 1;
	public final static int CONN_WIFI = 2;

	public final static int CONNECT_TYPE_PPPOE = 0;// PPPOE
	public final static int CONNECT_TYPE_DHCP = 1;// DHCP
	public final static int CONNECT_TYPE_WIFI = 2;// 无线连接
	public final static int CONNECT_TYPE_3G = 3;// 3G连接

	public final static String DEFAULT_LOGIN_PASS = "1234567"; // 默认的密码
	/**
	 * Model numbers are not contiguous (16, 116, 1003, 1006, 1009, 9001), so code must compare
	 * against these exact values, not ranges or indexes.
	 */
	public static final int DEVICE_MODEL_LKL = 1003; // 设备model号
	public static final int DEVICE_MODEL_S3 = 116; // 设备model号
	public static final int DEVICE_MODEL_S6 = 1006; // 设备model号
	public static final int DEVICE_MODEL_S9 = 1009; // 设备model号
	public static final int DEVICE_MODEL_A16 = 16; // 设备model号
	public static final int DEVICE_MODEL_SEAGATE = 9001; // 设备model号

	public final static int PAGE_SIZE = 20; // 每次获取条目个数
	public final static int PHOTO_PAGE_SIZE = 21; // 每次获取条目个数
	public final static int CONTACT_PAGE_SIZE = 40; // 每次获取条目个数

	/**
	 * Content types run from 1 to 6, while BACKUP and RESTORE below reuse 0 and 1, so the two sets
	 * must not share one field.
	 */
	public final static int PHOTO = 1; // 照片
	public final static int VIDEO = 2; // 视频
	public final static int AUDIO = 3; // 音乐
	public final static int DOC = 4; // 文档
	public final static int SMS = 5; // 短信备份
	public final static int CONTACTS = 6; // 联系人

	public final static int BACKUP = 0; // 备份
	public final static int RESTORE = 1; // 恢复

	/**
	 * Connection states run from 0 to 3; UPDATE is 0x9999, which is 39321 in decimal and far
	 * outside that range.
	 */
	public final static int DISCONNECTED = 0; // 断开连接
	public final static int CONNECTED = 1; // 连接上
	public final static int CONNECTTING = 2; // 连接中
	public final static int DISCONNECTTING = 3; // 正在断开连接中
	public final static int UPDATE = 0x9999; // 更新固件

	// 同步用消息类型

	public final static int SYNC_CONTACTS_PROGRESS_MSG = 1 << 14 | 0x0002; // 同步联系人进度
	/**
	 * Shift binds tighter than bitwise or, so each sync code is (1 << 14) | n. For example, 1 <<
	 * 14 is 16384, so this one is 16384 | 3 = 16387. That high bit keeps the sync codes apart from
	 * the smaller 0x19xx operator codes.
	 */
	public final static int SYNC_SMS_PROGRESS_MSG = 1 << 14 | 0x0003; // 同步短信进度
	public final static int SYNC_PHOTO_PROGRESS_MSG = 1 << 14 | 0x0004; // 同步照片进度
	public final static int SYNC_VIDEO_PROGRESS_MSG = 1 << 14 | 0x0005; // 同步视频进度

	/**
	 * SYNC_COUNT_MSG works out to 16385 and SYNC_PROGRESS_MSG to 16391.
	 */
	public final static int SYNC_COUNT_MSG = 1 << 14 | 0x0001; // 同步的总个数
	public final static int SYNC_PROGRESS_MSG = 1 << 14 | 0x0007; // 同步的进度消息

	/**
	 * 0x0018 is 24, so SYNC_FAILED_MSG is 16408, and SYNC_COMPLETED_MSG is 16390. Both differ from
	 * SYNC_COMPLETED below, which is 16384 | 0x17 = 16407.
	 */
	public final static int SYNC_FAILED_MSG = 1 << 14 | 0x0018; // 同步过程中云端返回的消息
	public final static int SYNC_COMPLETED_MSG = 1 << 14 | 0x0006; // 同步已经完成消息

	/**
	 * In decimal these are 6407, 6408 and 6400, all below the 16384 base of the sync codes.
	 */
	public final static int OPERATOR_COMPLETE = 0x1907; // 操作完成
	public final static int OPERATOR_FAILED_COMPLETE = 0x1908; // 操作失败
	public final static int CHANGE_OPTMODE_LOCAL = 0x1900; // 切换操作模式
	/**
	 * -0x0001 is simply -1, the same value as INVALID_VALUE.
	 */
	public final static int NORMAL = -0x0001; // 离开操作模式

	public final static int SYNC_COMPLETED = 1 << 14 | 0x0017;// 同步完成
	/**
	 * 1 << 12 | 0x0013 is 4096 + 19 = 4115, built on a lower bit than the sync codes.
	 */
	public final static int SYNC_DISK_NOSPACE = 1 << 12 | 0x0013;// 硬盘空间不足

	/**
	 * 错误码
	 * 
	 */

	public static final int CODE_OPEN_MAIL = -14; // 打开邮箱接口出错
	/**
	 * Every error code in this class is below zero and CODE_OK is 0, so a check such as result < 0
	 * catches all of them. The values from -1 to -15 plus -22 and -23 form one group, -50 to -57
	 * are named after socket steps, and -99 is the small-buffer case.
	 */
	public static final int CODE_HANDL_ERROE = -13; // 处理出错
	public static final int CODE_NO_FILE = -12; // 文件不存在
	public static final int CODE_NVRAM_ERROR = -11; // 读NVRAM出错
	public static final int CODE_DATA_TOOLONG = -10; // 修改时间的数据太长代表的意义未知
	public static final int CODE_FORMAT_ERROR = -9; // 格式出错
	public static final int CODE_TIME_ERROR = -8; // 时间错误
	public static final int CODE_NO_LOGIN = -7; // 未登陆
	public static final int CODE_PASSWD_ERROR = -6; // 密码错误
	public static final int CODE_NO_USER = -5; // 用户不存在
	public static final int CODE_MKDIR_ERROR = -4; // 改名出错
	public static final int CODE_SQL_ERROR = -3; // 查询出错
	public static final int CODE_NAME_USED = -2; // 用户名已经使用
	public static final int CODE_NAMEPASS_ZERO = -1; // 用户名密码为空
	public static final int CODE_OK = 0; // ok
	public static final int CODE_SOCKET_FAILED = -50; // socket创建失败
	public static final int CODE_CONNECT = -51; // connect失败
	public static final int CODE_SEND = -52; // send 失败
	public static final int CODE_RECV = -53; // recv 接收错误
	public static final int CODE_GETTIME = -54; // 获取时间错误
	public static final int CODE_DATA_ERROR = -55; // data error 返回的个数为0
	public static final int CODE_FILE_FORMAT = -56; // 解析文件格式错误
	public static final int CODE_SETSOCK = -57; // setsockopt 设置错误

	public static final int CODE_BUFF_SMALL = -99; // 空间太小
	public static final int COULD_CODE_UDISK_NO_SPACE = -23; // 空间太小
	public static final int CODE_LINK_FAILED = -22; // 设备已断开连接
	public static final int CODE_DATA_CHECK = -15; // 获取数据校验码错误

	/**
	 * Device check results: 0 means absent, 1 means present and 2 means both sides are empty.
	 */
	public static final int DEVICE_EXISTS = 0x0001; // 设备已经存在
	public static final int DEVICE_NOT_EXISTS = 0x0000; // 设备不存在
	public static final int DEVICE_DATA_EMPTY = 0x0002; // 设备与本地数据为空

	/**
	 * Both timeouts are 1000 * 60 = 60000 milliseconds, one minute each.
	 */
	public static final int NETWORK_OPEN_TIMEOUT = 1000 * 60; // 网络连接超时
	public static final int NETWORK_READ_TIMEOUT = 1000 * 60; // 网络读取超时
	public static final int UNKNOW = 0; // 未知
	public static final int WIFI_DISCONNECT = 0; // wifi未连接
	public static final int NET_PHOTO_GIF_TAG = 806; // 网络照片gif标识
	public static final int INVALID_VALUE = -1;

	/**
	 * Multiple values joined into one string are separated by this, so the values themselves must
	 * not contain a semicolon.
	 */
	public static final String SPLIT_FLAG = ";"; // 分割标志

	/**
	 * The pattern "0.0" always gives at least one integer digit and exactly one decimal place: 12
	 * becomes "12.0" and 3.14159 becomes "3.1". DECIMAL_FORMAT has the same pattern but is a
	 * separate instance.
	 */
	public static final DecimalFormat DEC_FORMAT = new DecimalFormat("0.0");
	/**
	 * The pattern "00" pads to at least two integer digits and prints no fraction: 5 becomes "05",
	 * while 123 stays "123".
	 */
	public static final DecimalFormat INT_FORMAT = new DecimalFormat("00");
	public static final DecimalFormat DECIMAL_FORMAT = new DecimalFormat("0.0");
	// 磁盘目录
	public static final String HAME_FOLDER = Environment
			.getExternalStorageDirectory() + File.separator + "hame"
			+ File.separator;
	/**
	 * Each path is computed once at class load from the external storage root and ends in a
	 * separator, so a file name can be appended directly. HAME_FOLDER is root + "/hame/" and
	 * FILE_FOLDER is root + "/hame/files/". The download folder below lives under the public DCIM
	 * directory instead.
	 */
	public static final String FILE_FOLDER = HAME_FOLDER + "files"
			+ File.separator;

	/** 存储下载文件的目录路径 **/
	public static final String FILE_DOWNLOAD_FOLDER = Environment
			.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM)
			.getAbsolutePath() + File.separator + "files" + File.separator;

	/**
	 * Prints year-month-day with 24-hour time (HH) in the default locale; the annotation silences
	 * Android lint's check on this constructor. One instance is shared, and SimpleDateFormat, like
	 * DecimalFormat, is not synchronized, so use from several threads needs a lock or a separate
	 * copy.
	 */
	@SuppressLint("SimpleDateFormat")
	public static final SimpleDateFormat SIMPLE_DF = new SimpleDateFormat(
			"yyyy-MM-dd HH:mm:ss");

	/**
	 * 弹出菜单类型
	 */
	public static final int POPUP_CONTACTS_MENU = 0; // 联系人
	public static final int POPUP_SMS_MENU = 1; // 短信
	public static final int POPUP_PHONE_MENU = 2; // 通话记录
	public static final int POPUP_VIDEO_MENU = 3; // 视频
	public static final int POPUP_MAIN_MORE_MENU = 4; // 首页更多
	/**
	 * Shares the value 4 with POPUP_MAIN_MORE_MENU. A switch therefore cannot list both as case
	 * labels, and a stored 4 matches either name.
	 */
	public static final int POPUP_DEVICE_MENU = 4; // 设备选择
	/**
	 * These flags are neither final nor volatile, and nothing in this class resets them, so each
	 * keeps whatever value was last set for the life of the process.
	 */
	public static boolean isOptModeContacts = false; // 操作模式
	public static boolean isOptModeSms = false; // 操作模式
	public static boolean isOptModePhotos = false; // 操作模式
	public static boolean isOptModeVideos = false; // 操作模式

	/**
	 * 0x1009 is 4105, close to but distinct from the 0x19xx operator codes.
	 */
	public static final int REFRESH_DATA_CHANGE = 0x1009;
}
