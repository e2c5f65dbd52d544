/*
 * Reports upgrade progress as a state code and a float progress value.
 */
package com.garlanix.cloud.observer;

public interface UpgradeProgressObserver {
	public void onUpgradeProgress(int state, float progress);
}
