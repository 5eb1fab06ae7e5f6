/*
 * Holds a raiser's name, contacts, Alipay account, id number and id picture list. fastjson fills
 * it from JSON, and JSONField maps the snake_case keys such as alipay_account and id_pics. It can
 * also be passed in a Parcel. The Parcel constructor reads the values in exactly the order
 * writeToParcel writes them, which differs from the order the fields are declared in.
 */
package com.garvolio.oops.raisefund.pojo;

import android.os.Parcel;
import android.os.Parcelable;

import com.alibaba.fastjson.annotation.JSONField;
import com.garvolio.oops.common.pojo.Resp;

import java.util.List;

public class RaiserInfo extends Resp implements Parcelable {
    public String name;
    @JSONField(name = "alipay_name")
    public String alipayName;
    public String address;
    public String mobile;
    public String email;
    @JSONField(name = "alipay_account")
    public String alipayAccount;
    public int uid;
    public int rid;
    @JSONField(name = "id_number")
    public String numberId;
    @JSONField(name = "id_pics")
    public List<String> cardPics;

    /**
     * A no-argument constructor lets fastjson create the object before setting its fields.
     */
    public RaiserInfo() {
    }

    @Override public int describeContents() {
        return 0;
    }

    /**
     * The write order is a contract with RaiserInfo(Parcel). Adding or moving a field means
     * changing both in the same way, or later values are read into the wrong fields.
     */
    @Override public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.name);
        dest.writeInt(this.uid);
        dest.writeInt(this.rid);
        dest.writeString(this.alipayAccount);
        dest.writeString(this.alipayName);
        dest.writeString(this.mobile);
        dest.writeString(this.email);
        dest.writeString(this.address);
        dest.writeString(this.numberId);
        dest.writeStringList(this.cardPics);
    }

    protected RaiserInfo(Parcel in) {
        this.name = in.readString();
        this.uid = in.readInt();
        this.rid = in.readInt();
        this.alipayAccount = in.readString();
        this.alipayName = in.readString();
        this.mobile = in.readString();
        this.email = in.readString();
        this.address = in.readString();
        this.numberId = in.readString();
        // Reads back the list written by writeStringList as a new ArrayList.
        this.cardPics = in.createStringArrayList();
    }

    /**
     * Android uses this to rebuild single instances and typed arrays from a Parcel.
     */
    public static final Creator<RaiserInfo> CREATOR = new Creator<RaiserInfo>() {
        public RaiserInfo createFromParcel(Parcel source) {
            return new RaiserInfo(source);
        }

        public RaiserInfo[] newArray(int size) {
            return new RaiserInfo[size];
        }
    };
}
