/*
 * Describes one user in a post's reward list. It is filled from JSON, where reward_count and
 * team_name map onto camel-case fields, and it is passed through a Parcel. writeToParcel and the
 * Parcel constructor share one field order, which CREATOR relies on.
 */
package com.garvolio.oops.postandnews.pojo;

import android.os.Parcel;
import android.os.Parcelable;

import com.alibaba.fastjson.annotation.JSONField;
import com.garvolio.oops.common.pojo.Resp;

public class RewardRecordUser extends Resp implements Parcelable {

    public int uid;
    public String img;
    public String sex;
    @JSONField(name = "reward_count")
    public int rewardCount;
    @JSONField(name = "team_name")
    public String teamName;
    public String name;

    public RewardRecordUser() {
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Ints and strings alternate here. Reading must follow this same order, or values shift
        // into the wrong fields.
        dest.writeInt(this.uid);
        dest.writeString(this.img);
        dest.writeString(this.sex);
        dest.writeInt(this.rewardCount);
        dest.writeString(this.teamName);
        dest.writeString(this.name);
    }

    /**
     * Reads the fields in writeToParcel's order. A new field must be added at the same position in
     * both methods.
     */
    protected RewardRecordUser(Parcel in) {
        this.uid = in.readInt();
        this.img = in.readString();
        this.sex = in.readString();
        this.rewardCount = in.readInt();
        this.teamName = in.readString();
        this.name = in.readString();
    }

    public static final Creator<RewardRecordUser> CREATOR = new Creator<RewardRecordUser>() {
        @Override
        public RewardRecordUser createFromParcel(Parcel source) {
            return new RewardRecordUser(source);
        }

        @Override
        public RewardRecordUser[] newArray(int size) {
            return new RewardRecordUser[size];
        }
    };
}
