package com.garlanix.cloud.controller.setting.adapter;

import com.garlanix.cloud.model.results.GetDataResponse;

import java.util.List;

public class GetWlanDataResult extends GetDataResponse<WlanInfo> {
    private List<WlanInfo> list;
    private String curBridgeSsid;

    public List<WlanInfo> getList() {
        return list;
    }

    public void setList(List<WlanInfo> list) {
        this.list = list;
    }

    public String getCurBridgeSsid() {
        return curBridgeSsid;
    }

    public void setCurBridgeSsid(String curBridgeSsid) {
        this.curBridgeSsid = curBridgeSsid;
    }

    /**
     * Throws NullPointerException if list was never set; list is separate from the base
     * class resultList.
     */
    public boolean isEmpty() {
        return list.isEmpty();
    }
}
