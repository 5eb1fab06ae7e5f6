/*
 * Request body for creating a fund-raiser in group gid: title, description, target, minimum and
 * per-person amounts, purpose code, expiry text, pictures and whether contributors must give a
 * delivery address. fastjson maps the snake_case keys onto these fields, and the object is
 * parcelled in declaration order, with the boolean stored as a byte.
 */
package com.garvolio.oops.raisefund.pojo;

import android.os.Parcel;
import android.os.Parcelable;

import com.alibaba.fastjson.annotation.JSONField;
import com.garvolio.oops.common.pojo.Resp;

import java.util.List;

public class RaiseFundCreate extends Resp implements Parcelable {
    /**
     * raise_use : 0
     * title :
     * gid : 0
     * org_uid : 0
     * expire_time_s :
     * money_need : 0
     * money_person : 0
     * money_least : 0
     * desc :
     * raise_pic :
     * raise_pics :
     * is_receive : false
     */

    public int gid;
    public String title;
    public String desc;
    @JSONField(name = "org_uid")
    public int raiserUid; // 申请者UID
    /**
     * The three money fields are floats and are parcelled with writeFloat in the order need,
     * least, person.
     */
    @JSONField(name = "money_need")
    public float needMoney;
    @JSONField(name = "money_least")
    public float leastMoney;
    @JSONField(name = "money_person")
    public float personMoney;
    /**
     * Purpose as an integer code; its values are not defined in this class.
     */
    @JSONField(name = "raise_use")
    public int raiseUse;
    @JSONField(name = "expire_time_s")
    public String expireTime;
    /**
     * raisePic holds a single picture string and raisePics a list, mapped from separate keys.
     */
    @JSONField(name = "raise_pic")
    public String raisePic;
    @JSONField(name = "raise_pics")
    public List<String> raisePics;
    /**
     * Filled from is_receive; the Java name differs from the JSON key.
     */
    @JSONField(name = "is_receive")
    public boolean isAddAddress;

    public RaiseFundCreate() {
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.gid);
        dest.writeString(this.title);
        dest.writeString(this.desc);
        dest.writeInt(this.raiserUid);
        dest.writeFloat(this.needMoney);
        dest.writeFloat(this.leastMoney);
        dest.writeFloat(this.personMoney);
        dest.writeInt(this.raiseUse);
        dest.writeString(this.expireTime);
        dest.writeString(this.raisePic);
        dest.writeStringList(this.raisePics);
        // Parcel has no boolean write here, so true becomes 1 and false 0, and the constructor
        // treats any non-zero byte as true.
        dest.writeByte(this.isAddAddress ? (byte) 1 : (byte) 0);
    }

    /**
     * Reads back in declaration order and must change together with writeToParcel.
     */
    protected RaiseFundCreate(Parcel in) {
        this.gid = in.readInt();
        this.title = in.readString();
        this.desc = in.readString();
        this.raiserUid = in.readInt();
        this.needMoney = in.readFloat();
        this.leastMoney = in.readFloat();
        this.personMoney = in.readFloat();
        this.raiseUse = in.readInt();
        this.expireTime = in.readString();
        this.raisePic = in.readString();
        this.raisePics = in.createStringArrayList();
        this.isAddAddress = in.readByte() != 0;
    }

    public static final Parcelable.Creator<RaiseFundCreate> CREATOR = new Parcelable.Creator<RaiseFundCreate>() {
        @Override
        public RaiseFundCreate createFromParcel(Parcel source) {
            return new RaiseFundCreate(source);
        }

        @Override
        public RaiseFundCreate[] newArray(int size) {
            return new RaiseFundCreate[size];
        }
    };
}
