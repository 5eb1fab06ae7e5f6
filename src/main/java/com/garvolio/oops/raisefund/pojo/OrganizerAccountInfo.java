/*
 * Carries a fund-raiser organizer's account details: contact data, Alipay payout account, ID
 * number and ID picture URLs, tied to a uid and rid. fastjson maps the snake_case keys onto
 * camelCase fields, and the object is parcelled in the order fields are declared, not the order of
 * the sample keys.
 */
package com.garvolio.oops.raisefund.pojo;

import android.os.Parcel;
import android.os.Parcelable;

import com.alibaba.fastjson.annotation.JSONField;
import com.garvolio.oops.common.pojo.Resp;

import java.util.List;

public class OrganizerAccountInfo extends Resp implements Parcelable {
    /**
     * id_pics :
     * address :
     * uid : 0
     * id_number :
     * alipay_account :
     * mobile :
     * alipay_name :
     * name:
     * email:
     * rid : 0
     */

    public String name;
    public int uid;
    public int rid;
    @JSONField(name = "alipay_account")
    public String alipayAccount;
    @JSONField(name = "alipay_name")
    public String alipayName;
    public String mobile;
    public String email;
    public String address;
    /**
     * Filled from id_number; the Java name reverses the JSON name.
     */
    @JSONField(name = "id_number")
    public String numberId;
    /**
     * Filled from id_pics as a list of strings, though the sample above shows the key as a blank
     * string value.
     */
    @JSONField(name = "id_pics")
    public List<String> cardPics;

    public OrganizerAccountInfo() {
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Parcel order follows the field declarations, starting with name; the constructor must use
     * the same order.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.name);
        dest.writeInt(this.uid);
        dest.writeInt(this.rid);
        dest.writeString(this.alipayAccount);
        dest.writeString(this.alipayName);
        dest.writeString(this.mobile);
        dest.writeString(this.email);
        dest.writeString(this.address);
        dest.writeString(this.numberId);
        // A null list written here is read back as null by createStringArrayList.
        dest.writeStringList(this.cardPics);
    }

    /**
     * The reads mirror writeToParcel exactly: nine scalar or string fields, then the picture list.
     */
    protected OrganizerAccountInfo(Parcel in) {
        this.name = in.readString();
        this.uid = in.readInt();
        this.rid = in.readInt();
        this.alipayAccount = in.readString();
        this.alipayName = in.readString();
        this.mobile = in.readString();
        this.email = in.readString();
        this.address = in.readString();
        this.numberId = in.readString();
        this.cardPics = in.createStringArrayList();
    }

    public static final Parcelable.Creator<OrganizerAccountInfo> CREATOR = new Parcelable.Creator<OrganizerAccountInfo>() {
        @Override
        public OrganizerAccountInfo createFromParcel(Parcel source) {
            return new OrganizerAccountInfo(source);
        }

        @Override
        public OrganizerAccountInfo[] newArray(int size) {
            return new OrganizerAccountInfo[size];
        }
    };
}
