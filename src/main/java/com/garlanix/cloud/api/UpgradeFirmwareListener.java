package com.garlanix.cloud.api;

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
