/*
 * Marks data as local or cloud, each with an integer code.
 */
package com.garlanix.cloud.model.enums;

public enum SourceType {
    Local(0), Cloud(1),;
    private int code;

    private SourceType(int code) {
        this.code = code;
    }
}
