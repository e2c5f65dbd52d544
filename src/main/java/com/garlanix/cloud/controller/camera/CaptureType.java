/*
 * Lists the capture kinds, each tied to a lowercase code string so a kind can be looked up from
 * text.
 */
package com.garlanix.cloud.controller.camera;

public enum CaptureType {

    CAMERA("camera"), VIDEO("video"),IMAGE("image");

    private String codeStr;

    CaptureType(String codeStr) {
        this.codeStr = codeStr;
    }

    /**
     * Linear search over values(); an unknown or null code returns null, since equals(null) is
     * false.
     */
    public static CaptureType getCaptureTypeByCodeStr(String codeStr) {
        CaptureType[] captureTypes = values();
        for (CaptureType type : captureTypes) {
            if (type.codeStr.equals(codeStr)) {
                return type;
            }
        }
        return null;
    }

    public String getCodeStr() {
        return codeStr;
    }
}
