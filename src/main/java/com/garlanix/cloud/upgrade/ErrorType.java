/*
 * Kinds of upgrade failure, each with a negative code: a general error, or no newer app or
 * firmware version.
 */
package com.garlanix.cloud.upgrade;

public enum ErrorType {

    ERROR(-1),
    APP_VERSION_NOT_NEW(-2), //app版本无新版本
    FW_VERSION_NOT_NEW(-3); //固件版本无新版本

    private int code;

    ErrorType(int code) {
        this.code = code;
    }
}
