/*
 * Device states that DeviceService puts in the state extra of its deviceStateChanged local
 * broadcast.
 */
package com.garlanix.cloud.device;

/**
 * 描述设备的状态
 */
public enum DeviceState {
    Connected,
    Disconnected,
    DataChanged,
}
