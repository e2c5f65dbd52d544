/*
 * Storage totals in three long fields: total, free and used space, each starting at zero.
 */
package com.garlanix.cloud.bean;

import java.io.Serializable;

/**
 * 存储信息信息
 *
 */
public class StorageInfo implements Serializable {
	
	public long total = 0; //总空间大小
	
	public long free = 0;  //可用空间
	
	public long used = 0;  //已使用空间

}
