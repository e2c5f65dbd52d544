package com.garlanix.cloud.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Carries three power-related settings as ints. Gson parses them, they pass between Android
 * components as a Parcelable, and getClickPosition turns them into a selection index.
 */
public class StatusInfo implements Parcelable {
    @Expose
    @SerializedName("isOpen")
    private int isOpen;
    @SerializedName("powerWifi")
    private int powerWifi;
    @SerializedName("powerShutDown")
    private int powerShutDown;

    public StatusInfo() {
    }

    protected StatusInfo(Parcel in) {
        isOpen = in.readInt();
        powerWifi = in.readInt();
        powerShutDown = in.readInt();
    }

    public int getIsOpen() {
        return isOpen;
    }

    public void setIsOpen(int isOpen) {
        this.isOpen = isOpen;
    }

    public int getPowerWifi() {
        return powerWifi;
    }

    public void setPowerWifi(int powerWifi) {
        this.powerWifi = powerWifi;
    }

    public int getPowerShutDown() {
        return powerShutDown;
    }

    public void setPowerShutDown(int powerShutDown) {
        this.powerShutDown = powerShutDown;
    }

    public boolean isOpened(){
        return isOpen == 1;
    }

    /**
     * Maps powerShutDown values 0, 300, 600 and 900 to indexes 0 to 3 and any other value to -1,
     * then forces 0 when isOpen is 0. For example, 600 with isOpen 1 gives 2, 600 with isOpen 0
     * gives 0, and 120 with isOpen 1 gives -1.
     */
    public int getClickPosition(){
        int pos = -1;
        switch (powerShutDown){
            case 0:
                pos = 0;
                break;
            case 300:
                pos = 1;
                break;
            case 600:
                pos = 2;
                break;
            case 900:
                pos = 3;
                break;
        }

        if (isOpen == 0){
            pos =0;
        }

        return pos;
    }



    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The write order isOpen, powerWifi, powerShutDown must match the Parcel constructor.
        dest.writeInt(isOpen);
        dest.writeInt(powerWifi);
        dest.writeInt(powerShutDown);
    }

    public static final Creator<StatusInfo> CREATOR = new Creator<StatusInfo>() {
        @Override
        public StatusInfo createFromParcel(Parcel in) {
            return new StatusInfo(in);
        }

        @Override
        public StatusInfo[] newArray(int size) {
            return new StatusInfo[size];
        }
    };
}
