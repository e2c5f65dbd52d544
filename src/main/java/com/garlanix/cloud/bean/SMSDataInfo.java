/*
 * Keeps SMS totals and lists, and counts the device's messages on a background thread, then
 * broadcasts when the count is ready.
 */
package com.garlanix.cloud.bean;

import android.content.Context;
import android.content.Intent;

import com.garlanix.cloud.helper.LocalFileHelper;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * 短信数据 
 *
 */
public class SMSDataInfo implements Serializable {
	
public String type = "";
public int number = 0;
//未同步短信数量
public int not_sync_count = 0;
//短信总大小 
public long size = 0;
//短信列表
public ArrayList<SMSInfo> list = new ArrayList<SMSInfo>();
//未同步短信列表
public ArrayList<SMSInfo> not_sync_list = new ArrayList<SMSInfo>();
//同步失败的列表
public ArrayList<SMSInfo> sync_fail_list = new ArrayList<SMSInfo>();

/**
 * 是否正在读取手机短信
 */
public boolean isLoading = false;

/**
 * 加载手机短信
 * @param context

 */
public void loadSMSList(final Context context) {		
	
	// The isLoading flag makes repeated calls do nothing until the worker thread clears it.
	if(!isLoading)
	{		
	  isLoading = true;
	  Thread thread = new Thread(new Runnable()
	  {//在线程中获取短信数量
		  
		@Override
		public void run() {
		  number = LocalFileHelper.getLocalSMSCount(context);
		  // Cleared before the broadcast, so a receiver that calls loadSMSList again starts a new
		  // count.
		  isLoading = false;
		  Intent intent = new Intent("com.garlanix.cloud.local.sms.query.completed");
		  context.sendBroadcast(intent);//发送短信查询消息
		}   	  
	  });
	  thread.start();	  
	} 
}

}
