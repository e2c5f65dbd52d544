/*
 * Read-only view of a command's progress: per-item and overall messages and percents, counts, byte
 * sizes, the current path and the file type.
 */
package com.garlanix.cloud.disk.command.listener;

import com.garlanix.cloud.model.enums.FileType;

public interface CommandProgress {

    String getAllMessage();

    double getAllProgressPercent();

    FileType getFileType();

    long getFinishCount();

    long getFinishSize();

    String getMessage();

    String getPath();

    double getProgressPercent();

    long getTotalCount();

    long getTotalSize();
}
