package com.garlanix.cloud.model;

import java.io.Serializable;

/**
 * 设备信息, as the disk reports it. Serializable because it travels in broadcast extras.
 */
public class DeviceInfo implements Serializable {

    private String host;
    private int port;
    /**
     * -9 when the disk needs a forced firmware upgrade.
     */
    private int number;
    /**
     * -1 no card, 1 FAT, 2 NTFS, 3 exFAT, 4 unknown, 5 read error.
     */
    private int udiskType;
    private boolean existSD;
    private String mac;
    private String name;
    private String firmType;
    private String firmVer;
    private String miniOS;
    /**
     * Filled from the disk's size query, not part of the report.
     */
    private transient CloudDiskInfo cloudDiskInfo;

    public String getHost() {
        return host;
    }

    public int getPort() {
        return port;
    }

    public int getNumber() {
        return number;
    }

    public int getUdiskType() {
        return udiskType;
    }

    public boolean isExistSD() {
        return existSD;
    }

    public String getMac() {
        return mac;
    }

    public String getName() {
        return name;
    }

    public String getFirmType() {
        return firmType;
    }

    public String getFirmVer() {
        return firmVer;
    }

    public String getMiniOS() {
        return miniOS;
    }

    public CloudDiskInfo getCloudDiskInfo() {
        return cloudDiskInfo;
    }

    public void setCloudDiskInfo(CloudDiskInfo cloudDiskInfo) {
        this.cloudDiskInfo = cloudDiskInfo;
    }

    @Override
    public String toString() {
        return "DeviceInfo{host='" + host + "', port=" + port + ", number=" + number + ", udiskType=" + udiskType
                + ", existSD=" + existSD + ", mac='" + mac + "', name='" + name + "', firmType='" + firmType
                + "', firmVer='" + firmVer + "', miniOS='" + miniOS + "'}";
    }
}
