/*
 * Disk capacity and identity record that Gson fills from JSON and that is passed between Android
 * components as a Parcelable. Total, used and available space arrive under their own JSON names,
 * and a list of DataTypeInfo entries travels as a typed list. getPercent works out usage from used
 * and total rather than returning the stored percent.
 */
package com.garlanix.cloud.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.Date;
import java.util.List;

public class CloudDiskInfo implements Parcelable {

    @Expose
    @SerializedName("VolumeSize")
    private long total;
    @Expose
    @SerializedName("UsedSpace")
    private long used;
    @Expose
    @SerializedName("AvailableSpace")
    private long available;
    /**
     * Serialized by Gson but not written to the Parcel, so a copy rebuilt from a parcel has a null
     * date.
     */
    @Expose
    private Date date;
    @Expose
    private String mac;
    @Expose
    private String name;
    @Expose
    @SerializedName("type")
    private int type;
    /**
     * Kept for serialization and parcelling only; getPercent never reads it.
     */
    @Expose
    private int percent;

    @Expose
    private List<DataTypeInfo> dataTypeInfoList;

    /**
     * Read order must match writeToParcel: three longs, two strings, two ints, then the typed
     * list.
     */
    protected CloudDiskInfo(Parcel in) {
        total = in.readLong();
        used = in.readLong();
        available = in.readLong();
        mac = in.readString();
        name = in.readString();
        type = in.readInt();
        percent = in.readInt();
        // Each DataTypeInfo element is rebuilt through its own CREATOR.
        dataTypeInfoList = in.createTypedArrayList(DataTypeInfo.CREATOR);
    }

    public static final Creator<CloudDiskInfo> CREATOR = new Creator<CloudDiskInfo>() {
        @Override
        public CloudDiskInfo createFromParcel(Parcel in) {
            return new CloudDiskInfo(in);
        }

        @Override
        public CloudDiskInfo[] newArray(int size) {
            return new CloudDiskInfo[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(total);
        dest.writeLong(used);
        dest.writeLong(available);
        dest.writeString(mac);
        dest.writeString(name);
        dest.writeInt(type);
        dest.writeInt(percent);
        dest.writeTypedList(dataTypeInfoList);
    }

    public long getAvailable() {
        return available;
    }

    public List<DataTypeInfo> getDataTypeInfoList() {
        return dataTypeInfoList;
    }

    public Date getDate() {
        return date;
    }

    public String getMac() {
        return mac;
    }

    public String getName() {
        return name;
    }

    /**
     * Integer percentage of used over total, truncated toward zero. Used 250 of 1000 gives 25, and
     * used 999 of 1000 gives 99. A total of 0 or below returns 0 instead of dividing.
     */
    public int getPercent() {
        long value = 0L;

        if (total > value) {
            value = getUsed() * 100 / total;
        }

        return (int) value;
    }

    public long getTotal() {
        return total;
    }

    public int getType() {
        return type;
    }

    public long getUsed() {
        return used;
    }

    public void setAvailable(long available) {
        this.available = available;
    }

    public void setDataTypeInfoList(List<DataTypeInfo> dataTypeInfoList) {
        this.dataTypeInfoList = dataTypeInfoList;
    }

    public void setDate(Date date) {
        this.date = date;
    }

    public void setMac(String mac) {
        this.mac = mac;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setPercent(int percent) {
        this.percent = percent;
    }

    public void setTotal(long total) {
        this.total = total;
    }

    public void setType(int type) {
        this.type = type;
    }

    public void setUsed(long used) {
        this.used = used;
    }

    @Override
    public String toString() {
        return "CloudDiskInfo{" +
                "total=" + total +
                ", used=" + used +
                ", available=" + available +
                ", date=" + date +
                ", mac='" + mac + '\'' +
                ", name='" + name + '\'' +
                ", dataTypeInfoList=" + dataTypeInfoList +
                '}';
    }
}
