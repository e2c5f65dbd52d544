/*
 * Carries a video upload's outcome as a result and a status, with named codes: zero for OK, one
 * for uploading, and negative values for each kind of failure.
 */
package com.garlanix.cloud.controller.camera.events;

public class VideoUploadOverEvent {

    public static final int VIDEO_SIZE_OVER_35 = -2;

    public static final int VIDEO_SIZE_OVER_36 = -3;

    public static final int UDISK_NOT_ENOUGH_SPACE = -4;

    public static final int PHONE_NOT_ENOUGH_SPACE = -5;

    public static final int WIFI_INTERUPT = -1;

    public static final int OK = 0;

    public static final int UPLOADING = 1;



    private int result;

    private int status;

    /**
     * Both values are stored as given, and nothing checks them against the constants.
     */
    public VideoUploadOverEvent(int result, int status) {
        this.result = result;
        this.status = status;
    }

    public int getResult() {
        return result;
    }

    public int getStatus() {
        return status;
    }

    public void setResult(int result) {
        this.result = result;
    }

    public void setStatus(int status) {
        this.status = status;
    }
}
