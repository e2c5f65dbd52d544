/*
 * Carries the account query result that AccountRequest returns, filled from the server reply
 * through the Gson-annotated fields and passed between Android components as a Parcelable.
 */
package com.garlanix.cloud.disk.account;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;

public class AccountInfo implements Parcelable {
    @Expose
    private   int code;
    @Expose
    private   int down;
    @Expose
    private   int sdk;
    @Expose
    private int language;
    @Expose
    private String msg;

    /**
     * Reads the fields in exactly the order writeToParcel writes them: code, down, sdk, language,
     * msg. Adding or reordering a field means changing both methods together; otherwise values
     * land in the wrong fields.
     */
    protected AccountInfo(Parcel in) {
        code = in.readInt();
        down = in.readInt();
        sdk=in.readInt();
        language = in.readInt();
        msg=in.readString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public int getCode() {
        return code;
    }

    public int getDown() {
        return down;
    }

    public int getLanguage() {
        return language;
    }

    public String getMsg() {
        return msg;
    }
    public int getSdk() {
        return sdk;
    }


    public void setCode(int code) {
        this.code = code;
    }

    public void setDown(int down) {
        this.down = down;
    }

    public void setLanguage(int language) {
        this.language = language;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public void setSdk(int sdk) {
        this.sdk = sdk;
    }
    /**
     * Parcelable requires this field; Android uses it to rebuild single instances and arrays when
     * unparcelling.
     */
    public static final Creator<AccountInfo> CREATOR = new Creator<AccountInfo>() {
        @Override
        public AccountInfo createFromParcel(Parcel in) {
            return new AccountInfo(in);
        }

        @Override
        public AccountInfo[] newArray(int size) {
            return new AccountInfo[size];
        }
    };

    @Override
    public String toString() {
        // Leaves out down and sdk, so logs show only code, language and msg.
        final StringBuffer sb = new StringBuffer("AccountInfo{");
        sb.append("code=").append(code);
        sb.append(", language=").append(language);
        sb.append(", msg='").append(msg).append('\'');
        sb.append('}');
        return sb.toString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(code);
        dest.writeInt(down);
        dest.writeInt(sdk);
        dest.writeInt(language);
        dest.writeString(msg);
    }
}
