/*
 * Holds a payout account, the account holder name and an amount string, mapped from snake_case
 * JSON keys by fastjson and parcelable for passing between components.
 */
package com.garvolio.oops.goods.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.alibaba.fastjson.annotation.JSONField;
import com.garvolio.oops.common.pojo.Resp;

public class GoodsCashFetchInfo extends Resp implements Parcelable {

    @JSONField(name = "alipay_account")
    public String alipayAccount;
    @JSONField(name = "alipay_name")
    public String alipayName;
    /**
     * The amount is kept as a String, so it is stored and parceled as the JSON text, with no
     * numeric parsing in this class.
     */
    @JSONField(name = "case_money")
    public String caseMoney;

    public GoodsCashFetchInfo() {
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The three strings are written and read back in the same order, and a null string
        // round-trips as null.
        dest.writeString(this.alipayAccount);
        dest.writeString(this.alipayName);
        dest.writeString(this.caseMoney);
    }

    protected GoodsCashFetchInfo(Parcel in) {
        this.alipayAccount = in.readString();
        this.alipayName = in.readString();
        this.caseMoney = in.readString();
    }

    public static final Parcelable.Creator<GoodsCashFetchInfo> CREATOR = new Parcelable.Creator<GoodsCashFetchInfo>() {
        @Override
        public GoodsCashFetchInfo createFromParcel(Parcel source) {
            return new GoodsCashFetchInfo(source);
        }

        @Override
        public GoodsCashFetchInfo[] newArray(int size) {
            return new GoodsCashFetchInfo[size];
        }
    };
}
