/*
 * Plain holder for the phone's storage figures and a device name, plus a derived usage percentage.
 */
package com.garlanix.cloud.model;

/**
 * 手机存储空间信息, in bytes.
 */
public class LocalDiskInfo {

    private long total;
    private long used;
    private long available;
    private String deviceName;

    public long getTotal() {
        return total;
    }

    public void setTotal(long total) {
        this.total = total;
    }

    public long getUsed() {
        return used;
    }

    public void setUsed(long used) {
        this.used = used;
    }

    public long getAvailable() {
        return available;
    }

    public void setAvailable(long available) {
        this.available = available;
    }

    public String getDeviceName() {
        return deviceName;
    }

    public void setDeviceName(String deviceName) {
        this.deviceName = deviceName;
    }

    /**
     * Used space in percent of the total, 0 when the total is unknown.
     */
    public int getPercent() {
        // Integer division truncates, so 1,500 used of 4,000 gives 37 rather than 37.5; a zero
        // total gives 0 instead of dividing by zero.
        return total > 0 ? (int) (used * 100 / total) : 0;
    }
}
