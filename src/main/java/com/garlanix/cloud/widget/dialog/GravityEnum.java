package com.garlanix.cloud.widget.dialog;

/**
 * 对话框文字对齐方式
 */
public enum GravityEnum {
    START,
    CENTER,
    END;

    /**
     * Maps by name, so each constant must match a constant of the library's enum, or valueOf
     * throws.
     */
    com.afollestad.materialdialogs.GravityEnum toMaterial() {
        return com.afollestad.materialdialogs.GravityEnum.valueOf(name());
    }
}
