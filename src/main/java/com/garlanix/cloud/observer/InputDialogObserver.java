/*
 * Single callback for input dialog buttons, passing which button and an object payload.
 */
package com.garlanix.cloud.observer;

public interface InputDialogObserver {
	public void onClick(int which, Object object); // 确定/取消
}
