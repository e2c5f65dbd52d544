// Stand-in: part of the Wi-Fi disk maker's SDK (com.garlanix.disk.lib), which cannot be had.
package com.garlanix.disk.lib.upgrade;

public  enum UpgradeFirmwareState {
	Uploading(1), Checking(2), Flashing(3), Reboot(4), CheckFailed(5);
	private int code;

	private UpgradeFirmwareState(int code) {
		this.code = code;
	}

	/**
	 * Returns null for any code outside 1 to 5, so callers must check before switching on it.
	 */
	public static UpgradeFirmwareState getStateByCode(int curCode) {
		for (UpgradeFirmwareState state : UpgradeFirmwareState.values()) {
			if (state.code == curCode)
				return state;
		}
		return null;
	}
}
