/*
 * Extends the common group fields with star, ownership, fund, ranking, membership and
 * display-control data, mapped from JSON by fastjson and passed between components as a
 * Parcelable. Several fields use @JSONField, so their JSON keys differ from the Java names; for
 * example, group_rank fills groupRanklist. Parceling is layered: GroupInfo writes and reads its
 * seven fields first, then this class appends its own seventeen in a fixed order that the Parcel
 * constructor repeats.
 */
package com.garvolio.oops.group.pojo;

import android.os.Parcel;
import android.os.Parcelable;

import com.alibaba.fastjson.annotation.JSONField;

public class BasicGroupInfo extends GroupInfo {

	public int star_id = 0;  // 明星id
	public int level;  // 等级
	@JSONField(name = "star_img")
	public String starAvatar;  // 偶像头像
	@JSONField(name = "star_name")
	public String starName;  // 偶像名字

	public int admin_uid; //群主id
	public int group_fund;  //群基金整数
	public int group_fund_cent;  //群基金精度
	public int weight;  //社交权重
	public String group_color; //群颜色
	public String group_ticker; //公告
	public String group_desc;  // 群介绍
	public String op_coin;  //op币

	/**
	 * 群排名
	 */
	@JSONField(name = "group_rank")
	public int groupRanklist; //排名
	/**
	 * 昨日点赞
	 */
	@JSONField(name = "group_hits_day")
	public int todayHitRanklistNum;
	/**
	 * 累计点赞
	 */
	@JSONField(name = "group_hits_all")
	public int totalHitRanklistNum;

	/**
	 * 是否加入 1==加入；0==未加入
	 */
	public int is_join = 0;

	/**
	 * 当前用户是否可以退群
	 * 1是群主 ； 0不是群主
	 */
	public int is_can_quit;

	/**
	 * 是否认证用户
	 * 1是认证用户； 0不是
	 */
	public int is_check;
	/**
	 * 控制群主冻结按钮显示，隐藏
	 * 隐藏 1 ； 显示0
	 */
	public int is_verify;

	public BasicGroupInfo() {
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// The parent's fields must go first because the Parcel constructor calls super(in) before
		// reading anything of its own.
		super.writeToParcel(dest, flags);
		dest.writeInt(this.star_id);
		dest.writeInt(this.level);
		dest.writeInt(this.admin_uid);
		dest.writeInt(this.group_fund);
		dest.writeInt(this.group_fund_cent);
		dest.writeInt(this.weight);
		dest.writeString(this.group_color);
		dest.writeString(this.group_ticker);
		dest.writeString(this.group_desc);
		dest.writeString(this.op_coin);
		dest.writeInt(this.groupRanklist);
		dest.writeInt(this.todayHitRanklistNum);
		dest.writeInt(this.totalHitRanklistNum);
		dest.writeInt(this.is_join);
		dest.writeInt(this.is_can_quit);
		dest.writeInt(this.is_check);
		dest.writeInt(this.is_verify);
	}

	/**
	 * Reads the same seventeen fields in write order after the parent's; starAvatar and starName
	 * are not in the parcel, so they come back null.
	 */
	protected BasicGroupInfo(Parcel in) {
		super(in);
		this.star_id = in.readInt();
		this.level = in.readInt();
		this.admin_uid = in.readInt();
		this.group_fund = in.readInt();
		this.group_fund_cent = in.readInt();
		this.weight = in.readInt();
		this.group_color = in.readString();
		this.group_ticker = in.readString();
		this.group_desc = in.readString();
		this.op_coin = in.readString();
		this.groupRanklist = in.readInt();
		this.todayHitRanklistNum = in.readInt();
		this.totalHitRanklistNum = in.readInt();
		this.is_join = in.readInt();
		this.is_can_quit = in.readInt();
		this.is_check = in.readInt();
		this.is_verify = in.readInt();
	}

	/**
	 * A parcel written for this class is rebuilt through this CREATOR, which runs the layered
	 * constructor rather than the parent's.
	 */
	public static final Parcelable.Creator<BasicGroupInfo> CREATOR = new Parcelable.Creator<BasicGroupInfo>() {
		@Override
		public BasicGroupInfo createFromParcel(Parcel source) {
			return new BasicGroupInfo(source);
		}

		@Override
		public BasicGroupInfo[] newArray(int size) {
			return new BasicGroupInfo[size];
		}
	};
}
