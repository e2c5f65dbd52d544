/*
 * Video counterpart of PhotoInfo: per-video metadata plus conversions to download and upload
 * records. Here look_mo_id defaults to an empty string and mParentPath to null, so both should be
 * set before transform2DownloadBean is called; parsing an empty look_mo_id throws
 * NumberFormatException.
 */
package com.garlanix.cloud.bean;

import java.io.File;
import java.io.Serializable;

public class VideoInfo implements Serializable {

public String id = "";
public String icon = "";
public String date = "";
public String size = "";
public String name = "";
public String url = "";
public String modifyTime = "";//修改时间
public int from = 0;
/**
 * 是否选中
 */
public boolean check = false;
/**
 * 用于排序
 */
public String sortKey = "";
public String look_mo_id = "";//服务器设备id
public String smallImageUrl = "";
public String year = "";
public String month = "";
public String day = "";
public long duration;
public String mParentPath;
public int sync_status = 0;
public String sync_time = "";

public VideoInfo() {
}

public String getFileNameExtension() {
    String[] tempName = url.split("\\.");
    if (tempName.length < 2)
    	return null;
    else
    	return tempName[tempName.length - 1];
}

public String getParentPath()
{
	String path = "";
	File tempFile = new File(url);	
	if(tempFile.exists())
		path = tempFile.getParent(); 	
	return path;
}

/**
 * 转换数据类
 * @return
 */
public DownloadBean transform2DownloadBean() {
	DownloadBean dBean = new DownloadBean();
	dBean.id= Integer.parseInt(id);
	dBean.name = name;
	dBean.url = url;
	dBean.date = date;
	dBean.moid = Integer.parseInt(look_mo_id);
	// Type 2 is used for videos, where PhotoInfo uses 1.
	dBean.type = 2;
	// A null mParentPath becomes the text "null" in the path, e.g. "null/clip.mp4".
	dBean.targetUrl = mParentPath + "/" + name;
	dBean.size = Long.parseLong(size);
	dBean.time = System.currentTimeMillis();
	return dBean;
}

public UploadBean transform2UploadBean() {
	UploadBean bean = new UploadBean();
	// No update broadcast action is set here, so progress changes on this bean send no intent.
	bean.id = Integer.parseInt(id);
	bean.name = name;
	bean.url = url;
	bean.type = 2;
	bean.size = Long.parseLong(size);
	bean.date = date;
	bean.time = System.currentTimeMillis();
	return bean;
}


}
