/*
 * Progress callback for copy or move, reporting an integer result item.
 */
package com.garlanix.cloud.observer;

/**
 * 拷贝或移动进度监听器
 * 
 */
public interface OptProgressObserver {
	public abstract void onProgress(int resultItem);
}
