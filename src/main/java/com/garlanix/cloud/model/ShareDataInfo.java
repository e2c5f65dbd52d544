/*
 * Pairs a local File with its FileType; both stay null until their setters are called.
 */
package com.garlanix.cloud.model;

import com.garlanix.cloud.model.enums.FileType;

import java.io.File;

/**
 * A local copy of a file to share, with its type.
 */
public class ShareDataInfo {

    private File file;
    private FileType fileType;

    public File getFile() {
        return file;
    }

    public void setFile(File file) {
        this.file = file;
    }

    public FileType getFileType() {
        return fileType;
    }

    public void setFileType(FileType fileType) {
        this.fileType = fileType;
    }
}
