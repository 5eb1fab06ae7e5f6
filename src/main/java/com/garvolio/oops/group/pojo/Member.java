/*
 * Represents one group member (uid, nick, photo, activity, contribution, team name and type, admin
 * flag, level and signDay) and is Parcelable, so GroupTeam can carry its member_list. The ten
 * fields are written and read in one fixed order.
 */
package com.garvolio.oops.group.pojo;

import android.os.Parcel;
import android.os.Parcelable;

import com.alibaba.fastjson.annotation.JSONField;
import com.garvolio.oops.common.pojo.Resp;

public class Member extends Resp implements Parcelable{
    public int uid;
    public String nick;
    public String photo_pic;
    public String activity;
    public String contribution;
    public String team_name;
    /**
     * team_type is a String here, while GroupTeam keeps its own team_type as an int.
     */
    public String team_type;
    public int is_admin;
    public int level;
    /**
     * fastjson fills signDay from the JSON key sign_day.
     */
    @JSONField(name = "sign_day")
    public int signDay;

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.uid);
        dest.writeString(this.nick);
        dest.writeString(this.photo_pic);
        dest.writeString(this.activity);
        dest.writeString(this.contribution);
        dest.writeString(this.team_name);
        dest.writeString(this.team_type);
        dest.writeInt(this.is_admin);
        dest.writeInt(this.level);
        dest.writeInt(this.signDay);
    }

    public Member() {
    }

    protected Member(Parcel in) {
        this.uid = in.readInt();
        this.nick = in.readString();
        this.photo_pic = in.readString();
        this.activity = in.readString();
        this.contribution = in.readString();
        this.team_name = in.readString();
        this.team_type = in.readString();
        this.is_admin = in.readInt();
        this.level = in.readInt();
        this.signDay = in.readInt();
    }

    /**
     * GroupTeam passes this CREATOR to createTypedArrayList, so every member in a team list is
     * rebuilt through it.
     */
    public static final Parcelable.Creator<Member> CREATOR = new Parcelable.Creator<Member>() {
        @Override
        public Member createFromParcel(Parcel source) {
            return new Member(source);
        }

        @Override
        public Member[] newArray(int size) {
            return new Member[size];
        }
    };
}
