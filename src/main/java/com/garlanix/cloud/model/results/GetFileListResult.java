/*
 * Holds one page of file entries deserialized by Gson, together with paging numbers. Its getResult
 * and getDiskFileTotalNum overrides send generic GetDataResponse callers to fileInfoList and
 * total. The parent's own list and counter are bypassed.
 */
package com.garlanix.cloud.model.results;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.garlanix.cloud.model.FileInfo;

import java.util.List;

/**
 * 获得文件列表的返回值类型
 */
@SuppressWarnings("unused")
public class GetFileListResult extends GetDataResponse<FileInfo> {
    @Expose
    private int page;
    @Expose
    private int limit;
    @Expose
    private int offset;
    @Expose
    private int offsetlen;
    @Expose
    private int num;
    private String path;
    @SerializedName("total")
    private int total;
    /**
     * The JSON key "list" fills this list, which getResult and getFileInfoList both return.
     */
    @SerializedName("list")
    @Expose
    private List<FileInfo> fileInfoList;

    /**
     * Returns the total sent by the server rather than the parent's field, which remains 0.
     */
    @Override
    public int getDiskFileTotalNum() {
        return total;
    }

    public List<FileInfo> getFileInfoList() {
        return fileInfoList;
    }

    public int getLimit() {
        return limit;
    }

    public int getNum() {
        return num;
    }

    public int getOffset() {
        return offset;
    }

    public int getOffsetlen() {
        return offsetlen;
    }

    public int getPage() {
        return page;
    }

    public String getPath() {
        return path;
    }

    /**
     * The inherited setResult writes a different field, so it has no effect on this return value.
     */
    @Override
    public List<FileInfo> getResult() {
        return this.fileInfoList;
    }

    public int getTotal() {
        return total;
    }

    public void setFileInfoList(List<FileInfo> fileInfoList) {
        this.fileInfoList = fileInfoList;
    }

    public void setLimit(int limit) {
        this.limit = limit;
    }

    public void setNum(int num) {
        this.num = num;
    }

    public void setOffset(int offset) {
        this.offset = offset;
    }

    public void setOffsetlen(int offsetlen) {
        this.offsetlen = offsetlen;
    }

    public void setPage(int page) {
        this.page = page;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public void setTotal(int total) {
        this.total = total;
    }

    /**
     * Prints only page, limit, num and the list; offset, offsetlen, path and total are left out of
     * the text.
     */
    @Override
    public String toString() {
        return "GetFileListResult{" +
                "page=" + page +
                ", limit=" + limit +
                ", num=" + num +
                ", fileInfoList=" + fileInfoList +
                '}';
    }
}
