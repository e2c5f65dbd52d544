/*
 * Describes one disk found on the network, built by builder from the text reply to a search.
 * version and cloudDiskInfo are filled in later through their setters. builder reads only the keys
 * it knows, so number and miniOS keep their defaults of 0 and null.
 */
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
    /**
     * The disk's version as the older device API reports it after linking.
     */
    private long version;

    /**
     * The disk's answer to the older device API's search: header lines, LOCATION giving the host
     * and port, and NAME, MAC, UDISKTYPE, EXISTSD, FIRMTYPE, FIRMVER.
     */
    public static DeviceInfo builder(String reply) {
        DeviceInfo info = new DeviceInfo();
        // Accepts both CRLF and LF line endings.
        for (String line : reply.split("\r?\n")) {
            int colon = line.indexOf(':');
            // Lines without a colon get an empty key and are ignored; keys are upper-cased, so any
            // letter case matches.
            String key = colon < 0 ? "" : line.substring(0, colon).trim().toUpperCase(java.util.Locale.US);
            // Splits at the first colon only, so a value keeps its own colons, which the LOCATION
            // URI needs for its scheme and port.
            String value = colon < 0 ? "" : line.substring(colon + 1).trim();
            if (key.equals("LOCATION")) {
                // URI.create throws IllegalArgumentException on a malformed value; getPort gives
                // -1 when the URI names no port.
                java.net.URI location = java.net.URI.create(value);
                info.host = location.getHost();
                info.port = location.getPort();
            } else if (key.equals("NAME")) {
                info.name = value;
            } else if (key.equals("MAC")) {
                info.mac = value;
            } else if (key.equals("UDISKTYPE")) {
                // A value that is not a whole number throws NumberFormatException out of builder.
                info.udiskType = Integer.parseInt(value);
            } else if (key.equals("EXISTSD")) {
                // Only "true", in any letter case, gives true; any other value gives false.
                info.existSD = Boolean.parseBoolean(value);
            } else if (key.equals("FIRMTYPE")) {
                info.firmType = value;
            } else if (key.equals("FIRMVER")) {
                info.firmVer = value;
            }
        }
        // A reply without a usable LOCATION leaves host null and is rejected, so every returned
        // info has a host.
        if (info.host == null) {
            throw new IllegalArgumentException("no disk in the reply: " + reply);
        }
        return info;
    }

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

    public long getVersion() {
        return version;
    }

    public void setVersion(long version) {
        this.version = version;
    }

    public CloudDiskInfo getCloudDiskInfo() {
        return cloudDiskInfo;
    }

    public void setCloudDiskInfo(CloudDiskInfo cloudDiskInfo) {
        this.cloudDiskInfo = cloudDiskInfo;
    }

    @Override
    public String toString() {
        // Leaves cloudDiskInfo and version out of the text.
        return "DeviceInfo{host='" + host + "', port=" + port + ", number=" + number + ", udiskType=" + udiskType
                + ", existSD=" + existSD + ", mac='" + mac + "', name='" + name + "', firmType='" + firmType
                + "', firmVer='" + firmVer + "', miniOS='" + miniOS + "'}";
    }
}
