/*
 * Holds one activity's details: id, title, start and end, link, cover image, type and status with
 * their names, award value, publisher and team info, display time, status and level. The annotated
 * fields take their values from snake_case JSON keys under fastjson while keeping camel-case names
 * in Java. The object can be written to and rebuilt from an Android Parcel, and unlike most types
 * here it does not extend Resp.
 */
package com.garvolio.oops.postandnews.pojo;

import android.os.Parcel;
import android.os.Parcelable;

import com.alibaba.fastjson.annotation.JSONField;

public class GActivity implements Parcelable {
    /**
     * 活动ID
     */
    public int activity_id;
    /**
     * 活动标题
     */
    public String activity_title;
    /**
     * 开始时间
     */
    public String activity_start;
    /**
     * 结束时间
     */
    public String activity_end;
    /**
     * 类型
     */
    public int activity_type;
    /**
     * 	活动跳转链接
     */
    public String activity_url;
    /**
     * logo封面
     */
    public String list_img;
    /**
     * 比赛类型名称
     */
    public String activity_type_name;
    /**
     * 奖励百分比
     */
    public String activity_award_num;
    /**
     *  比赛状态
     */
    public int activity_status_num;
    /**
     * 比赛状态名称
     */
    public String activity_status_name;
    /**
     * 发布者头像
     */
    @JSONField(name = "user_pic")
    public String userPic;
    /**
     * 发布者名
     */
    @JSONField(name = "user_name")
    public String userName;
    /**
     * 发布者配色
     */
    @JSONField(name = "user_type")
    public int userType;
    /***
     * 发布团队logo
     */
    @JSONField(name = "team_type")
    public String teamType;
    //team_name	string	发布团队名称
    @JSONField(name = "team_name")
    public String teamName;
    //display_time	string	显示时间
    @JSONField(name = "display_time")
    public String displayTime;
    public int status;
    //level	int	等级标志
    public int level;

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.activity_id);
        dest.writeString(this.activity_title);
        dest.writeString(this.activity_start);
        dest.writeString(this.activity_end);
        dest.writeInt(this.activity_type);
        dest.writeString(this.activity_url);
        dest.writeString(this.list_img);
        dest.writeString(this.activity_type_name);
        dest.writeString(this.activity_award_num);
        dest.writeInt(this.activity_status_num);
        dest.writeString(this.activity_status_name);
        dest.writeString(this.userPic);
        dest.writeString(this.userName);
        dest.writeInt(this.userType);
        dest.writeString(this.teamType);
        dest.writeString(this.teamName);
        dest.writeString(this.displayTime);
        dest.writeInt(this.status);
        dest.writeInt(this.level);
    }

    /**
     * Leaves every field at its default value so that fields can be filled one by one afterwards.
     */
    public GActivity() {
    }

    /**
     * Rebuilds the object by reading values in the exact write order; a mismatch shifts every
     * later value into the wrong field.
     */
    protected GActivity(Parcel in) {
        this.activity_id = in.readInt();
        this.activity_title = in.readString();
        this.activity_start = in.readString();
        this.activity_end = in.readString();
        this.activity_type = in.readInt();
        this.activity_url = in.readString();
        this.list_img = in.readString();
        this.activity_type_name = in.readString();
        this.activity_award_num = in.readString();
        this.activity_status_num = in.readInt();
        this.activity_status_name = in.readString();
        this.userPic = in.readString();
        this.userName = in.readString();
        this.userType = in.readInt();
        this.teamType = in.readString();
        this.teamName = in.readString();
        this.displayTime = in.readString();
        this.status = in.readInt();
        this.level = in.readInt();
    }

    /**
     * CREATOR lets Parcel code rebuild instances through the protected constructor and allocate
     * typed arrays; Android requires this public static field for Parcelable types.
     */
    public static final Parcelable.Creator<GActivity> CREATOR = new Parcelable.Creator<GActivity>() {
        public GActivity createFromParcel(Parcel source) {
            return new GActivity(source);
        }

        public GActivity[] newArray(int size) {
            return new GActivity[size];
        }
    };
}
