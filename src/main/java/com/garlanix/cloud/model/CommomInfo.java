package com.garlanix.cloud.model;

import java.io.Serializable;

/**
 * A Serializable display item that pairs a title and a count text with an image resource id and a
 * checked flag. Title and number start as empty strings rather than null, so toString and string
 * joins see null only if a setter passes null in.
 */
public class CommomInfo implements Serializable {
    private String title = "";// 标题
    private String number = "";// 通知件数
    private int imgId;// 图片
    private boolean isCheck = false; // 是否被选中

    public void setTitle(String title) {
        this.title = title;
    }

    public String getTitle() {
        return title;
    }

    public void setNumber(String number) {
        this.number = number;
    }

    public String getNumber() {
        return number;
    }

    public void setImgId(int imgId) {
        this.imgId = imgId;
    }

    public int getImgId() {
        return imgId;
    }

    public void setCheck(boolean isCheck) {
        this.isCheck = isCheck;
    }

    public boolean getCheck() {
        return isCheck;
    }

    @Override
    public String toString() {
        return "CommomInfo{" +
                "title='" + title + '\'' +
                ", number='" + number + '\'' +
                ", imgId=" + imgId +
                ", isCheck=" + isCheck +
                '}';
    }
}
