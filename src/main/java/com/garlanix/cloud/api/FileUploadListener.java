/*
 * Callbacks for upload progress against a maximum, and for any size already uploaded.
 */
package com.garlanix.cloud.api;

public interface FileUploadListener {
    void onUpload(long onUpload, long max);

    void onAlreadyUpload(boolean isAlready, long allreadyUploadSize);
}
