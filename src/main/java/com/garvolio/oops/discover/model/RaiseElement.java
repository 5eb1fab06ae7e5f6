/*
 * Holds one raise entry, bound from JSON by field name with no @JSONField mapping, and Parcelable.
 * It mixes ints, longs, floats, strings and a string list, so writeToParcel and the Parcel
 * constructor must agree value by value on both order and primitive type. Declaration order does
 * not matter: list_link is declared first but written and read last.
 */
package com.garvolio.oops.discover.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

public class RaiseElement implements Parcelable {
    public String list_link;
    public String raise_pic;
    public int user_num;
    public String group_name;
    public int org_uid;
    public long create_time;
    public float money_least_percent;
    public int rid;
    public String team_name;
    public String team_type;
    public long current_time;
    public String title;
    public int gid;
    public String user_name;
    public int money_person;
    public int expire_days;
    public int money_raised;
    public int money_need;
    public String expire_time_s;
    public long expire_time;
    public String desc;
    public int status;
    public List<String> raise_pics;
    public float money_percent;
    public int is_receive;
    public int raise_use;
    public String group_logo;
    public String user_pic;
    public int praise;
    public int money_least;
    public String link;

    public static final Parcelable.Creator<RaiseElement> CREATOR = new Parcelable.Creator<RaiseElement>() {
        public RaiseElement createFromParcel(Parcel source) {
            return new RaiseElement(source);
        }

        public RaiseElement[] newArray(int size) {
            return new RaiseElement[size];
        }
    };

    /**
     * No-arg constructor; every field stays null, 0 or 0.0 until it is set.
     */
    public RaiseElement() {

    }

    public int describeContents() {
        return 0;
    }

    /**
     * Writes 31 values. create_time, current_time and expire_time are longs, money_least_percent
     * and money_percent are floats, raise_pics is a string list, and the rest are ints or strings.
     * A type mismatch breaks reading just as a wrong order does: reading create_time with readInt
     * would leave four bytes unread, so money_least_percent and everything after it would come
     * back wrong.
     */
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(raise_pic);
        dest.writeInt(user_num);
        dest.writeString(group_name);
        dest.writeInt(org_uid);
        dest.writeLong(create_time);
        dest.writeFloat(money_least_percent);
        dest.writeInt(rid);
        dest.writeString(team_name);
        dest.writeString(team_type);
        dest.writeLong(current_time);
        dest.writeString(title);
        dest.writeInt(gid);
        dest.writeString(user_name);
        dest.writeInt(money_person);
        dest.writeInt(expire_days);
        dest.writeInt(money_raised);
        dest.writeInt(money_need);
        dest.writeString(expire_time_s);
        dest.writeLong(expire_time);
        dest.writeString(desc);
        dest.writeInt(status);
        dest.writeStringList(raise_pics);
        dest.writeFloat(money_percent);
        dest.writeInt(is_receive);
        dest.writeInt(raise_use);
        dest.writeString(group_logo);
        dest.writeString(user_pic);
        dest.writeInt(praise);
        dest.writeInt(money_least);
        dest.writeString(link);
        dest.writeString(list_link);
    }

    protected RaiseElement(Parcel in) {
        raise_pic = in.readString();
        user_num = in.readInt();
        group_name = in.readString();
        org_uid = in.readInt();
        create_time = in.readLong();
        money_least_percent = in.readFloat();
        rid = in.readInt();
        team_name = in.readString();
        team_type = in.readString();
        current_time = in.readLong();
        title = in.readString();
        gid = in.readInt();
        user_name = in.readString();
        money_person = in.readInt();
        expire_days = in.readInt();
        money_raised = in.readInt();
        money_need = in.readInt();
        expire_time_s = in.readString();
        expire_time = in.readLong();
        desc = in.readString();
        status = in.readInt();
        // createStringArrayList pairs with writeStringList, so a null list comes back as null and
        // an empty list comes back empty.
        raise_pics = in.createStringArrayList();
        money_percent = in.readFloat();
        is_receive = in.readInt();
        raise_use = in.readInt();
        group_logo = in.readString();
        user_pic = in.readString();
        praise = in.readInt();
        money_least = in.readInt();
        link = in.readString();
        list_link = in.readString();
    }
}
