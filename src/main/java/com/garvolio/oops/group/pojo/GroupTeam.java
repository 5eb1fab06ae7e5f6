/*
 * Describes one team inside a group, with its ids, name, logo, type, member count, TeamPower
 * settings and Member list, read from JSON and carried between components as a Parcelable.
 * writeToParcel and the Parcel constructor handle the nine fields in one fixed order, so both must
 * be edited together.
 */
package com.garvolio.oops.group.pojo;

import android.os.Parcel;
import android.os.Parcelable;

import com.alibaba.fastjson.annotation.JSONField;
import com.garvolio.oops.common.pojo.Resp;

import java.util.ArrayList;

public class GroupTeam extends Resp implements Parcelable {
    public int team_id;         //团队id, 默认为0
    public int gid;             //团id,必须
    /**
     * fastjson fills isDefault from the JSON key is_default.
     */
    @JSONField(name = "is_default")
    public int isDefault;       //是否为默认团队 0--否 1--是
    public String team_logo;    //团队头像
    public String team_name;    //团队名称, 默认团队为默认, 否则用户自定义;
    public int team_type;       //团队类型 1--管理团队 2--管理转发团队 3--仅发帖团队
    /**
     * Starts at 0, so a team whose response has no count reads as empty.
     */
    public int team_member_cnt = 0;    //团队人数
    public TeamPower power;     //团队权限设置
    public ArrayList<Member> member_list;


    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.team_id);
        dest.writeInt(this.gid);
        dest.writeInt(this.isDefault);
        dest.writeString(this.team_logo);
        dest.writeString(this.team_name);
        dest.writeInt(this.team_type);
        dest.writeInt(this.team_member_cnt);
        // TeamPower is written with its class name and read back with TeamPower's class loader,
        // and a null power stays null.
        dest.writeParcelable(this.power, flags);
        // A typed list with no class names: each entry is rebuilt by Member.CREATOR, so every
        // entry comes back as a plain Member.
        dest.writeTypedList(this.member_list);
    }

    public GroupTeam() {
    }

    protected GroupTeam(Parcel in) {
        this.team_id = in.readInt();
        this.gid = in.readInt();
        this.isDefault = in.readInt();
        this.team_logo = in.readString();
        this.team_name = in.readString();
        this.team_type = in.readInt();
        this.team_member_cnt = in.readInt();
        this.power = in.readParcelable(TeamPower.class.getClassLoader());
        this.member_list = in.createTypedArrayList(Member.CREATOR);
    }

    public static final Parcelable.Creator<GroupTeam> CREATOR = new Parcelable.Creator<GroupTeam>() {
        @Override
        public GroupTeam createFromParcel(Parcel source) {
            return new GroupTeam(source);
        }

        @Override
        public GroupTeam[] newArray(int size) {
            return new GroupTeam[size];
        }
    };
}
