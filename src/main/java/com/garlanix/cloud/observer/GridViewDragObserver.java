/*
 * Grid drag callbacks: upload from the dragged view, or download a path to a DRAG_TO_ target.
 */
package com.garlanix.cloud.observer;

import android.view.View;

public interface GridViewDragObserver {
	int DRAG_TO_INVALID = -1;
	int DRAG_TO_LOCAL = 0;
	int DRAG_TO_CLOUD = 1;
	int DRAG_TO_ONLINE = 2;

	public void startUpLoad(View startDragView);

	public void startDownLoad(int dragTo, String path);
}
