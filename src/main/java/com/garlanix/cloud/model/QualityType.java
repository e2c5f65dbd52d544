package com.garlanix.cloud.model;

import android.media.CamcorderProfile;

/**
 * Video quality choices with codes 0 to 5, plus a mapper from a code to the platform
 * CamcorderProfile quality constant.
 */
public enum QualityType {
    QUALITY_LOW(0),
    QUALITY_480P(1),
    QUALITY_720P(2),
    QUALITY_1080P(3),
    QUALITY_2160P(4),
    QUALITY_HIGH(5);

    private int code;

    public int getCode() {
        return code;
    }

    QualityType(int code) {
        this.code = code;
    }

    public static QualityType getQualityTypeByCode(int code){
        for (QualityType type:values()){
            if (type.code==code) return type;
        }
        return null;
    }

    /**
     * Switches on the raw int rather than the enum, so its cases must track the enum codes by
     * hand. Code 5 and any unknown value, such as -1 or 9, fall through to QUALITY_HIGH, while
     * getQualityTypeByCode returns null for those unknown values.
     */
    public static int getCamcorderProfile(int code){
        int quality;
        switch (code){
            case 0:
                quality = CamcorderProfile.QUALITY_LOW;
                break;
            case 1://640*480
                quality = CamcorderProfile.QUALITY_480P;
                break;
            case 2://1280*720
                quality = CamcorderProfile.QUALITY_720P;
                break;
            case 3://1920*1080
                quality = CamcorderProfile.QUALITY_1080P;
                break;
            case 4://3840*2160
                quality = CamcorderProfile.QUALITY_2160P;
                break;
            case 5:
            default:
                quality = CamcorderProfile.QUALITY_HIGH;
                break;
        }
        return quality;
    }
}
