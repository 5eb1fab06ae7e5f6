/*
 * Holds a recipient's name, phone and address for goods delivery, as three strings parcelled in
 * the same fixed order in both directions.
 */
package com.garvolio.oops.raisefund.pojo;

import android.os.Parcel;
import android.os.Parcelable;

import com.garvolio.oops.common.pojo.Resp;

public class GoodsReceipt extends Resp implements Parcelable {
    /**
     * uname ： 本人姓名
     * phone ： 本人手机
     * address_detail ：本人地址
     */

    public String uname;
    public String phone;
    public String address_detail;

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Written as uname, phone, address_detail; the constructor reads them back in that same
        // order.
        dest.writeString(this.uname);
        dest.writeString(this.phone);
        dest.writeString(this.address_detail);
    }

    public GoodsReceipt() {
    }

    /**
     * A null string written by writeToParcel reads back as null.
     */
    protected GoodsReceipt(Parcel in) {
        this.uname = in.readString();
        this.phone = in.readString();
        this.address_detail = in.readString();
    }

    public static final Parcelable.Creator<GoodsReceipt> CREATOR = new Parcelable.Creator<GoodsReceipt>() {
        @Override
        public GoodsReceipt createFromParcel(Parcel source) {
            return new GoodsReceipt(source);
        }

        @Override
        public GoodsReceipt[] newArray(int size) {
            return new GoodsReceipt[size];
        }
    };
}
