/*
 * Holds a member's level, title, activity, contribution figures and sign-in state, and can be
 * passed between Android components as a Parcel. The Parcel constructor reads fields in exactly
 * the order writeToParcel writes them: an int, four strings, then two ints. CREATOR is the static
 * field Android looks up to rebuild instances from a Parcel.
 */
package com.garvolio.oops.group.pojo;

import android.os.Parcel;
import android.os.Parcelable;

import com.garvolio.oops.common.pojo.Resp;

/**
 * 成员统计信息
 */
public class MemberStat extends Resp implements Parcelable {

    /**
     * 等级
     */
    public int level = 0;
    /**
     * 称号
     */
    public String title = "";
    /**
     * 活跃度
     */
    public String activity = "";
    /**
     * 贡献值
     */
    public String contribution = "";
    /**
     * 到下一个等级需要的贡献值
     */
    public String next_lv_contribution = "";
    /**
     * 是否已经签到
     */
    public int is_sign = 0;
    /**
     * 签到天数
     */
    public int sign_day = 0;

    public MemberStat() {
    }

    /**
     * Must read each field with the same type and in the same order that writeToParcel writes
     * them. Changing one side without the other shifts every later field, so sign_day would end up
     * with is_sign's value, for example.
     */
    protected MemberStat(Parcel in) {
        level = in.readInt();
        title = in.readString();
        activity = in.readString();
        contribution = in.readString();
        next_lv_contribution = in.readString();
        is_sign = in.readInt();
        sign_day = in.readInt();
    }

    public static final Creator<MemberStat> CREATOR = new Creator<MemberStat>() {
        @Override
        public MemberStat createFromParcel(Parcel in) {
            return new MemberStat(in);
        }

        @Override
        public MemberStat[] newArray(int size) {
            return new MemberStat[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeInt(level);
        parcel.writeString(title);
        parcel.writeString(activity);
        parcel.writeString(contribution);
        parcel.writeString(next_lv_contribution);
        parcel.writeInt(is_sign);
        parcel.writeInt(sign_day);
    }
}
