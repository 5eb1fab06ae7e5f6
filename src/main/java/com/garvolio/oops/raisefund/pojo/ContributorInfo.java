/*
 * One contribution to a fund-raiser: who paid (uid, name, avatar), how much, a message, a status
 * code, an order id, the pay time and optional delivery details. It is parsed from JSON and
 * parcelled across fourteen fields in one fixed order.
 */
package com.garvolio.oops.raisefund.pojo;

import android.os.Parcel;
import android.os.Parcelable;

import com.alibaba.fastjson.annotation.JSONField;
import com.garvolio.oops.common.pojo.Resp;

public class ContributorInfo extends Resp implements Parcelable {
    /**
     * id : 0
     * rid : 0
     * uid : 0
     * user_name :
     * user_pic :
     * money : 0
     * message :
     * status : 0
     * oid :
     * pay_time_s :
     * pay_time : 0
     */

    public int id;
    public int rid;
    public int uid;
    @JSONField(name = "user_name")
    public String userName;
    @JSONField(name = "user_pic")
    public String userPic;
    /**
     * Held as an int here, unlike the float money fields of the other fund-raising types, so
     * fractional values from JSON do not fit this field.
     */
    public int money;
    public String message;
    public int status;
    public String oid;
    /**
     * The JSON pay_time_s string goes here; the numeric pay_time goes to payTimeMis below.
     */
    @JSONField(name = "pay_time_s")
    public String payTime;
    @JSONField(name = "pay_time")
    public long payTimeMis;
    /**
     * The three receive_* fields are not listed in the sample above but are mapped from JSON and
     * parcelled like the rest.
     */
    @JSONField(name = "receive_name")
    public String receiveName;
    @JSONField(name = "receive_mobile")
    public String receiveMobile;
    @JSONField(name = "receive_info")
    public String receiveInfo;

    public ContributorInfo() {
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * The write order here defines the parcel layout; the constructor below must match it field
     * for field, or values shift into the wrong fields.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.id);
        dest.writeInt(this.rid);
        dest.writeInt(this.uid);
        dest.writeString(this.userName);
        dest.writeString(this.userPic);
        dest.writeInt(this.money);
        dest.writeString(this.message);
        dest.writeInt(this.status);
        dest.writeString(this.oid);
        dest.writeString(this.payTime);
        dest.writeLong(this.payTimeMis);
        dest.writeString(this.receiveName);
        dest.writeString(this.receiveMobile);
        dest.writeString(this.receiveInfo);
    }

    /**
     * Reads the fourteen values in the order writeToParcel wrote them; a mismatch shifts every
     * later field.
     */
    protected ContributorInfo(Parcel in) {
        this.id = in.readInt();
        this.rid = in.readInt();
        this.uid = in.readInt();
        this.userName = in.readString();
        this.userPic = in.readString();
        this.money = in.readInt();
        this.message = in.readString();
        this.status = in.readInt();
        this.oid = in.readString();
        this.payTime = in.readString();
        this.payTimeMis = in.readLong();
        this.receiveName = in.readString();
        this.receiveMobile = in.readString();
        this.receiveInfo = in.readString();
    }

    public static final Parcelable.Creator<ContributorInfo> CREATOR = new Parcelable.Creator<ContributorInfo>() {
        @Override
        public ContributorInfo createFromParcel(Parcel source) {
            return new ContributorInfo(source);
        }

        @Override
        public ContributorInfo[] newArray(int size) {
            return new ContributorInfo[size];
        }
    };
}
