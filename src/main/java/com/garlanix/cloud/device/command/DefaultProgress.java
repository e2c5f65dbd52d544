/*
 * Mutable CommandProgress that commands fill in and pass to progress reporting. No field is
 * derived from another, so a caller that sets finishCount must also set progressPercent itself, as
 * DecryptFilesCommand does with finish * 100.0 / total. Only the two add methods are synchronized.
 */
package com.garlanix.cloud.device.command;

import com.garlanix.cloud.model.enums.FileType;

public class DefaultProgress implements CommandProgress {

    private long totalCount;
    private long finishCount;
    private String message;
    private String allMessage;
    /**
     * The CommandProgress contract puts both percentages in 0 to 100, but the setters store any
     * value without clamping.
     */
    private double progressPercent;
    private double allProgressPercent;

    /**
     * Transfer amounts for segmented transfers, tracked separately from the item counts above.
     */
    private long totalSize;
    private long finishSize;

    /**
     * The file type currently being processed; it stays null until setFileType is called.
     */
    private FileType fileType;

    @Override
    public long getTotalCount() {
        return totalCount;
    }

    @Override
    public long getFinishCount() {
        return finishCount;
    }

    @Override
    public double getProgressPercent() {
        return progressPercent;
    }

    public void setProgressPercent(double progressPercent) {
        this.progressPercent = progressPercent;
    }

    @Override
    public double getAllProgressPercent() {
        return allProgressPercent;
    }

    public void setAllProgressPercent(double allProgressPercent) {
        this.allProgressPercent = allProgressPercent;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    @Override
    public String getAllMessage() {
        return allMessage;
    }

    public void setAllMessage(String allMessage) {
        this.allMessage = allMessage;
    }

    @Override
    public String getMessage() {
        return message;
    }

    public void setTotalCount(long totalCount) {
        this.totalCount = totalCount;
    }

    public void setFinishCount(long finishCount) {
        this.finishCount = finishCount;
    }

    /**
     * Increments under this instance's lock so that workers sharing one progress object do not
     * lose updates: two threads each adding 1 to 5 leave 7. setFinishCount does not take the lock.
     */
    public synchronized void addFinishCount(long add) {
        this.finishCount += add;
    }

    /**
     * The same locked increment for finishSize; for example, adding 4096 to 8192 leaves 12288.
     */
    public synchronized void addFinishSize(long addSize) {
        this.finishSize += addSize;
    }

    public void setTotalSize(long totalSize) {
        this.totalSize = totalSize;
    }

    public void setFinishSize(long finishSize) {
        this.finishSize = finishSize;
    }

    @Override
    public long getTotalSize() {
        return totalSize;
    }

    @Override
    public long getFinishSize() {
        return finishSize;
    }

    @Override
    public FileType getFileType() {
        return fileType;
    }

    public void setFileType(FileType fileType) {
        this.fileType = fileType;
    }

    @Override
    public String toString() {
        return "DefaultProgress{" +
                "totalCount=" + totalCount +
                ", finishCount=" + finishCount +
                ", message='" + message + '\'' +
                ", allMessage='" + allMessage + '\'' +
                ", progressPercent=" + progressPercent +
                ", allProgressPercent=" + allProgressPercent +
                ", totalSize=" + totalSize +
                ", finishSize=" + finishSize +
                ", fileType=" + fileType +
                '}';
    }
}
