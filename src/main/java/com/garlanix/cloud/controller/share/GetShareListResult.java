/*
 * One page of a disk folder's file list, read from JSON. The list fills both getShareDataList and
 * getResult, and total is the count that the JSON reports.
 */
package com.garlanix.cloud.controller.share;

import com.garlanix.cloud.model.FileInfo;
import com.garlanix.cloud.model.results.GetDataResponse;
import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * 分享文件列表: one page of a disk folder, read from the same JSON as the file list.
 */
public class GetShareListResult extends GetDataResponse<FileInfo> {

    /**
     * Read from the JSON separately from the list, so it can differ from one page's size. Missing
     * keys leave 0 and null.
     */
    @SerializedName("total")
    private int total;

    @SerializedName("list")
    private List<FileInfo> shareDataList;

    public List<FileInfo> getShareDataList() {
        return shareDataList;
    }

    @Override
    public List<FileInfo> getResult() {
        return shareDataList;
    }

    @Override
    public int getDiskFileTotalNum() {
        return total;
    }
}
