/*
 * Carries an upload's integer result; only UDISK_NOT_ENOUGH_SPACE (-1) has a named meaning here.
 */
package com.garlanix.cloud.controller.camera.events;

/**
 * 拍照上传结果: -1 when the disk is full.
 */
public class PictureUploadEvent {

    public static final int UDISK_NOT_ENOUGH_SPACE = -1;

    private int result;

    public PictureUploadEvent(int result) {
        this.result = result;
    }

    public int getResult() {
        return result;
    }
}
