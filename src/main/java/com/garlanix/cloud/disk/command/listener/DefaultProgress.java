/*
 * Mutable, parcelable progress record that implements CommandProgress, so it can cross Android
 * Parcel boundaries and be read through the interface. It tracks per-item and overall messages and
 * percents, item counts, byte sizes, the current path and a file type kept as an int code. Finish
 * count and size can be accumulated through synchronized adders or overwritten through plain
 * setters.
 */
package com.garlanix.cloud.disk.command.listener;

import android.os.Parcel;
import android.os.Parcelable;

import com.garlanix.cloud.model.enums.FileType;

public class DefaultProgress implements Parcelable, CommandProgress {
    private long totalCount;
    private long finishCount;
    private String message;
    private String allMessage;
    /**
     * Percents are stored as given; nothing here derives them from the counts or sizes or checks a
     * 0 to 100 range.
     */
    private double progressPercent;
    private double allProgressPercent;
    private String path;
    private long totalSize;
    private long finishSize;
    /**
     * Raw code, turned into a FileType only when getFileType is called; kept as an int so it can
     * be parcelled with writeInt.
     */
    private int fileType;

    public DefaultProgress() {
    }

    /**
     * Reads in exactly the order writeToParcel writes: four longs, three strings, two doubles,
     * then one int. A change to either side must be mirrored in the other, or values land in the
     * wrong fields.
     */
    public DefaultProgress(Parcel in) {
        totalCount = in.readLong();
        finishCount = in.readLong();
        totalSize = in.readLong();
        finishSize = in.readLong();
        message = in.readString();
        allMessage = in.readString();
        path = in.readString();
        progressPercent = in.readDouble();
        allProgressPercent = in.readDouble();
        fileType = in.readInt();
    }

    /**
     * Required by the Parcelable contract; Android uses it to rebuild instances and typed arrays
     * from a Parcel.
     */
    public static final Creator<DefaultProgress> CREATOR = new Creator<DefaultProgress>() {
        @Override
        public DefaultProgress createFromParcel(Parcel in) {
            return new DefaultProgress(in);
        }

        @Override
        public DefaultProgress[] newArray(int size) {
            // The new array's elements all start as null.
            return new DefaultProgress[size];
        }
    };

    /**
     * Synchronized on this instance so that additions from several threads do not lose updates; a
     * negative value lowers the count.
     */
    public synchronized void addFinishCount(long value) {
        finishCount += value;
    }

    /**
     * Synchronized like addFinishCount, so concurrent byte additions accumulate without lost
     * updates.
     */
    public synchronized void addFinishSize(long value) {
        finishSize += value;
    }

    public String getAllMessage() {
        return allMessage;
    }

    public double getAllProgressPercent() {
        return allProgressPercent;
    }

    /**
     * Looks up the stored int code through FileType.getFileTypeByCode on every call; the result
     * for an unknown code depends on that lookup.
     */
    @Override
    public FileType getFileType() {
        return FileType.getFileTypeByCode(fileType);
    }

    public long getFinishCount() {
        return finishCount;
    }

    public long getFinishSize() {
        return finishSize;
    }

    public String getMessage() {
        return message;
    }

    public String getPath() {
        return path;
    }

    public double getProgressPercent() {
        return progressPercent;
    }

    public long getTotalCount() {
        return totalCount;
    }

    public long getTotalSize() {
        return totalSize;
    }

    public void setAllMessage(String allMessage) {
        this.allMessage = allMessage;
    }

    public void setAllProgressPercent(double allProgressPercent) {
        this.allProgressPercent = allProgressPercent;
    }

    public void setFileType(int fileType) {
        this.fileType = fileType;
    }

    public void setFinishCount(long finishCount) {
        this.finishCount = finishCount;
    }

    public void setFinishSize(long finishSize) {
        this.finishSize = finishSize;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public void setProgressPercent(double progressPercent) {
        this.progressPercent = progressPercent;
    }

    public void setTotalCount(long totalCount) {
        this.totalCount = totalCount;
    }

    public void setTotalSize(long totalSize) {
        this.totalSize = totalSize;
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

    /**
     * 0 means the parcel holds no file descriptors.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Same order as read by the Parcel constructor
        dest.writeLong(totalCount);
        dest.writeLong(finishCount);

        dest.writeLong(totalSize);
        dest.writeLong(finishSize);

        dest.writeString(message);
        dest.writeString(allMessage);

        dest.writeString(path);

        dest.writeDouble(progressPercent);
        dest.writeDouble(allProgressPercent);
        dest.writeInt(fileType);
    }
}
