/*
 * Checked exception for device failures that can carry a numeric code alongside its message.
 */
package com.garlanix.cloud.device;

public class DeviceException extends Exception {

    private int errorCode;

    public DeviceException(int code) {
        // The message is the code's decimal text, e.g. code 404 gives message "404".
        super("" + code);
        this.errorCode = code;
    }

    /**
     * Returns 0 when built by a constructor that takes no code.
     */
    public int getCode() {
        return errorCode;
    }

    public DeviceException(String detailMessage) {
        super(detailMessage);
    }

    public DeviceException(String detailMessage, int code) {
        super(detailMessage);
        this.errorCode = code;
    }

    public DeviceException(String detailMessage, Throwable throwable) {
        super(detailMessage, throwable);
    }

    public DeviceException(Throwable throwable) {
        super(throwable);
    }
}
