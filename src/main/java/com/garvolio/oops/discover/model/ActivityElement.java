/*
 * Carries one activity entry, filled from JSON by fastjson and passed between Android components
 * as a Parcelable. @JSONField maps snake_case keys such as group_name and gid onto camelCase
 * fields, and unannotated fields bind by their own name. writeToParcel and the Parcel constructor
 * form one protocol: both must list the same fields in the same order with the same types.
 */
package com.garvolio.oops.discover.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.alibaba.fastjson.annotation.JSONField;

public class ActivityElement implements Parcelable {

    public String city;
    public String title;
    public String image;
    @JSONField(name = "group_name")
    public String groupName;

    @JSONField(name = "group_logo")
    public String groupLogo;

    public String pirce;
    @JSONField(name = "gid")
    public int groupId;

    @JSONField(name = "group_type")
    public int groupType;

    @JSONField(name = "start_time")
    public String startTime;

    @JSONField(name = "end_time")
    public String endTime;

    @JSONField(name = "join_num")
    public int joinNum;

    @JSONField(name = "sell_num")
    public int sellNum;
    public String link;

    @JSONField(name = "list_link")
    public String listLink;

    public static final Parcelable.Creator<ActivityElement> CREATOR = new Parcelable.Creator<ActivityElement>() {
        @Override
        public ActivityElement createFromParcel(Parcel in) {
            return new ActivityElement(in);
        }

        @Override
        public ActivityElement[] newArray(int size) {
            return new ActivityElement[size];
        }
    };

    public int describeContents() {
        return 0;
    }

    /**
     * Writes 14 values, 10 strings and 4 ints. Adding or moving a field here without the same
     * change in the Parcel constructor shifts every later read; groupId, for example, would then
     * be read from the bytes written for pirce.
     */
    public void writeToParcel(Parcel out, int flags) {
        out.writeString(city);
        out.writeString(title);
        out.writeString(image);
        out.writeString(groupName);
        out.writeString(groupLogo);
        out.writeString(pirce);
        out.writeInt(groupId);
        out.writeInt(groupType);
        out.writeString(startTime);
        out.writeString(endTime);
        out.writeInt(joinNum);
        out.writeInt(sellNum);
        out.writeString(link);
        out.writeString(listLink);
    }


    protected ActivityElement(Parcel in) {
        city = in.readString();
        title = in.readString();
        image = in.readString();
        groupName = in.readString();
        groupLogo = in.readString();
        pirce = in.readString();
        groupId = in.readInt();
        groupType = in.readInt();
        startTime = in.readString();
        endTime = in.readString();
        joinNum = in.readInt();
        sellNum = in.readInt();
        link = in.readString();
        listLink = in.readString();
    }

    /**
     * No-arg constructor; every field starts as null or 0 until it is set.
     */
    public ActivityElement() {

    }
}
