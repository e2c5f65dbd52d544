/*
 * Receiver of a device's changed state along with its DeviceInfo.
 */
package com.garlanix.cloud.disk;

import com.garlanix.cloud.model.DeviceInfo;

public interface DeviceDelegate {
    void onDeviceStateChanged(DeviceState deviceState, DeviceInfo deviceInfo);
}
