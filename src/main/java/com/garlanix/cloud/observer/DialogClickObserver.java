/*
 * Callback reporting which dialog button was clicked, with an optional payload object.
 */
package com.garlanix.cloud.observer;

/**
 * 对话框点击回调接口
 * 
 * 
 */
public interface DialogClickObserver {
	public void onDialogClick(int which, Object object);
}
