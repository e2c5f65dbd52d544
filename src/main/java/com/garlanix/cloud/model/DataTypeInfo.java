/*
 * Holds one counter from the disk's reply. Gson fills it through the @Expose fields, and it moves
 * between components as a Parcelable. writeToParcel and the Parcel constructor must keep the same
 * field order: type, then num.
 */
package com.garlanix.cloud.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;

/**
 * One entry of the disk's per-type file counts: type is "pic", "video", "smscnt" or "pbcnt".
 */
public class DataTypeInfo implements Parcelable {

    @Expose
    private String type;
    @Expose
    private int num;

    /**
     * Reads in exactly the order writeToParcel writes; changing one side shifts every field after
     * it.
     */
    protected DataTypeInfo(Parcel in) {
        type = in.readString();
        num = in.readInt();
    }

    public static final Creator<DataTypeInfo> CREATOR = new Creator<DataTypeInfo>() {
        @Override
        public DataTypeInfo createFromParcel(Parcel in) {
            return new DataTypeInfo(in);
        }

        @Override
        public DataTypeInfo[] newArray(int size) {
            return new DataTypeInfo[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(type);
        dest.writeInt(num);
    }

    public String getType() {
        return type;
    }

    public int getNum() {
        return num;
    }
}
