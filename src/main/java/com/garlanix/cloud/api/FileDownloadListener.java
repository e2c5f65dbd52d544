/*
 * Callbacks for download progress against a maximum, and for whether the file already exists.
 */
package com.garlanix.cloud.api;

public interface FileDownloadListener {
    void onDownload(long onDownload, long max);

    void isExist(boolean isExist);
}
