/*
 * Checked exception for device operations that can carry an integer error code alongside the usual
 * message and cause.
 */
package com.garlanix.cloud.exeption;

import com.garlanix.cloud.model.results.TransferDataListResult;

public class DeviceException extends Exception {

    /**
     * Stays 0 unless a constructor that takes a code sets it.
     */
    private int errorCode;

    public enum ExceptionType {
    }

    public DeviceException(String detailMessage) {
        super(detailMessage);
    }

    /**
     * The message is the code in decimal, so code 404 gives the message "404".
     */
    public DeviceException(int code) {
        super(code + "");
        this.errorCode = code;
    }

    public DeviceException(String detailMessage, int code) {
        super(detailMessage);
        errorCode = code;
    }

    public DeviceException(String detailMessage, Throwable throwable) {
        super(detailMessage, throwable);
    }

    public DeviceException(Throwable throwable) {
        super(throwable);
    }

    public <T> DeviceException(Throwable e, TransferDataListResult<T> result) {
        super(e);
    }

    public int getCode() {
        return errorCode;
    }

}
