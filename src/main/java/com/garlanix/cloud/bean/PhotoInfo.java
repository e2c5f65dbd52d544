/*
 * Holds one photo's metadata as public fields and converts it into download or upload records. The
 * string fields id, look_mo_id and size must hold decimal numbers before either transform method
 * is called, because both parse them.
 */
package com.garlanix.cloud.bean;

import java.io.File;
import java.io.Serializable;

public class PhotoInfo implements Serializable {	
	
public String fileName = "";
public String displayName = "";
public String size = "";
public int width;
public int height;
public String url = "";
public int from = 0;
public String id = "";
public String look_mo_id = "0";//服务器设备id
public String smallImageUrl = ""; //本地缩略图路径

/**
 * 是否选中
 */
public boolean check = false;
/**
 * 用于排序
 */
public String sortKey = "";
public String date = "";
public String strModifyTime = "";
public long modifyTime = 0; 
public String year = "";
public String month = "";
public String day = "";
public String mParentPath = "";	
public int sync_status = 0;
public String sync_time = "";

public PhotoInfo() {
}

public String getFileNameExtension() {
    // Splits the url on every dot and returns the last piece, so "a/b.tar.gz" gives "gz"; a url
    // with no dot gives null.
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
	// Returns an empty string when no file exists at url.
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
	// Integer.parseInt and Long.parseLong throw NumberFormatException if id, look_mo_id or size is
	// empty or not a number.
	dBean.id= Integer.parseInt(id);
	dBean.name = fileName;
	dBean.url = url;
	dBean.moid = Integer.parseInt(look_mo_id);
	dBean.date = date;
	// The target path joins mParentPath and fileName with a slash, e.g. "/sdcard/DCIM" and "a.jpg"
	// give "/sdcard/DCIM/a.jpg".
	dBean.targetUrl = mParentPath + "/" + fileName;
	dBean.size = Long.parseLong(size);
	// Type 1 is used for photos here; VideoInfo sets 2.
	dBean.type = 1;
	dBean.time = System.currentTimeMillis();
	return dBean;
}

public UploadBean transform2UploadBean() {
	UploadBean bean = new UploadBean();
	bean.id = Integer.parseInt(id);
	bean.name = fileName;
	bean.url = url;
	bean.date = date;
	// Setting this action makes every status or loaded-size change on the bean send a progress
	// intent.
	bean.mUpdateBroadcast = "com.garlanix.cloud.update.progress";
	bean.size = Long.parseLong(size);
	bean.type = 1;
	bean.time = System.currentTimeMillis();
	return bean;
}

}
