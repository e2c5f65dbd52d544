/*
 * Generic base for list responses: a description, a result list and a total count that starts at
 * 0.
 */
package com.garlanix.cloud.model.results;

import java.util.List;

/**
 * 返回的主要数据
 */
public class GetDataResponse<DataInfo> {
    private String desp;

    private List<DataInfo> resultList;

    /**
     * No setter exists, so this stays 0 unless a subclass overrides the getter.
     */
    private int diskFileTotalNum = 0;

    public String getDesp() {
        return desp;
    }

    public int getDiskFileTotalNum() {
        return diskFileTotalNum;
    }

    public List<DataInfo> getResult() {
        return resultList;
    }

    public void setDesp(String desp) {
        this.desp = desp;
    }

    public void setResult(List<DataInfo> resultList) {
        this.resultList = resultList;
    }

}
