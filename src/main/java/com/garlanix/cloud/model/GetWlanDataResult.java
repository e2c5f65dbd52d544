package com.garlanix.cloud.model;

import java.util.List;

public class GetWlanDataResult extends GetDataResponse<WlanInfo> {
    private List<WlanInfo> dataList;
    private String curBridgeSsid;

    public List<WlanInfo> getDataList() {
        return dataList;
    }

    public void setDataList(List<WlanInfo> dataList) {
        this.dataList = dataList;
    }

    public String getCurBridgeSsid() {
        return curBridgeSsid;
    }

    public void setCurBridgeSsid(String curBridgeSsid) {
        this.curBridgeSsid = curBridgeSsid;
    }

    /**
     * Throws NullPointerException if dataList was never set; dataList is separate from the base
     * class resultList.
     */
    public boolean isEmpty() {
        return dataList.isEmpty();
    }
}
