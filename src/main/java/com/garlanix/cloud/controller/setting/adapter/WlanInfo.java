/*
 * Holds one wireless network entry (name, passwords, encryption, signal, band and channel numbers,
 * bridged state) and lets it pass between Android components as a Parcelable. writeToParcel and
 * the Parcel constructor must keep the same field order, and CREATOR is the hook the platform uses
 * to rebuild instances.
 */
package com.garlanix.cloud.controller.setting.adapter;

import android.os.Parcel;
import android.os.Parcelable;

public class WlanInfo implements Parcelable {
    private String ssid;
    private String ssidPassword;
    private String encryption;
    private String password;
    private int rssi;
    private int id;
    private int band;
    private int passage;
    private boolean isBridged;
    /**
     * flag has a getter but no setter in this class. Neither flag nor isBridged is written to the
     * parcel, so a copy rebuilt from a parcel has 0 and false for them.
     */
    private int flag;

    public int getFlag() {
        return flag;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getSsid() {
        return ssid;
    }

    public void setSsid(String ssid) {
        this.ssid = ssid;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public String getEncryption() {
        return encryption;
    }

    public void setEncryption(String encryption) {
        this.encryption = encryption;
    }

    public int getRssi() {
        return rssi;
    }

    public void setRssi(int rssi) {
        this.rssi = rssi;
    }

    public int getPassage() {
        return passage;
    }

    public void setPassage(int passage) {
        this.passage = passage;
    }

    public String getSsidPassword() {
        return ssidPassword;
    }

    public void setSsidPassword(String ssidPassword) {
        this.ssidPassword = ssidPassword;
    }

    public int getBand() {
        return band;
    }

    public void setBand(int band) {
        this.band = band;
    }


    public boolean isBridged() {
        return isBridged;
    }

    public void setBridged(boolean bridged) {
        isBridged = bridged;
    }

    public WlanInfo() {
    }

    /**
     * Reads fields in the exact order writeToParcel writes them: id, ssid, password, encryption,
     * ssidPassword, rssi, band, passage. Reordering either side shifts every later value into the
     * wrong field.
     */
    public WlanInfo(Parcel in) {
        id = in.readInt();
        ssid = in.readString();
        password = in.readString();
        encryption = in.readString();
        ssidPassword = in.readString();
        rssi = in.readInt();
        band = in.readInt();
        passage = in.readInt();
    }

    @Override
    public int describeContents() {
        // No file descriptors are written, so no special content flags are reported.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(id);
        dest.writeString(ssid);
        dest.writeString(password);
        dest.writeString(encryption);
        dest.writeString(ssidPassword);
        dest.writeInt(rssi);
        dest.writeInt(band);
        dest.writeInt(passage);
    }

    public static final Parcelable.Creator<WlanInfo> CREATOR = new Parcelable.Creator<WlanInfo>() {

        @Override
        public WlanInfo createFromParcel(Parcel source) {
            return new WlanInfo(source);
        }

        @Override
        public WlanInfo[] newArray(int size) {
            // The platform uses this to size arrays when it rebuilds typed lists from a parcel.
            return new WlanInfo[size];
        }
    };
}
