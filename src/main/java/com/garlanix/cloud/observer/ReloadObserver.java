/*
 * Callback asking the listener to reload its data.
 */
package com.garlanix.cloud.observer;

/**
 * 刷新数据
 * 
 */
public interface ReloadObserver {
	public void onReload();
}
