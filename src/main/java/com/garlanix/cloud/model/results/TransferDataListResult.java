/*
 * Collects the outcome of a transfer run. It keeps counts of total, successful, failed, invalid
 * and existing items, and lists of the items in each group. It also keeps separate photo and video
 * lists, plus flags for cancellation, exceptions, full storage and whether any file was sent.
 * Every field is set from outside through setters, and the class computes nothing itself except
 * addExist adding into exist. Because it implements Serializable, the objects placed in its lists
 * and in dataInfo must themselves be serializable for an instance to be written out.
 */
package com.garlanix.cloud.model.results;

import com.garlanix.cloud.model.enums.FileType;

import java.io.Serializable;
import java.util.List;

/**
 * 传输文件的结果
 */
public class TransferDataListResult<Data> implements Serializable {
    /**
     * Counts are plain ints starting at 0 and are independent of the lists below; setting one does
     * not update the matching list or its size.
     */
    private int failed;
    private int success;
    private int total;
    private int invalid;
    private int exist;
    /**
     * Separate counters for SMS and contact items, kept apart from total.
     */
    private int totalSms;
    private int totalContacts;

    /**
     * Every list starts null and is assigned only by its setter, so readers must handle a null
     * list.
     */
    private List<Data> invalidList;
    private List<Data> failedList;
    private List<Data> successList;
    private Data dataInfo;

    /**
     * Photo and video lists are kept apart from the general lists, and nothing here copies items
     * between them.
     */
    private List<Data> totalPhotoList;
    private List<Data> totalVideoList;
    private List<Data> failedPhotoList;
    private List<Data> failedVideoList;
    private List<Data> successPhotoList;
    private List<Data> successVideoList;
    /**
     * The kind of file this result concerns; null until setFileType is called.
     */
    private FileType fileType;

    /**
     * Status flags start false and change only through their setters.
     */
    private boolean isCancel = false;
    private boolean isException = false;
    private boolean isDiskMemOut = false;
    private boolean isLocalMemOut = false;
    // 是否传输了文件
    private boolean isTransferFile = false;

    /**
     * Adds to the current count instead of replacing it, so repeated calls accumulate: with exist
     * at 3, addExist(2) gives 5, while setExist overwrites.
     */
    public void addExist(int existCount) {
        this.exist += existCount;
    }

    public Data getDataInfo() {
        return dataInfo;
    }

    public int getExist() {
        return exist;
    }

    public int getFailed() {
        return failed;
    }

    public List<Data> getFailedList() {
        return failedList;
    }

    public List<Data> getFailedPhotoList() {
        return failedPhotoList;
    }

    public List<Data> getFailedVideoList() {
        return failedVideoList;
    }

    public FileType getFileType() {
        return fileType;
    }

    public int getInvalid() {
        return invalid;
    }

    public List<Data> getInvalidList() {
        return invalidList;
    }

    public int getSuccess() {
        return success;
    }

    public List<Data> getSuccessList() {
        return successList;
    }

    public List<Data> getSuccessPhotoList() {
        return successPhotoList;
    }

    public List<Data> getSuccessVideoList() {
        return successVideoList;
    }

    public int getTotal() {
        return total;
    }

    public int getTotalContacts() {
        return totalContacts;
    }

    public List<Data> getTotalPhotoList() {
        return totalPhotoList;
    }

    public int getTotalSms() {
        return totalSms;
    }

    public List<Data> getTotalVideoList() {
        return totalVideoList;
    }

    public boolean isCancel() {
        return isCancel;
    }

    public boolean isDiskMemOut() {
        return isDiskMemOut;
    }

    public boolean isException() {
        return isException;
    }

    public boolean isLocalMemOut() {
        return isLocalMemOut;
    }

    public boolean isTransferFile() {
        return isTransferFile;
    }

    public void setCancel(boolean isCancel) {
        this.isCancel = isCancel;
    }

    public void setDataInfo(Data dataInfo) {
        this.dataInfo = dataInfo;
    }

    public void setDiskMemOut(boolean diskMemOut) {
        this.isDiskMemOut = diskMemOut;
    }

    public void setException(boolean isException) {
        this.isException = isException;
    }

    /**
     * Overwrites the running count built up by addExist.
     */
    public void setExist(int exist) {
        this.exist = exist;
    }

    public void setFailed(int failed) {
        this.failed = failed;
    }

    public void setFailedList(List<Data> failedList) {
        this.failedList = failedList;
    }

    public void setFailedPhotoList(List<Data> failedPhotoList) {
        this.failedPhotoList = failedPhotoList;
    }

    public void setFailedVideoList(List<Data> failedVideoList) {
        this.failedVideoList = failedVideoList;
    }

    public void setFileType(FileType fileType) {
        this.fileType = fileType;
    }

    public void setInvalid(int invalid) {
        this.invalid = invalid;
    }

    public void setInvalidList(List<Data> invalidList) {
        this.invalidList = invalidList;
    }

    public void setLocalMemOut(boolean localMemOut) {
        this.isLocalMemOut = localMemOut;
    }

    public void setSuccess(int success) {
        this.success = success;
    }

    public void setSuccessList(List<Data> successList) {
        this.successList = successList;
    }

    public void setSuccessPhotoList(List<Data> successPhotoList) {
        this.successPhotoList = successPhotoList;
    }

    public void setSuccessVideoList(List<Data> successVideoList) {
        this.successVideoList = successVideoList;
    }

    public void setTotal(int total) {
        this.total = total;
    }

    public void setTotalContacts(int totalContacts) {
        this.totalContacts = totalContacts;
    }

    public void setTotalPhotoList(List<Data> totalPhotoList) {
        this.totalPhotoList = totalPhotoList;
    }

    public void setTotalSms(int totalSms) {
        this.totalSms = totalSms;
    }

    public void setTotalVideoList(List<Data> totalVideoList) {
        this.totalVideoList = totalVideoList;
    }

    public void setTransferFile(boolean transferFile) {
        this.isTransferFile = transferFile;
    }

}
