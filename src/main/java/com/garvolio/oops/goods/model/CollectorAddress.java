/*
 * Holds the applicant and payout details attached to a goods item and moves them between JSON,
 * through fastjson key mappings, and Android Parcels. writeToParcel and the Parcel constructor
 * form a pair that must list fields in the same order, because a Parcel is read back by position
 * with no field names. Adding a field means adding it at the same spot in both methods.
 */
package com.garvolio.oops.goods.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.alibaba.fastjson.annotation.JSONField;

import java.util.List;

/**
 * 收货人地址信息
 */
public class CollectorAddress implements Parcelable {
    public int uid;
    public String name; // 申请人姓名

    @JSONField(name = "alipay_account")
    public String alipayAccount;
    @JSONField(name = "alipay_name")
    public String alipayName; // 支付宝信息

    // 领队/应援小队长 需要的数据
    public String email; // 邮箱地址
    @JSONField(name = "id_number")
    public String identityNumber; // 本人身份证号
    @JSONField(name = "id_pics")
    public List<String> identityPices; // 本人手持身份证照片
    public String mobile;

    @JSONField(name = "is_receive")
    public boolean isNeedReceiveAddress; // 是否需要获取收货地址


    public CollectorAddress() {
    }


    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.uid);
        dest.writeString(this.name);
        dest.writeString(this.alipayAccount);
        dest.writeString(this.alipayName);
        dest.writeString(this.email);
        dest.writeString(this.identityNumber);
        dest.writeStringList(this.identityPices);
        dest.writeString(this.mobile);
        // The boolean travels as one byte, 1 or 0, and the reader treats any nonzero byte as true.
        dest.writeByte(this.isNeedReceiveAddress ? (byte) 1 : (byte) 0);
    }

    protected CollectorAddress(Parcel in) {
        this.uid = in.readInt();
        this.name = in.readString();
        this.alipayAccount = in.readString();
        this.alipayName = in.readString();
        this.email = in.readString();
        this.identityNumber = in.readString();
        // A null picture list written by writeStringList comes back as null here, not as an empty
        // list.
        this.identityPices = in.createStringArrayList();
        this.mobile = in.readString();
        this.isNeedReceiveAddress = in.readByte() != 0;
    }

    public static final Parcelable.Creator<CollectorAddress> CREATOR = new Parcelable.Creator<CollectorAddress>() {
        @Override
        public CollectorAddress createFromParcel(Parcel source) {
            return new CollectorAddress(source);
        }

        @Override
        public CollectorAddress[] newArray(int size) {
            return new CollectorAddress[size];
        }
    };
}
