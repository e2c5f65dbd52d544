/*
 * Two SMS directions: Receive with code 1 and Send with code 2.
 */
package com.garlanix.cloud.model.enums;

public enum SmsType {
    Receive(1), Send(2),;

    private int code = 0;

    private SmsType(int code) {
        this.code = code;
    }

    public int getCode() {
        return code;
    }
}
