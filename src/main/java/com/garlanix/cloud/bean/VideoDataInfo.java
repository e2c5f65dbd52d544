/*
 * Keeps video totals and lists, and counts local videos on a background thread, broadcasting when
 * the count is done.
 */
package com.garlanix.cloud.bean;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.garlanix.cloud.helper.LocalFileHelper;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * 视频数据 
 *
 */

public class VideoDataInfo implements Serializable {
	
public String type = "";
public int number = 0;
//视频总大小
public long size  = 0;
/**
 * 视频列表
 */
public ArrayList<VideoInfo> list = new ArrayList<VideoInfo>();
/**
 * 同步失败视频
 */
public ArrayList<VideoInfo> list_sync_fail = new ArrayList<VideoInfo>();

/**
 * 是否正在读取本地视频
 */
public boolean isLoading = false;

public int sync_count = 0;
public int not_sync_count = 0;

/**
 * 加载本地视频数量
 * @param context
 */
public void loadLocalVideoList(final Context context)
{
  // isLoading makes repeated calls do nothing until the worker thread finishes.
  if(!isLoading)
  { 
	isLoading = true;
	Thread thread = new Thread(new Runnable()
	{//在线程中获取视频数量
	  @Override
	  public void run() {
		try
		{
		  // If counting throws, the exception is logged and no broadcast is sent; the finally
		  // block still clears isLoading, so the next call tries again.
		  number = LocalFileHelper.getLocalVideoCount(context);
		  isLoading = false;
		  Intent intent = new Intent("com.garlanix.cloud.local.videos.query.completed");
		  context.sendBroadcast(intent);	
		}
		catch(Exception e)
		{
		  Log.d("video",e.toString());
		}
		finally{
		  isLoading = false;
		}
	  }        	  
	});
	 thread.start();				
	}      	
  }

 }
