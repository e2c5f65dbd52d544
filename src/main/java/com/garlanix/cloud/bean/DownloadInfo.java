/*
 * Pairs a download bean with the fromFile flag given at construction.
 */
package com.garlanix.cloud.bean;

public class DownloadInfo {
    public DownloadBean bean;
    public boolean mFromFile = false;

    public DownloadInfo(DownloadBean bean, boolean fromFile) {
        this.bean = bean;
        this.mFromFile = fromFile;
    }
}
