package com.garlanix.cloud.device;

/**
 * 描述：代理监听 设备状态变化
 */

public interface DeviceDelegate {

    //设备状态变化
    void onDeviceStateChanged(DeviceState state , String udiskType);
}
