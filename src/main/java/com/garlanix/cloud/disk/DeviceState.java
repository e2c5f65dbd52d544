package com.garlanix.cloud.disk;

public enum DeviceState {
    Connected,
    Disconnected,
    DataChanged,
    WIFIBridged,
    DisWIFIBridged
}
