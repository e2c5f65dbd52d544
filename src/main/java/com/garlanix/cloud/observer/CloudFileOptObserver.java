/*
 * Reports switching between browsing and operation mode, with selected and total file counts.
 */
package com.garlanix.cloud.observer;

/**
 * 文件浏览时操作回调接口
 * 
 * 
 */
public interface CloudFileOptObserver {
	int NORMAL_MODE = 0; // 正常浏览模式
	int FILEOPT_MODE = 1; // 操作模式

	public void onCloudOptMode(int mode, int selectSize, int cloudFileSum);
}
