/*
 * Describes one group the user belongs to, decoded from JSON through the @JSONField keys and
 * parcelable for passing between Android components. The sign-in flag arrives as an int, which
 * isSign and setSign convert to and from a boolean. A nested Mark is parcelled with the group, but
 * groupTypeDrawable is left out of the parcel.
 */
package com.garvolio.oops.fansgroup.model;

import android.graphics.drawable.Drawable;
import android.os.Parcel;
import android.os.Parcelable;

import com.alibaba.fastjson.annotation.JSONField;

public class MyGroupInfo implements Parcelable {
    @JSONField(name = "admin_uid")
    public int adminUid;
    public String contribution;
    public int gid;
    @JSONField(name = "group_logo")
    public String groupLogo;
    @JSONField(name = "group_name")
    public String groupName;
    /**
     * 1 means signed in. setSign writes only 0 or 1, while isSign treats any value other than 1 as
     * false.
     */
    @JSONField(name = "is_sign")
    public int isSign;
    @JSONField(name = "next_lv_contribution")
    public String nextLvContribution;
    @JSONField(name = "sign_day")
    public int signDay;
    @JSONField(name = "team_type")
    public String teamType;
    @JSONField(name = "group_type")
    public int groupType;
    public Mark mark;
    /**
     * Not written by writeToParcel, so a copy rebuilt from a parcel has this field null.
     */
    public Drawable groupTypeDrawable;
    @JSONField(name = "user_level")
    public int userLevel;

    public boolean isSign() {
        return isSign == 1;
    }

    public void setSign(boolean isSign) {
        this.isSign = isSign ? 1 : 0;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.adminUid);
        dest.writeString(this.contribution);
        dest.writeInt(this.gid);
        dest.writeString(this.groupLogo);
        dest.writeString(this.groupName);
        dest.writeInt(this.isSign);
        dest.writeString(this.nextLvContribution);
        dest.writeInt(this.signDay);
        dest.writeString(this.teamType);
        dest.writeInt(this.groupType);
        // A null mark is written as a null marker, and readParcelable reads it back as null.
        dest.writeParcelable(this.mark, flags);
        dest.writeInt(this.userLevel);
    }

    public MyGroupInfo() {
    }

    /**
     * Reads every field in writeToParcel's order. The mark uses Mark's class loader so that
     * readParcelable can find its CREATOR.
     */
    protected MyGroupInfo(Parcel in) {
        this.adminUid = in.readInt();
        this.contribution = in.readString();
        this.gid = in.readInt();
        this.groupLogo = in.readString();
        this.groupName = in.readString();
        this.isSign = in.readInt();
        this.nextLvContribution = in.readString();
        this.signDay = in.readInt();
        this.teamType = in.readString();
        this.groupType = in.readInt();
        this.mark = in.readParcelable(Mark.class.getClassLoader());
        this.userLevel = in.readInt();
    }

    public static final Creator<MyGroupInfo> CREATOR = new Creator<MyGroupInfo>() {
        @Override
        public MyGroupInfo createFromParcel(Parcel source) {
            return new MyGroupInfo(source);
        }

        @Override
        public MyGroupInfo[] newArray(int size) {
            return new MyGroupInfo[size];
        }
    };
}
