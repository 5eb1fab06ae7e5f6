/*
 * Holds one fundraising entry as fastjson fills it from JSON, where each @JSONField maps a
 * snake_case key onto a field, and carries it between Android components as a Parcelable. It
 * extends RaiseFundCreate: writeToParcel calls the parent's writer first, and the Parcel
 * constructor calls super(in) first, so the parent's fields come before this class's in the
 * parcel. The writer and the constructor must handle the same fields in the same order and with
 * the same types. Otherwise every later value is read from the wrong position.
 */
package com.garvolio.oops.raisefund.pojo;

import android.os.Parcel;
import android.os.Parcelable;

import com.alibaba.fastjson.annotation.JSONField;

public class RaiseFundInfo extends RaiseFundCreate implements Parcelable {
    public int rid;
    public int praise;
    public int status;
    @JSONField(name = "user_pic")
    public String userPic;
    @JSONField(name = "user_name")
    public String userName;
    @JSONField(name = "money_raised")
    public float raisedMoney; // 已筹金额
    /**
     * RaiseFundContentView shows this as text with a "%" suffix and casts it to int for a progress
     * bar whose maximum is 100, so 45.7 displays as "45.7%" and fills 45.
     */
    @JSONField(name = "money_percent")
    public float percentMoney; // 筹款进度
    @JSONField(name = "money_least_percent")
    public int leastPercentMoney;
    @JSONField(name = "user_num")
    public int userNum;
    @JSONField(name = "create_time")
    public long createTime;
    @JSONField(name = "current_time")
    public long currenTime;
    @JSONField(name = "display_time")
    public String displayTime;
    @JSONField(name = "expire_days")
    public int expireDays;
    @JSONField(name = "expire_time")
    public long expireTimeStamp;
    public int level;
    @JSONField(name = "user_type")
    public int userType;
    @JSONField(name = "team_type")
    public String teamType;
    @JSONField(name = "team_name")
    public String teamName;
    @JSONField(name = "group_name")
    public String groupName;
    @JSONField(name = "group_logo")
    public String groupLogo;

    /**
     * The public no-argument constructor lets fastjson create the object before it sets the fields
     * from JSON.
     */
    public RaiseFundInfo() {
    }


    @Override
    public int describeContents() {
        // Returns 0 because no field holds a file descriptor.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Writes the parent's fields first, which matches the super(in) call that opens the Parcel
        // constructor.
        super.writeToParcel(dest, flags);
        dest.writeInt(this.rid);
        dest.writeInt(this.praise);
        dest.writeInt(this.status);
        dest.writeString(this.userPic);
        dest.writeString(this.userName);
        dest.writeFloat(this.raisedMoney);
        dest.writeFloat(this.percentMoney);
        dest.writeInt(this.leastPercentMoney);
        dest.writeInt(this.userNum);
        dest.writeLong(this.createTime);
        dest.writeLong(this.currenTime);
        dest.writeString(this.displayTime);
        dest.writeInt(this.expireDays);
        dest.writeLong(this.expireTimeStamp);
        dest.writeString(this.teamType);
        dest.writeString(this.teamName);
        dest.writeString(this.groupName);
        dest.writeString(this.groupLogo);
        // level and userType are written after the group fields rather than in declaration order,
        // and the constructor reads them last too. A new field must go at the same position in
        // both methods.
        dest.writeInt(this.level);
        dest.writeInt(this.userType);

    }

    /**
     * Reached through CREATOR when Android rebuilds the object from a parcel.
     */
    protected RaiseFundInfo(Parcel in) {
        super(in);
        this.rid = in.readInt();
        this.praise = in.readInt();
        this.status = in.readInt();
        this.userPic = in.readString();
        this.userName = in.readString();
        this.raisedMoney = in.readFloat();
        this.percentMoney = in.readFloat();
        this.leastPercentMoney = in.readInt();
        this.userNum = in.readInt();
        this.createTime = in.readLong();
        this.currenTime = in.readLong();
        this.displayTime = in.readString();
        this.expireDays = in.readInt();
        this.expireTimeStamp = in.readLong();
        this.teamType = in.readString();
        this.teamName = in.readString();
        this.groupName = in.readString();
        this.groupLogo = in.readString();
        this.level = in.readInt();
        this.userType = in.readInt();
    }

    /**
     * Android finds the Parcelable factory through this public static field named CREATOR.
     */
    public static final Parcelable.Creator<RaiseFundInfo> CREATOR = new Parcelable.Creator<RaiseFundInfo>() {
        @Override
        public RaiseFundInfo createFromParcel(Parcel source) {
            return new RaiseFundInfo(source);
        }

        @Override
        public RaiseFundInfo[] newArray(int size) {
            return new RaiseFundInfo[size];
        }
    };
}
