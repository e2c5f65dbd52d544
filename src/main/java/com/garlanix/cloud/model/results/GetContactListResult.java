/*
 * Holds one page of contacts deserialized by Gson, with paging numbers next to the list. It
 * overrides the parent's getResult and getDiskFileTotalNum. Callers that hold it as a generic
 * GetDataResponse therefore read contactList and total from this class instead of the parent's own
 * fields.
 */
package com.garlanix.cloud.model.results;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.garlanix.cloud.model.ContactsInfo;

import java.util.List;

/**
 * 获取联系人列表的返回值类型
 */
@SuppressWarnings("unused")
public class GetContactListResult extends GetDataResponse<ContactsInfo> {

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
     * The JSON key "list" fills contactList, and this field, not the parent's resultList, backs
     * getResult.
     */
    @SerializedName("list")
    @Expose
    private List<ContactsInfo> contactList;

    public List<ContactsInfo> getContactList() {
        return contactList;
    }

    /**
     * Reports the total sent by the server instead of the parent's counter, which stays 0 here.
     */
    @Override
    public int getDiskFileTotalNum() {
        return total;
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
     * Calling the inherited setResult does not change this value, because the parent stores its
     * list in a separate field.
     */
    @Override
    public List<ContactsInfo> getResult() {
        return this.contactList;
    }

    public int getTotal() {
        return total;
    }

    /**
     * Replacing contactList also changes what getResult returns.
     */
    public void setContactList(List<ContactsInfo> contactList) {
        this.contactList = contactList;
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

    @Override
    public String toString() {
        return "GetContactListResult{" +
                "page=" + page +
                ", limit=" + limit +
                ", offset=" + offset +
                ", offsetlen=" + offsetlen +
                ", num=" + num +
                ", path='" + path + '\'' +
                ", total=" + total +
                ", contactList=" + contactList +
                '}';
    }
}
