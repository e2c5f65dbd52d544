/*
 * Names recording quality levels with codes 0 to 5 and converts such a code into a separate
 * integer profile value.
 */
package com.garlanix.cloud.model.enums;

/**
 * 视频录制的质量
 *
 */
public enum QualityType {
    /**
     * 最差的画质
     */
    QUALITY_LOW(0),
    /**
     * 480P画质
     */
    QUALITY_480P(1),
    /**
     * 720P画质
     */
    QUALITY_720P(2),
    /**
     * 1080P画质
     */
    QUALITY_1080P(3),
    /**
     * 4k超高清画质
     */
    QUALITY_2160P(4),
    /**
     * 最高的画质
     */
    QUALITY_HIGH(5);

    private int code;

    private QualityType(int code) {
        this.code = code;
    }

    /**
     * Takes a raw quality code, not a constant, and picks a profile number through the switch. For
     * example, code 2 gives 5 and code 4 gives 8. Code 5 and any code outside 0 to 5 both give 1.
     */
    public static int getCamcorderProfile(int quality) {
        int profile = 0;
        switch (quality) {
            case 0:
                profile = 0;
                break;
            case 1:
                profile = 4;
                break;
            case 2:
                profile = 5;
                break;
            case 3:
                profile = 6;
                break;
            case 4:
                profile = 8;
                break;
            case 5:
                profile = 1;
                break;
            default:
                profile = 1;
                break;
        }
        return profile;
    }

    /**
     * Returns null when no constant carries the given code.
     */
    public static QualityType getQualityTypeByCode(int code) {
        for (QualityType type : QualityType.values()) {
            if (type.code == code) {
                return type;
            }
        }
        return null;
    }

    public int getCode() {
        return code;
    }
}
