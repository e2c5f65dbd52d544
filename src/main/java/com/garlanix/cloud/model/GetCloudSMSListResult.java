package com.garlanix.cloud.model;

import com.garlanix.cloud.controller.sync.model.SMSInfo;
import com.garlanix.cloud.model.results.GetDataResponse;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * Gson result holding cloud SMS entries parsed from the list key together with a count, exposed
 * through the shared response type.
 */
public class GetCloudSMSListResult extends GetDataResponse<SMSInfo> {
    @Expose
    private int num;
    @Expose
    @SerializedName("list")
    private List<SMSInfo> smsInfoList;

    public int getNum() {
        return num;
    }

    public void setNum(int num) {
        this.num = num;
    }

    public List<SMSInfo> getSmsInfoList() {
        return smsInfoList;
    }

    public void setSmsInfoList(List<SMSInfo> smsInfoList) {
        this.smsInfoList = smsInfoList;
    }

    /**
     * Overrides the inherited accessor, so generic code that calls getResult receives smsInfoList
     * and not the base class storage. num is independent of this list's size.
     */
    @Override
    public List<SMSInfo> getResult() {
        return smsInfoList;
    }

    @Override
    public String toString() {
        return "GetCloudSMSListResult{" +
                "num=" + num +
                ", smsInfoList=" + smsInfoList +
                '}';
    }
}
