/*
 * Three selection modes with integer codes 0 to 2, read through getCode.
 */
package com.garlanix.cloud.model.enums;

public enum PickType {
    NORMAL(0),
    EDIT_MODE(1),
    ALL_MODE(2);

    private int code;

    private PickType(int code) {
        this.code = code;
    }

    public int getCode() {
        return code;
    }
}
