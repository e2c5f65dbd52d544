/*
 * SMS record that Gson can serialize and that can be passed through a Parcel. The @Expose fields
 * map to JSON keys s_id, date, phone, time and msg. person and type carry no @Expose, so a Gson
 * set to require it leaves them out. Through TextInfo, person serves as the title and the decoded
 * message as the content.
 */
package com.garlanix.cloud.controller.sync.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.garlanix.cloud.model.TextInfo;
import com.garlanix.cloud.utils.EmojiCharacterUtil;

import java.util.Date;

public class SMSInfo implements Parcelable, TextInfo {

    /**
     * Parcelable factory; each entry is rebuilt by the protected Parcel constructor.
     */
    public static final Parcelable.Creator<SMSInfo> CREATOR = new Parcelable.Creator<SMSInfo>() {
        public SMSInfo createFromParcel(Parcel source) {
            return new SMSInfo(source);
        }

        public SMSInfo[] newArray(int size) {
            return new SMSInfo[size];
        }
    };
    @SerializedName("s_id")
    @Expose
    private long id;
    @Expose
    private Date date;
    @Expose
    private String phone;
    @SerializedName("time")
    @Expose
    private String time;
    @SerializedName("msg")
    @Expose
    private String message;
    private String person;
    private int type;

    public SMSInfo() {
    }

    /**
     * Reads fields in exactly the order writeToParcel writes them, and the two must change
     * together. date is not parceled, so an unparceled copy has a null date and is not equal to an
     * original that had one.
     */
    protected SMSInfo(Parcel in) {
        this.id = in.readLong();
        this.phone = in.readString();
        this.message = in.readString();
        this.person = in.readString();
        this.type = in.readInt();
        this.time = in.readString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public boolean equals(Object o) {
        // Equality covers all seven fields, the same set hashCode combines, so equal objects hash
        // alike.
        if (this == o) {
            return true;
        }

        if (o == null || getClass() != o.getClass()) {
            return false;
        }

        SMSInfo smsInfo = (SMSInfo) o;

        if (id != smsInfo.id) {
            return false;
        }
        if (type != smsInfo.type) {
            return false;
        }
        if (time != null ? !time.equals(smsInfo.time) : smsInfo.time != null) {
            return false;
        }
        if (date != null ? !date.equals(smsInfo.date) : smsInfo.date != null) {
            return false;
        }
        if (phone != null ? !phone.equals(smsInfo.phone) : smsInfo.phone != null) {
            return false;
        }
        if (message != null ? !message.equals(smsInfo.message) : smsInfo.message != null) {
            return false;
        }
        return person != null ? person.equals(smsInfo.person) : smsInfo.person == null;

    }

    /**
     * This method returns EmojiCharacterUtil.reverse of the stored message without changing it,
     * so each call gives the same result and getMessage is unaffected.
     */
    @Override
    public String getContent() {
        // Null and empty messages are returned as they are, without calling reverse.
        if (message != null && !message.isEmpty()) {
            return EmojiCharacterUtil.reverse(message);
        }
        return message;
    }

    public Date getDate() {
        return date;
    }

    public long getId() {
        return id;
    }

    public String getMessage() {
        return message;
    }

    public String getPerson() {
        return person;
    }

    public String getPhone() {
        return phone;
    }

    public String getTime() {
        return time;
    }

    @Override
    public String getTitle() {
        return person;
    }

    public int getType() {
        return type;
    }

    @Override
    public int hashCode() {
        // Folds the 64-bit id into an int by XOR of its high and low halves. For example, id
        // 0x100000002 gives 1 ^ 2 = 3.
        int result = (int) (id ^ (id >>> 32));
        result = 31 * result + (date != null ? date.hashCode() : 0);
        result = 31 * result + (phone != null ? phone.hashCode() : 0);
        result = 31 * result + (message != null ? message.hashCode() : 0);
        result = 31 * result + (time != null ? time.hashCode() : 0);
        result = 31 * result + (person != null ? person.hashCode() : 0);
        result = 31 * result + type;
        return result;
    }

    public void setDate(Date date) {
        this.date = date;
    }

    public void setId(long id) {
        this.id = id;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public void setPerson(String person) {
        this.person = person;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public void setType(int type) {
        this.type = type;
    }

    @Override
    public String toString() {
        // person and type are left out of this text.
        return "SMSInfo{" +
                "id=" + id +
                ", date=" + date +
                ", phone='" + phone + '\'' +
                ", time='" + time + '\'' +
                ", message='" + message + '\'' +
                '}';
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Write order must match the Parcel constructor's read order.
        dest.writeLong(this.id);
        dest.writeString(this.phone);
        dest.writeString(this.message);
        dest.writeString(this.person);
        dest.writeInt(this.type);
        dest.writeString(this.time);
    }
}
