/*
 * Callback reporting a device's new state with its DeviceInfo.
 */
package com.garlanix.cloud.disk;

import com.garlanix.cloud.model.DeviceInfo;

public interface BinderCallBack {
    void onDeviceStateChanged(DeviceState deviceState, DeviceInfo deviceInfo);
}
