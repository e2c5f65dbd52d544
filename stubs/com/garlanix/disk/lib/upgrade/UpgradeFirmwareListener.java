// Stand-in: part of the Wi-Fi disk maker's SDK (com.garlanix.disk.lib), which cannot be had.
package com.garlanix.disk.lib.upgrade;

/**
 * The progress value matters mainly while the state is Checking.
 */
public interface UpgradeFirmwareListener {
	/**
	 * @param mChecksum
	 *            校验进度
	 */
	void onUpgradeCallback(UpgradeFirmwareState mState, float mChecksum);

}
