package com.garlanix.cloud.model;

/**
 * Maps capture modes to string codes; getCaptureTypeByCodeStr returns the matching constant, or
 * null for an unknown or null code.
 */
public enum CaptureType {
    CAMERA("camera"),
    VIDEO("video"),
    IMAGE("image");

    private String codeStr;

    public String getCodeStr() {
        return codeStr;
    }

    CaptureType(String codeStr) {
        this.codeStr = codeStr;
    }

    public static CaptureType getCaptureTypeByCodeStr(String code){
        for (CaptureType type:values()){
            if (type.codeStr.equals(code)) return type;
        }
        return null;
    }

}
