/*
 * Describes a recommended group: its id, logo, name, type, join flag, and activity and member
 * counts, decoded from JSON by the @JSONField keys. isJoin and setJoin convert the int join flag
 * to and from a boolean. All seven fields pass through an Android Parcel in a fixed order that
 * writeToParcel and the Parcel constructor share.
 */
package com.garvolio.oops.fansgroup.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.alibaba.fastjson.annotation.JSONField;
import com.garvolio.oops.common.pojo.Resp;

public class RecommendGroupInfo extends Resp implements Parcelable {
    public int gid;
    @JSONField(name = "group_logo")
    public String groupLogo;
    @JSONField(name = "group_name")
    public String groupName;
    @JSONField(name = "group_type")
    public int groupType;
    /**
     * 1 means joined, and any other value reads as not joined. setJoin stores only 0 or 1.
     */
    @JSONField(name = "is_join")
    public int isJoin;
    @JSONField(name = "active_count")
    public int activeCount;
    @JSONField(name = "member_count")
    public int memberCount;

    public boolean isJoin() {
        return isJoin == 1;
    }

    public void setJoin(boolean isJoin) {
        this.isJoin = isJoin ? 1 : 0;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The order is gid, logo, name, type, join flag, active count, member count; the
        // constructor below must read this same sequence.
        dest.writeInt(this.gid);
        dest.writeString(this.groupLogo);
        dest.writeString(this.groupName);
        dest.writeInt(this.groupType);
        dest.writeInt(this.isJoin);
        dest.writeInt(this.activeCount);
        dest.writeInt(this.memberCount);
    }

    public RecommendGroupInfo() {
    }

    protected RecommendGroupInfo(Parcel in) {
        this.gid = in.readInt();
        this.groupLogo = in.readString();
        this.groupName = in.readString();
        this.groupType = in.readInt();
        this.isJoin = in.readInt();
        this.activeCount = in.readInt();
        this.memberCount = in.readInt();
    }

    public static final Creator<RecommendGroupInfo> CREATOR = new Creator<RecommendGroupInfo>() {
        @Override
        public RecommendGroupInfo createFromParcel(Parcel source) {
            return new RecommendGroupInfo(source);
        }

        @Override
        public RecommendGroupInfo[] newArray(int size) {
            return new RecommendGroupInfo[size];
        }
    };
}
