/*
 * Three USB states; their ordinals run 0 to 2 in the order Attached, Dettached, DataChanged.
 */
package com.garlanix.cloud.device;

/**
 * 描述USB的状态
 */
public enum UsbState {
    Attached,
    Dettached,
    DataChanged,
}
