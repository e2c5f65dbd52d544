/*
 * Contact record that Gson reads from JSON, that is parcelled between Android components, sorted
 * for display, and shown through TextInfo as a name and numbers. Multi-valued fields such as
 * phone, tel, email, website and all numbers are each stored as one string joined with ";"; the
 * list getters split them and the list setters merge them through StringUtils. A non-empty
 * allPhoneNumber takes precedence over phone, and getAllPhoneNumber writes its merged result back
 * into that field. equals compares every field, hashCode uses a subset, and clone makes a
 * field-by-field copy.
 */
package com.garlanix.cloud.model;

import android.os.Parcel;
import android.os.Parcelable;
import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.garlanix.cloud.utils.StringUtils;

import java.util.ArrayList;
import java.util.List;

public class ContactsInfo implements Parcelable, TextInfo, Comparable<ContactsInfo>, Cloneable {
    @Expose
    @SerializedName("pb_id")
    private long id;
    @Expose
    private String name;
    private String allPhoneNumber;
    @Expose
    @SerializedName("phonenumber")
    private String phone;
    @Expose
    @SerializedName("telephonenumber")
    private String tel;
    @Expose
    @SerializedName("mail")
    private String email;
    @Expose
    private String website;
    @Expose
    private String sortKey;
    @Expose
    private String group;

    @Expose
    @SerializedName("Combination")
    private String combination;

    @Expose
    @SerializedName("remark")
    private String remark;

    public ContactsInfo() {
    }

    /**
     * Read order must match writeToParcel field for field: declaration order, with allPhoneNumber
     * third.
     */
    protected ContactsInfo(Parcel in) {
        id = in.readLong();
        name = in.readString();
        allPhoneNumber = in.readString();
        phone = in.readString();
        tel = in.readString();
        email = in.readString();
        website = in.readString();
        sortKey = in.readString();
        group = in.readString();
        combination = in.readString();
        remark = in.readString();
    }

    /**
     * Shallow copy through Object.clone. Every field is a long or an immutable String, so the copy
     * shares nothing mutable. The class implements Cloneable, so the catch is never entered and
     * null is not returned.
     */
    @Override
    public Object clone() {
        Object ret = null;
        try {
            ret = super.clone();
        } catch (CloneNotSupportedException e) {
        }
        return ret;
    }

    public static final Creator<ContactsInfo> CREATOR = new Creator<ContactsInfo>() {
        @Override
        public ContactsInfo createFromParcel(Parcel in) {
            return new ContactsInfo(in);
        }

        @Override
        public ContactsInfo[] newArray(int size) {
            return new ContactsInfo[size];
        }
    };

    /**
     * Contacts without a group come before grouped ones. sortKey order is reversed (another
     * against this), while group order is ascending. A null sortKey here or in another throws
     * when both groups are empty.
     */
    @Override
    public int compareTo(ContactsInfo another) {

        // TextUtils.isEmpty treats both null and "" as no group. When both groups are empty and
        // this.sortKey is "a" while another.sortKey is "b", "b".compareTo("a") is above zero, so
        // this contact sorts after the other.
        boolean noGroup = TextUtils.isEmpty(group), anotherNoGroup = TextUtils.isEmpty(another.group);
        if (noGroup && anotherNoGroup) {//双方都没有分组，则使用排序键对比
            return another.sortKey.compareTo(sortKey);
        } else if (noGroup || anotherNoGroup) {//仅一方没有分组，没有分组的排在前面
            return noGroup ? -1 : 1;
        } else {//都有分组则比较分组
            // Groups compare in ascending order, so "A" comes before "B". sortKey is not consulted
            // here, so two contacts in the same group compare as 0.
            return group.compareTo(another.group);
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Compares all eleven fields null-safely, including combination and remark.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        ContactsInfo info = (ContactsInfo) o;

        if (id != info.id) return false;
        if (name != null ? !name.equals(info.name) : info.name != null) return false;
        if (allPhoneNumber != null ? !allPhoneNumber.equals(info.allPhoneNumber) : info.allPhoneNumber != null)
            return false;
        if (phone != null ? !phone.equals(info.phone) : info.phone != null) return false;
        if (tel != null ? !tel.equals(info.tel) : info.tel != null) return false;
        if (email != null ? !email.equals(info.email) : info.email != null) return false;
        if (website != null ? !website.equals(info.website) : info.website != null) return false;
        if (sortKey != null ? !sortKey.equals(info.sortKey) : info.sortKey != null) return false;
        if (combination != null ? !combination.equals(info.combination) : info.combination != null)
            return false;
        if (remark != null ? !remark.equals(info.remark) : info.remark != null) return false;
        return group != null ? group.equals(info.group) : info.group == null;

    }

    /**
     * Numbers each entry starting from 1, so entries 555 and 777 become "1: 555" and "2: 777";
     * with no numbers the result is an empty list.
     */
    public List<String> getAllNumberDetails() {
        List<String> alls = getAllPhoneNumberList();
        List<String> ret = new ArrayList<>();

        if (!alls.isEmpty()) {
            for (int i = 0; i < alls.size(); i++) {
                ret.add((i + 1) + ": " + alls.get(i));
            }
        }

        return ret;
    }

    /**
     * Rebuilds allPhoneNumber from getAllPhoneNumberList and stores it, so calling this while the
     * field is empty fills it from phone. Because equals and hashCode read the field, calling this
     * can change their results.
     */
    public String getAllPhoneNumber() {
        allPhoneNumber = StringUtils.mergeString(getAllPhoneNumberList(), ";");
        return allPhoneNumber;
    }

    public @NonNull
    List<String> getAllPhoneNumberList() {
        // A null or empty allPhoneNumber falls back to phone; otherwise phone is ignored.
        if (allPhoneNumber == null || allPhoneNumber.isEmpty()) {
            return StringUtils.splitString(phone, ";");
        } else {
            return StringUtils.splitString(allPhoneNumber, ";");
        }
    }

    public String getCombination() {
        return combination;
    }

    /**
     * Only null triggers the fallback here, so an empty allPhoneNumber is returned as "" rather
     * than phone, unlike getAllPhoneNumberList.
     */
    @Override
    public String getContent() {
        return allPhoneNumber == null ? phone : allPhoneNumber;
    }

    public String getEmail() {
        return email;
    }

    public @NonNull
    List<String> getEmailList() {
        return StringUtils.splitString(email, ";");
    }

    public String getGroup() {
        return group;
    }

    public long getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getPhone() {
        return phone;
    }

    public @NonNull
    List<String> getPhoneList() {
        return StringUtils.splitString(phone, ";");
    }

    public String getRemark() {
        return remark;
    }

    public String getSortKey() {
        return sortKey;
    }

    public String getTel() {
        return tel;
    }

    public @NonNull
    List<String> getTelList() {
        return StringUtils.splitString(tel, ";");
    }

    /**
     * The TextInfo title is the contact name.
     */
    @Override
    public String getTitle() {
        return name;
    }

    public String getWebsite() {
        return website;
    }

    public @NonNull
    List<String> getWebsiteList() {
        return StringUtils.splitString(website, ";");
    }

    /**
     * Leaves out combination and remark, which equals does check. Equal objects still hash alike,
     * because every field used here is also compared there.
     */
    @Override
    public int hashCode() {
        int result = (int) (id ^ (id >>> 32));
        result = 31 * result + (name != null ? name.hashCode() : 0);
        result = 31 * result + (allPhoneNumber != null ? allPhoneNumber.hashCode() : 0);
        result = 31 * result + (phone != null ? phone.hashCode() : 0);
        result = 31 * result + (tel != null ? tel.hashCode() : 0);
        result = 31 * result + (email != null ? email.hashCode() : 0);
        result = 31 * result + (website != null ? website.hashCode() : 0);
        result = 31 * result + (sortKey != null ? sortKey.hashCode() : 0);
        result = 31 * result + (group != null ? group.hashCode() : 0);

        return result;
    }

    public void setAllPhoneNumber(String allPhoneNumber) {
        this.allPhoneNumber = allPhoneNumber;
    }

    /**
     * Replaces the joined string only, not phone; getAllPhoneNumberList then prefers it whenever
     * it is non-empty.
     */
    public void setAllPhoneNumberList(List<String> allPhoneNumberList) {
        allPhoneNumber = StringUtils.mergeString(allPhoneNumberList, ";");
    }

    public void setCombination(String combination) {
        this.combination = combination;
    }

    public void setEmailList(List<String> emailList) {
        email = StringUtils.mergeString(emailList, ";");
    }

    public void setGroup(String group) {
        this.group = group;
    }

    public void setId(long id) {
        this.id = id;
    }

    public void setName(String name) {
        this.name = name;
    }

    /**
     * Joins with ";" into phone in the form getPhoneList splits again; the tel, email and website
     * setters follow the same pattern.
     */
    public void setPhoneList(List<String> phoneList) {
        phone = StringUtils.mergeString(phoneList, ";");
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

    public void setSortKey(String sortKey) {
        this.sortKey = sortKey;
    }

    public void setTelList(List<String> telList) {
        tel = StringUtils.mergeString(telList, ";");
    }

    public void setWebsiteList(List<String> websiteList) {
        website = StringUtils.mergeString(websiteList, ";");
    }

    @Override
    public String toString() {
        return "ContactsInfo{" +
                "id=" + id +
                ", name='" + name + '\'' +
                ", phone='" + phone + '\'' +
                ", tel='" + tel + '\'' +
                ", email='" + email + '\'' +
                ", website='" + website + '\'' +
                ", website='" + allPhoneNumber + '\'' +
                '}';
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Same order as read by the Parcel constructor
        dest.writeLong(id);
        dest.writeString(name);
        dest.writeString(allPhoneNumber);
        dest.writeString(phone);
        dest.writeString(tel);
        dest.writeString(email);
        dest.writeString(website);
        dest.writeString(sortKey);
        dest.writeString(group);
        dest.writeString(combination);
        dest.writeString(remark);
    }
}
