/*
 * Holds the author details shown with a post: id, name, icon, team, user type, level, creation
 * time and a VIP flag. Fastjson fills the snake_case fields by name and maps create_user_vip onto
 * isVip. The Parcel constructor reads the fields back in the fixed order writeToParcel uses, so
 * the two must change together.
 */
package com.garvolio.oops.mine.pojo;

import android.os.Parcel;
import android.os.Parcelable;

import com.alibaba.fastjson.annotation.JSONField;
import com.garvolio.oops.common.pojo.Resp;

/**
 * UserInfoInPost
 * <p/>
 * 帖子详情中的用户信息
 * <p/>
 */
public class UserInfoInPost extends Resp implements Parcelable {


    public int create_id;
    public String create_team_type;
    public int create_user_type;
    public String create_icon;
    public long create_time;
    public String create_team;
    public String create_name;
    public int create_user_level;

    @JSONField(name = "create_user_vip")
    public int isVip;

    public UserInfoInPost() {
        super();
    }

    /**
     * 根据user_type判断是否是明星
     */
    public boolean isStarByCreateUserType() {
        // Only an exact value of 100 returns true; any other type, including the default 0,
        // returns false.
        return create_user_type == 100;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Write order is id, team type, user type, icon, time, team, name, level, then isVip;
        // writeString accepts null, so unset strings round-trip as null.
        dest.writeInt(this.create_id);
        dest.writeString(this.create_team_type);
        dest.writeInt(this.create_user_type);
        dest.writeString(this.create_icon);
        dest.writeLong(this.create_time);
        dest.writeString(this.create_team);
        dest.writeString(this.create_name);
        dest.writeInt(this.create_user_level);
        dest.writeInt(this.isVip);
    }

    protected UserInfoInPost(Parcel in) {
        this.create_id = in.readInt();
        this.create_team_type = in.readString();
        this.create_user_type = in.readInt();
        this.create_icon = in.readString();
        this.create_time = in.readLong();
        this.create_team = in.readString();
        this.create_name = in.readString();
        this.create_user_level = in.readInt();
        this.isVip = in.readInt();
    }

    public static final Creator<UserInfoInPost> CREATOR = new Creator<UserInfoInPost>() {
        @Override
        public UserInfoInPost createFromParcel(Parcel source) {
            return new UserInfoInPost(source);
        }

        @Override
        public UserInfoInPost[] newArray(int size) {
            return new UserInfoInPost[size];
        }
    };
}
