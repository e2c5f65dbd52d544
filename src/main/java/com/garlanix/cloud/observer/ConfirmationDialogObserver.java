/*
 * Callbacks for a confirmation dialog's cancel, confirm with a payload, and third button.
 */
package com.garlanix.cloud.observer;

public interface ConfirmationDialogObserver {
	public void cancel(); // 取消

	public void agree(Object object); // 确定/删除/重命名

	public void other(); // 移动/梳理
}
