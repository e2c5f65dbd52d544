/*
 * Carries an app update offer between components as a Parcelable. Its fields are filled only from
 * a Parcel and read through getters. writeToParcel and the Parcel constructor must use the same
 * order: version, type, url, note.
 */
package com.garlanix.cloud.upgrade;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 应用升级信息: version "x.y", the upgrade type, the APK address and the release note, one line
 * per change.
 */
public class UpgradeInfo implements Parcelable {

    private String version;
    private int type;
    private String url;
    private String note;

    /**
     * Must read in exactly the order writeToParcel writes; a mismatch shifts every field that
     * follows it.
     */
    protected UpgradeInfo(Parcel in) {
        version = in.readString();
        type = in.readInt();
        url = in.readString();
        note = in.readString();
    }

    /**
     * Lets Android rebuild single objects, and arrays of them, from a Parcel.
     */
    public static final Creator<UpgradeInfo> CREATOR = new Creator<UpgradeInfo>() {
        @Override
        public UpgradeInfo createFromParcel(Parcel in) {
            return new UpgradeInfo(in);
        }

        @Override
        public UpgradeInfo[] newArray(int size) {
            return new UpgradeInfo[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(version);
        dest.writeInt(type);
        dest.writeString(url);
        dest.writeString(note);
    }

    public String getVersion() {
        return version;
    }

    public int getType() {
        return type;
    }

    public String getUrl() {
        return url;
    }

    public String getNote() {
        return note;
    }
}
