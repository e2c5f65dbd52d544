/*
 * Callback invoked after the local video scan completes.
 */
package com.garlanix.cloud.observer;

/**
 * 扫描本地视频后，回调接口
 * 
 */
public interface VideosQueryObserver {
	public void onVideoQueryComplete();
}
