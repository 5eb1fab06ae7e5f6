/*
 * One bill record of a fund-raiser: its amount, title, description, creation time text, ordering
 * value and a list of picture URLs. It is parsed from JSON and parcelled field by field, with
 * writeToParcel and the Parcel constructor keeping the same order.
 */
package com.garvolio.oops.raisefund.pojo;

import android.os.Parcel;
import android.os.Parcelable;

import com.alibaba.fastjson.annotation.JSONField;
import com.garvolio.oops.common.pojo.Resp;

import java.util.List;

public class BillInfo extends Resp implements Parcelable {
    /**
     * record_id : 0
     * uid : 0
     * rid : 0
     * money : 0
     * title :
     * desc :
     * create_time_s :
     * order : 0
     * pics : ["pic1","pic2"]
     */

    @JSONField(name = "record_id")
    public int billID;
    public int uid;
    public int rid;
    public float money;
    public String title;
    public String desc;
    /**
     * Kept as the server's preformatted string, so no date parsing happens here.
     */
    public String create_time_s;
    public int order;
    public List<String> pics;

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.billID);
        dest.writeInt(this.uid);
        dest.writeInt(this.rid);
        dest.writeFloat(this.money);
        dest.writeString(this.title);
        dest.writeString(this.desc);
        dest.writeString(this.create_time_s);
        dest.writeInt(this.order);
        // writeStringList pairs with createStringArrayList below, and a null list round-trips as
        // null.
        dest.writeStringList(this.pics);
    }

    public BillInfo() {
    }

    /**
     * Must stay in lockstep with writeToParcel; adding a field means adding it at the same
     * position in both.
     */
    protected BillInfo(Parcel in) {
        this.billID = in.readInt();
        this.uid = in.readInt();
        this.rid = in.readInt();
        this.money = in.readFloat();
        this.title = in.readString();
        this.desc = in.readString();
        this.create_time_s = in.readString();
        this.order = in.readInt();
        this.pics = in.createStringArrayList();
    }

    public static final Parcelable.Creator<BillInfo> CREATOR = new Parcelable.Creator<BillInfo>() {
        @Override
        public BillInfo createFromParcel(Parcel source) {
            return new BillInfo(source);
        }

        @Override
        public BillInfo[] newArray(int size) {
            return new BillInfo[size];
        }
    };
}
