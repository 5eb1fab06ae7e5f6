/*
 * Parcelable bean for a group's basic settings, with public fields and three ints mapped to
 * differently named JSON keys through fastjson's JSONField. writeToParcel and the Parcel
 * constructor carry 17 of the fields in matching order. group_fund, groupRanklist,
 * todayHitRanklistNum and totalHitRanklistNum are not parceled, so they read back as 0 after a
 * parcel round trip.
 */
package com.garvolio.oops.group.pojo;

import android.os.Parcel;
import android.os.Parcelable;

import com.alibaba.fastjson.annotation.JSONField;

/**
 * 组团基础信息Bean
 * 
 */
public class GroupBasicSetting implements Parcelable {
	/** 团ID */
	public int gid = 0;
	/** 偶像id */
	public int star_id = 0;
	/** 团logo */
	public String group_logo;
	/** 团名称 */
	public String group_name;
	/** 团主色调 */
	public String group_color;
	/** 团滚动信息 */
	public String group_ticker;
	/** 团简介 */
	public String group_desc;
	/** 团等级 */
	public int level;
	/** 成员总数 */
	public String member_count;
	/** 资讯总数 */
	public String post_count;
	/** 活跃成员数 */
	public String active_count;
	/** 是否已加入该团 */
	public int is_join = 0;
	/** 团长id */
	public int admin_uid;
	public int is_can_quit;
	
	/** 是否需要审核 */
	public int is_check;
	/** 优币 */
	public String op_coin;
	public int group_fund;
	public int weight;
	
	/**
	 * Filled from the JSON key group_rank rather than the field name. The same holds for
	 * group_hits_day and group_hits_all below.
	 */
	@JSONField(name="group_rank")
    public int groupRanklist ;
	
	@JSONField(name="group_hits_day")
	public int todayHitRanklistNum ;

    @JSONField(name="group_hits_all")
    public int totalHitRanklistNum ;
	
	/**
	 * Field initializers still apply here, so gid, star_id and is_join start at 0 like the other
	 * ints.
	 */
	public GroupBasicSetting() {
	}

	@Override
	public int describeContents() {
		return 0;
	}

	/**
	 * The member, post and active counts are Strings in this class and go out through writeString.
	 * The order must match the Parcel constructor field for field.
	 */
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeInt(this.gid);
		dest.writeInt(this.star_id);
		dest.writeString(this.group_logo);
		dest.writeString(this.group_name);
		dest.writeString(this.group_color);
		dest.writeString(this.group_ticker);
		dest.writeString(this.group_desc);
		dest.writeInt(this.level);
		dest.writeString(this.member_count);
		dest.writeString(this.post_count);
		dest.writeString(this.active_count);
		dest.writeInt(this.is_join);
		dest.writeInt(this.admin_uid);
		dest.writeInt(this.is_can_quit);
		dest.writeInt(this.is_check);
		dest.writeString(this.op_coin);
		dest.writeInt(this.weight);
	}

	/**
	 * Reads the fields in the order writeToParcel wrote them. The four ints that are never written
	 * keep their default of 0.
	 */
	protected GroupBasicSetting(Parcel in) {
		this.gid = in.readInt();
		this.star_id = in.readInt();
		this.group_logo = in.readString();
		this.group_name = in.readString();
		this.group_color = in.readString();
		this.group_ticker = in.readString();
		this.group_desc = in.readString();
		this.level = in.readInt();
		this.member_count = in.readString();
		this.post_count = in.readString();
		this.active_count = in.readString();
		this.is_join = in.readInt();
		this.admin_uid = in.readInt();
		this.is_can_quit = in.readInt();
		this.is_check = in.readInt();
		this.op_coin = in.readString();
		this.weight = in.readInt();
	}

	/**
	 * Parcel uses this public static CREATOR to rebuild instances, for example when Group's
	 * constructor calls readParcelable.
	 */
	public static final Parcelable.Creator<GroupBasicSetting> CREATOR = new Parcelable.Creator<GroupBasicSetting>() {
		public GroupBasicSetting createFromParcel(Parcel source) {
			return new GroupBasicSetting(source);
		}

		public GroupBasicSetting[] newArray(int size) {
			return new GroupBasicSetting[size];
		}
	};
}
