package com.garlanix.cloud.model;

import java.util.List;

/**
 * A generic response holder in which DataInfo is only a type parameter. It carries a description,
 * a total count that starts at 0 and has no setter in this class, and a result list set and read
 * through setResult and getResult.
 */
public class GetDataResponse<DataInfo> {
    private String desp;
    private int diskFileTotalNum = 0;
    private List<DataInfo> resultList;

    public String getDesp() {
        return desp;
    }

    public void setDesp(String desp) {
        this.desp = desp;
    }

    public int getDiskFileTotalNum() {
        return diskFileTotalNum;
    }

    public List<DataInfo> getResult() {
        return resultList;
    }

    public void setResult(List<DataInfo> result) {
        this.resultList = result;
    }

}
