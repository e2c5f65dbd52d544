/*
 * Callback invoked after the local photo scan completes.
 */
package com.garlanix.cloud.observer;

/**
 * 扫描本地图片后，回调接口
 * 
 */
public interface PhotosQueryObserver {
	public void onPhotoQueryComplete();
}
