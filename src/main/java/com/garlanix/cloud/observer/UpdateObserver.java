/*
 * Update callbacks: update found, download progress with file size, or no update with a state and
 * an automatic flag.
 */
package com.garlanix.cloud.observer;

import com.garlanix.cloud.bean.UpdateInfo;

/**
 * 
 * 升级观察类
 * 
 */
public interface UpdateObserver {
	public void onUpdate(UpdateInfo bundle);

	public void onUpdateLoad(int process, long fileSize);

	public void onNotUpdate(int state, boolean isAutomatic);
}
