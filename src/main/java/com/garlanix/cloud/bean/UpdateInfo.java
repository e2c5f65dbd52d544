/*
 * Describes one available update: where to get it, its size and version, how far its download has
 * got, and its state.
 */
package com.garlanix.cloud.bean;

import java.io.Serializable;

public class UpdateInfo implements Serializable {
	
	/**
	 * Values for status, from IDEL (0) to DEVICE_RESTART (9).
	 */
	public static final int IDEL = 0;
	public static final int UPDATEING = 1;
	public static final int UPDATED = 2;
	public static final int DOWNALREADY = 3;
	public static final int DOWNLAODING = 4;
	public static final int DOWNLOADED = 5;
	public static final int DOWNFAILED = 6;
	public static final int DOWNSUCCESSFULLY = 7;
	public static final int NOT_UPDATE = 8;
	public static final int DEVICE_RESTART = 9;
	
	/**
	 * Values for type, ordered from no upgrade (0) to a forced one (3).
	 */
	public static final int NO_UPGRADE = 0;
	public static final int UPDATE_NOT_TIPS = 1;
	public static final int UPDATE_TIPS = 2;
	public static final int UPDATE_FOURCE = 3;
	
	public int type = 0;//更新类型
	public String plat = "";  //更新内容平台
	public String url = "";   //更新文件路径
	public String note = "";  //更新描述
	public String version = "";  //更新版本
	public String deviceName = ""; //设备名称
	public long size = 0;         //更新包大小	
	public int progress = 0;      //下载进度
	/**
	 * status has no initializer, so it starts at 0, the same as IDEL.
	 */
	public int status;   		  //是否正在更新，更新状态
	public String localUrl = "";   //本地更新文件路径
	public String oldFwVersion = "";  //老版本
}
