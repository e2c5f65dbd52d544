/*
 * Holds SMS records deserialized by Gson, together with offset-based paging numbers and a server
 * total. Unlike the file and contact results, it has no page or limit. Its overrides of getResult
 * and getDiskFileTotalNum make generic callers read smsList and total.
 */
package com.garlanix.cloud.model.results;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.garlanix.cloud.controller.sync.model.SMSInfo;

import java.util.List;

/**
 * 获得Sms列表的返回值类型
 */
public class GetSmsListResult extends GetDataResponse<SMSInfo> {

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
     * Filled from the JSON key "list"; getResult and getSmsList return the same reference.
     */
    @SerializedName("list")
    @Expose
    private List<SMSInfo> smsList;

    /**
     * Returns total, the value taken from the JSON key "total".
     */
    @Override
    public int getDiskFileTotalNum() {
        return total;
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

    public String getPath() {
        return path;
    }

    /**
     * The inherited setResult stores into the parent's field, so use setSmsList to change what
     * this returns.
     */
    @Override
    public List<SMSInfo> getResult() {
        return smsList;
    }

    public List<SMSInfo> getSmsList() {
        return smsList;
    }

    public int getTotal() {
        return total;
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

    public void setPath(String path) {
        this.path = path;
    }

    public void setSmsList(List<SMSInfo> smsList) {
        this.smsList = smsList;
    }

    public void setTotal(int total) {
        this.total = total;
    }

    @Override
    public String toString() {
        return "GetSmsListResult{" +
                "offset=" + offset +
                ", offsetlen=" + offsetlen +
                ", num=" + num +
                ", path='" + path + '\'' +
                ", total=" + total +
                ", smsList=" + smsList +
                '}';
    }
}
