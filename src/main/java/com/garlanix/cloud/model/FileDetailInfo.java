/*
 * Holds the download URL of one file, filled by Gson through its @Expose field.
 */
package com.garlanix.cloud.model;

import com.google.gson.annotations.Expose;

/**
 * One file found on the disk by name: its download address.
 */
public class FileDetailInfo {

    @Expose
    private String url;

    public String getUrl() {
        return url;
    }
}
