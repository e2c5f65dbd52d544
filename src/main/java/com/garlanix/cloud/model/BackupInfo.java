/*
 * Describes one backup record (grade, mo_id, date, mac, name and a list of per-type counts) that
 * Gson reads from JSON and that passes between Android components as a Parcelable. The count
 * getters look up the typed list by key, equality depends on mac alone, and the natural ordering
 * is by date.
 */
package com.garlanix.cloud.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.Date;
import java.util.Iterator;
import java.util.List;

public class BackupInfo implements Parcelable,Comparable<BackupInfo> {
    @Expose
    private int grade;
    @Expose
    @SerializedName("mo_id")
    private int moId;
    @Expose
    private Date date;
    @Expose
    private String mac;
    @Expose
    private String name;
    @Expose
    @SerializedName("list")
    private List<DataTypeInfo> typeItemList;

    /**
     * Only this protected constructor is declared. The date is preceded by a presence int: 1 means
     * a millisecond long follows, and 0 leaves date null, matching writeToParcel.
     */
    protected BackupInfo(Parcel in) {
        grade = in.readInt();
        moId = in.readInt();
        if (in.readInt() == 1) {
            date = new Date(in.readLong());
        }
        mac = in.readString();
        name = in.readString();
        typeItemList = in.createTypedArrayList(DataTypeInfo.CREATOR);
    }

    public int getSmsCount() {
        return getTypeCount("smscnt");
    }

    public int getContactsCount() {
        return getTypeCount("pbcnt");
    }

    public int getPhotoCount(){
        return  getTypeCount("pic");
    }

    public int getVideoCount(){
        return getTypeCount("video");
    }

    /**
     * Returns the num of the first entry whose type equals typeName and stops there. A null list
     * or no match gives 0, so a missing type reads the same as a zero count. For example, a list
     * holding only type video with num 4 makes getVideoCount return 4 and getPhotoCount return 0.
     */
    private int getTypeCount(String typeName){
        int count=0;
        if(typeItemList!=null){
            for(DataTypeInfo typeInfo:typeItemList){
                if(typeName.equals(typeInfo.getType())){
                    count=typeInfo.getNum();
                    break;
                }
            }
        }
        return count;
    }

    public int getGrade() {
        return grade;
    }

    public void setGrade(int grade) {
        this.grade = grade;
    }

    public int getMoId() {
        return moId;
    }

    public void setMoId(int moId) {
        this.moId = moId;
    }

    public Date getDate() {
        return date;
    }

    public void setDate(Date date) {
        this.date = date;
    }

    public String getMac() {
        return mac;
    }

    public void setMac(String mac) {
        this.mac = mac;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }


    public List<DataTypeInfo> getTypeItemList() {
        return typeItemList;
    }

    public void setTypeItemList(List<DataTypeInfo> typeItemList) {
        this.typeItemList = typeItemList;
    }

    @Override
    public String toString() {
        return "BackupInfo{" +
                ", grade=" + grade +
                ", moId=" + moId +
                ", date=" + date +
                ", mac='" + mac + '\'' +
                ", name='" + name + '\'' +
                ", typeItemList=" + typeItemList +
                '}';
    }

    /**
     * Sorts ascending by date, earliest first; both objects need a non-null date.
     */
    @Override
    public int compareTo(BackupInfo another) {
        return this.date.compareTo(another.date);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        BackupInfo that = (BackupInfo) o;

        // Two records with the same mac are equal whatever their date, grade or name, so a set
        // keeps one per mac. hashCode also uses mac alone to stay consistent with this.
        return mac != null ? mac.equals(that.mac) : that.mac == null;

    }

    @Override
    public int hashCode() {
        return mac != null ? mac.hashCode() : 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(grade);
        dest.writeInt(moId);
        if (date != null) {
            dest.writeInt(1);
            dest.writeLong(date.getTime());
        }else {
            dest.writeInt(0);
        }
        dest.writeString(mac);
        dest.writeString(name);
        // A null list is written as a marker that createTypedArrayList reads back as null.
        dest.writeTypedList(typeItemList);
    }

    public static final Parcelable.Creator<BackupInfo> CREATOR = new Creator<BackupInfo>() {
        @Override
        public BackupInfo createFromParcel(Parcel in) {
            return new BackupInfo(in);
        }

        @Override
        public BackupInfo[] newArray(int size) {
            return new BackupInfo[size];
        }
    };

}
