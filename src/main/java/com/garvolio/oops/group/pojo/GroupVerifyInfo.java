/*
 * Holds one group verification record (user and group ids, name, reason, check and verify flags,
 * phone, address, card number and card photos), read from JSON and passed between components as a
 * Parcelable. All ten fields go through writeToParcel and the Parcel constructor in one shared
 * order, so the two must change together.
 */
package com.garvolio.oops.group.pojo;

import android.os.Parcel;
import android.os.Parcelable;

import com.alibaba.fastjson.annotation.JSONField;
import com.garvolio.oops.common.pojo.Resp;

import java.util.List;

public class GroupVerifyInfo extends Resp implements Parcelable {
    public int uid;
    public int gid;
    public String name;
    public String reason;
    public int is_check;
    /**
     * fastjson maps the keys is_verify, card_number and card_photo onto these camel-case fields,
     * while the other fields use their own names.
     */
    @JSONField(name = "is_verify")
    public int isVerify;
    public String phone;
    public String address;
    @JSONField(name = "card_number")
    public String cardNumber;
    @JSONField(name = "card_photo")
    public List<String> cardPhotos;

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.uid);
        dest.writeInt(this.gid);
        dest.writeString(this.name);
        dest.writeString(this.reason);
        dest.writeInt(this.is_check);
        dest.writeInt(this.isVerify);
        dest.writeString(this.phone);
        dest.writeString(this.address);
        dest.writeString(this.cardNumber);
        // Card photos go out as a string list, and createStringArrayList in the constructor
        // returns null if the list was null and a new ArrayList otherwise.
        dest.writeStringList(this.cardPhotos);
    }

    public GroupVerifyInfo() {
    }

    protected GroupVerifyInfo(Parcel in) {
        this.uid = in.readInt();
        this.gid = in.readInt();
        this.name = in.readString();
        this.reason = in.readString();
        this.is_check = in.readInt();
        this.isVerify = in.readInt();
        this.phone = in.readString();
        this.address = in.readString();
        this.cardNumber = in.readString();
        this.cardPhotos = in.createStringArrayList();
    }

    public static final Parcelable.Creator<GroupVerifyInfo> CREATOR = new Parcelable.Creator<GroupVerifyInfo>() {
        @Override
        public GroupVerifyInfo createFromParcel(Parcel source) {
            return new GroupVerifyInfo(source);
        }

        @Override
        public GroupVerifyInfo[] newArray(int size) {
            return new GroupVerifyInfo[size];
        }
    };
}
