package com.garlanix.cloud.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * Gson result of a backup list query: a count plus the records parsed from the user_list key.
 */
public class GetBackupResult{
    /**
     * num is kept as sent and is not checked against the list size. The list stays null when the
     * key is absent.
     */
    @Expose
    private int num;
    @Expose
    @SerializedName("user_list")
    private List<BackupInfo> backupInfoList;

    public int getNum() {
        return num;
    }

    public void setNum(int num) {
        this.num = num;
    }

    public List<BackupInfo> getBackupInfoList() {
        return backupInfoList;
    }

    public void setBackupInfoList(List<BackupInfo> backupInfoList) {
        this.backupInfoList = backupInfoList;
    }

    @Override
    public String toString() {
        return "GetBackupResult{" +
                "num=" + num +
                ", backupInfoList=" + backupInfoList +
                '}';
    }
}
