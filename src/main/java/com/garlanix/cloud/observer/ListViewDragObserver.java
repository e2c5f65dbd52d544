/*
 * List drag callbacks: upload the item at an index, or download a path to a DRAG_TO_ target.
 */
package com.garlanix.cloud.observer;

public interface ListViewDragObserver {
	int DRAG_TO_INVALID = -1;
	int DRAG_TO_LOCAL = 0;
	int DRAG_TO_CLOUD = 1;
	int DRAG_TO_ONLINE = 2;

	public void startUpLoad(int index);

	public void startDownLoad(int dragTo, String path);
}
