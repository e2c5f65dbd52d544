package com.garlanix.cloud.model;

/**
 * String codes for USB disk states; there is no lookup method from a code back to a constant.
 */
public enum UdiskType {
    UDISK_TYPE_NO("-1"),//U盘无效
    UDISK_TYPE_FAT("1"),//FAT设备
    UDISK_TYPE_NTFS("2"),//NTFS设备
    UDISK_TYPE_EXFAT("3"),//EXFAT设备
    UDISK_TYPE_UNKNOWN("4"),//未知类型
    UDISK_TYPE_ERROR("5");//未知错误

    private String type;

    UdiskType(String type) {
        this.type = type;
    }

    public String getType() {
        return type;
    }
}
