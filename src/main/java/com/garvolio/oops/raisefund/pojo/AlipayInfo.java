/*
 * Carries an amount together with the name and account fields of an Alipay payout target. It is
 * read from JSON with fastjson, and it can be passed between Android components as a Parcelable.
 */
package com.garvolio.oops.raisefund.pojo;

import android.os.Parcel;
import android.os.Parcelable;

import com.alibaba.fastjson.annotation.JSONField;
import com.garvolio.oops.common.pojo.Resp;

public class AlipayInfo extends Resp implements Parcelable {

    /**
     * rid : 0
     * money : 0
     * alipay_name :
     * alipay_account :
     * name:
     */

    public int rid;
    /**
     * Stored as a float, so fractional amounts are kept and are parcelled with writeFloat.
     */
    public float money;
    public String name;
    /**
     * The JSONField names map the server's snake_case keys onto these camelCase fields.
     */
    @JSONField(name = "alipay_name")
    public String alipayName;
    @JSONField(name = "alipay_account")
    public String alipayAccount;

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Fields are written in this order, and the Parcel constructor must read them back in
        // exactly the same order.
        dest.writeInt(this.rid);
        dest.writeFloat(this.money);
        dest.writeString(this.name);
        dest.writeString(this.alipayName);
        dest.writeString(this.alipayAccount);
    }

    public AlipayInfo() {
    }

    /**
     * Reads fields in the order writeToParcel wrote them; a null string written there reads back
     * as null.
     */
    protected AlipayInfo(Parcel in) {
        this.rid = in.readInt();
        this.money = in.readFloat();
        this.name = in.readString();
        this.alipayName = in.readString();
        this.alipayAccount = in.readString();
    }

    public static final Parcelable.Creator<AlipayInfo> CREATOR = new Parcelable.Creator<AlipayInfo>() {
        @Override
        public AlipayInfo createFromParcel(Parcel source) {
            return new AlipayInfo(source);
        }

        @Override
        public AlipayInfo[] newArray(int size) {
            return new AlipayInfo[size];
        }
    };
}
