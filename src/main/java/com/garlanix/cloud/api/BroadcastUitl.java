/*
 * Holds the names of the app's broadcast events: cloud disk connect and disconnect, firmware and
 * app update checks and progress, file, photo and video downloads, paged loading, local backup
 * queries, low disk space and app exit. The class is only a set of public static final String
 * constants, with no methods or state. Senders and receivers read the same field instead of
 * retyping the literal. Each value is a compile-time constant, so Java copies the literal into
 * every class that reads it, and changing one needs every user recompiled.
 */
package com.garlanix.cloud.api;

/**
 * There is nothing to construct; members are read statically, for example
 * BroadcastUitl.BROADCAST_APP_EXIT.
 */
public class BroadcastUitl {

	/** 显示输入pass页面 */
	public static final String BROADCAST_NEED_INPUT_PASS = "com.garlanix.cloud.input.pass";
	/** wifi断开链接 **/
	public static final String BROADCAST_WIFI_DISCONNECT = "com.garlanix.wifi.disk.wifi.disconnect";
	/** monkeyA16U盘数据更新 */
	public static final String BROADCAST_UPDATE_CDISK_INFO = "com.garlanix.cloud.update.cdisk.infp";
	/** 开始检测固件更新 */
	public static final String BROADCAST_START_CHECK_FW_UODATE = "com.garlanix.cloud.start.check.fw.update";
	/** 开始检测app更新 */
	public static final String BROADCAST_START_CHECK_APP_UODATE = "com.garlanix.cloud.start.check.app.update";
	/** 更新进度信息 */
	public static final String BROADCAST_UPDATE_PROGRESS = "com.garlanix.cloud.update.progress";
	/** 开始下载并更新固件 */
	public static final String BROADCAST_START_DOWNLOAD_AND_UPDATE = "com.garlanix.cloud.upgrade.3G.download_and_update";
	/** 显示固件更新确认对话框 */
	public static final String BROADCAST_SHOW_CONFIRMATION_DIALOG = "com.garlanix.cloud.upgrade.confirm";
	/** 固件升级进度 */
	public static final String BROADCAST_UPGRADE_PROGRESS = "com.garlanix.cloud.upgrade.progress";
	/** 云盘连接成功 */
	public static final String BROADCAST_CONNECTED_2_CDISK = "com.garlanix.cloud.connect.2.cdisk";
	/** 本地设备信息更新 */
	public static final String BROADCAST_UPDATE_LOCAL_DEVICE_INFO = "com.garlanix.cloud.update.local.device.info";
	/** 云盘断开链接 */
	public static final String BROADCAST_DISCONNECTED_2_CDISK = "com.garlanix.cloud.disconnect.2.cdisk";
	/** 下载文件到本地 */
	public static final String BROADCAST_DOWNLOAD_FILE_LOCAL = "com.garlanix.cloud.file.local.down.progress";
	/** 下载文件进度 */
	public static final String BROADCAST_DOWNLOAD_FILE_PROGRESS = "com.garlanix.cloud.download.progress";
	/** 下载照片到本地 */
	public static final String BROADCAST_DOWNLOAD_PHOTO_LOCAL = "com.garlanix.cloud.photo.down.progress";
	/** 下载视频到本地 */
	public static final String BROADCAST_DOWNLOAD_VIDEO_LOCAL = "com.garlanix.cloud.video.down.progress";
	/** 数据权限加载下一页 */
	public static final String BROADCAST_CLOUD_DATA_LOAD_BY_PAGE = "com.garlanix.cloud.data.load.by.page";
	/** App退出 */
	public static final String BROADCAST_APP_EXIT = "com.garlanix.cloud.app.exit";
	/** 显示页面中的某一张图 **/
	public static final String BROADCAST_SHOW_PHOTO_IN_VIEWPAGER = "com.garlanix.cloud.show.photo.in.viewpager";
	/** 删除,拷贝文件互斥处理 */
	public static final String BROADCAST_LOCAL_DATA_NUMBER_CHANGE = "com.garlanix.cloud.local.data.change";
	/** 切换操作模式 */
	public static final String BROADCAST_LOCAL_PHOTO_SELECT_OPT_MODE = "com.garlanix.cloud.local.photo.select.opt.mode";
	/** 更新历史信息 */
	public static final String BROADCAST_UPDATE_HISTORY_INFO = "com.garlanix.cloud.update.history.info";
	/** 本地游客请求加载更多照片 */
	public static final String BROADCAST_LOAD_NEXT_PAGE_PHOTOS_LOCAL = "com.garlanix.cloud.load.next.page.photos.local";
	/** 云盘游客请求加载更多照片 */
	public static final String BROADCAST_LOAD_NEXT_PAGE_PHOTOS_CLOUD = "com.garlanix.cloud.load.next.page.photos.cloud";
	/** 本地照片查询完成 */
	public static final String BROADCAST_LOCAL_PHOTOS_QUERY_COMPLETED = "com.garlanix.cloud.local.photos.query.completed";
	/** UDISK空间不足 */
	public static final String BROADCAST_UDISK_NO_SPACE = "com.garlanix.cloud.udisk_not_space";
	/** 本地数据备份操作完成 */
	public static final String BROADCAST_UPDATE_COMPLETED = "com.garlanix.cloud.update.completed";
	/** 备份下载文件错误 */
	public static final String BROADCAST_DOWNLOAD_FILE_BEAN_FAILED = "com.garlanix.cloud.file.local.down.bean.failed";
	/** 备份下载文件 **/
	public static final String BROADCAST_DOWNLOAD_FILE_BEAN = "com.garlanix.cloud.file.local.down.bean";
	/** 备份联系人查询完成 */
	public static final String BROADCAST_LOCAL_CONTACTS_QUERY_COMPLETED = "com.garlanix.cloud.local.contacts.query.completed";
	/** 备份短信查询完成 */
	public static final String BROADCAST_LOCAL_SMS_QUERY_COMPLETED = "com.garlanix.cloud.local.sms.query.completed";
	/** 备份视频查询完成 */
	public static final String BROADCAST_LOCAL_VIDEOS_QUERY_COMPLETED = "com.garlanix.cloud.local.videos.query.completed";

	/**
	 * When a value is used as an Android broadcast action, sender and receiver must use exactly
	 * the same string. Renaming the field is therefore harmless, but editing the literal breaks
	 * the match.
	 */
	public static final String BROADCAST_CHANGED_LIST_DATA = "com.garlanix.cloud.changed.list.data";

}
