/*
 * Parcelable bean for a group's details, extending Resp. Most fields are private with getter and
 * setter pairs. is_join, group_desc, group_color, group_ticker, group_level, star_id and
 * group_logo are public and have no accessors. writeToParcel and the Parcel constructor move all
 * 28 declared fields, including a nested GroupBasicSetting, in one fixed order, and CREATOR lets
 * Android rebuild instances from that stream. Fields inherited from Resp are not written.
 */
package com.garvolio.oops.group.pojo;

import android.os.Parcel;
import android.os.Parcelable;

import com.garvolio.oops.common.pojo.Resp;

/**
 * 组团信息列表Bean
 *
 */
public class Group extends Resp implements Parcelable {
	
	private String picture;// 图片地址
	private String group_name;// 团名称
	private int hot;// 人气值
	private int gid;// 团ID
	private int match;// 团和偶像的匹配度
	private int members;// 团成员数量
	/**
	 * These public fields have no accessors, so callers read and write them directly. Each one is
	 * still parceled.
	 */
	public int is_join;// 是否加入该团
	public String group_desc;// 团简介
	public String group_color;// 团主色调
	public String group_ticker;// 团滚动信息
	public int group_level;// 团等级
	public int star_id;// 偶像id
	
	private String title;
	private int level;// 等级
	private String photo_pic;
	private int cover;
	private int starid;// 偶像id
	private String intro;// 简介
	private String error_msg;
	private int dm_error;
	private int member_count;// 团成员总数
	private int active_count;// 活跃成员数
	private int post_count;// 团资讯数
	private int user_level;// 团员等级
	public String group_logo;// 团 LOGO
	private int admin_uid;//团长id
	private int is_check;//是否需要审核
	private GroupBasicSetting group_basic;
	/**
	 * Leaves every field at its Java default, null or 0, for callers that fill it through setters
	 * or direct field writes.
	 */
	public Group() {
	}
	
	public String getPicture() {
		return picture;
	}

	public void setPicture(String picture) {
		this.picture = picture;
	}

	public String getGroup_Name() {
		return group_name;
	}

	public void setGroup_Name(String group_name) {
		this.group_name = group_name;
	}

	public int getHot() {
		return hot;
	}

	public void setHot(int hot) {
		this.hot = hot;
	}

	public int getGid() {
		return gid;
	}

	public void setGid(int gid) {
		this.gid = gid;
	}

	public int getMatch() {
		return match;
	}

	public void setMatch(int match) {
		this.match = match;
	}

	public int getMembers() {
		return members;
	}

	public void setMembers(int members) {
		this.members = members;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public int getLevel() {
		return level;
	}

	public void setLevel(int level) {
		this.level = level;
	}

	public String getPhoto_pic() {
		return photo_pic;
	}

	public void setPhoto_pic(String photo_pic) {
		this.photo_pic = photo_pic;
	}

	public GroupBasicSetting getGroup_basic() {
		return group_basic;
	}

	public void setGroup_basic(GroupBasicSetting group_basic) {
		this.group_basic = group_basic;
	}

	public int getCover() {
		return cover;
	}

	public void setCover(int cover) {
		this.cover = cover;
	}

	public int getStarid() {
		return starid;
	}

	public void setStarid(int starid) {
		this.starid = starid;
	}

	public String getIntro() {
		return intro;
	}

	public void setIntro(String intro) {
		this.intro = intro;
	}

	public String getError_msg() {
		return error_msg;
	}

	public void setError_msg(String error_msg) {
		this.error_msg = error_msg;
	}

	public int getDm_error() {
		return dm_error;
	}

	public void setDm_error(int dm_error) {
		this.dm_error = dm_error;
	}

	public int getMember_count() {
		return member_count;
	}

	public void setMember_count(int member_count) {
		this.member_count = member_count;
	}

	public int getActive_count() {
		return active_count;
	}

	public void setActive_count(int active_count) {
		this.active_count = active_count;
	}

	public int getPost_count() {
		return post_count;
	}

	public void setPost_count(int post_count) {
		this.post_count = post_count;
	}
	
	public int getAdmin_uid() {
		return admin_uid;
	}

	public void setAdmin_uid(int admin_uid) {
		this.admin_uid = admin_uid;
	}
	
	public int getUser_level() {
		return user_level;
	}

	public void setUser_level(int user_level) {
		this.user_level = user_level;
	}

	public int getIs_check() {
		return is_check;
	}

	public void setIs_check(int is_check) {
		this.is_check = is_check;
	}


	/**
	 * Returns 0 because none of the parceled values carry file descriptors.
	 */
	@Override
	public int describeContents() {
		return 0;
	}

	/**
	 * The write order here is the wire format. The Parcel constructor must read the same types in
	 * the same order, so adding or moving a field means changing both. group_logo sits between
	 * group_level and star_id rather than where it is declared.
	 */
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(this.picture);
		dest.writeString(this.group_name);
		dest.writeInt(this.hot);
		dest.writeInt(this.gid);
		dest.writeInt(this.match);
		dest.writeInt(this.members);
		dest.writeInt(this.is_join);
		dest.writeString(this.group_desc);
		dest.writeString(this.group_color);
		dest.writeString(this.group_ticker);
		dest.writeInt(this.group_level);
		dest.writeString(this.group_logo);
		dest.writeInt(this.star_id);
		dest.writeString(this.title);
		dest.writeInt(this.level);
		dest.writeString(this.photo_pic);
		// The nested setting is written with its class name so readParcelable can rebuild it. A
		// null group_basic is written as null and read back as null.
		dest.writeParcelable(this.group_basic, 0);
		dest.writeInt(this.cover);
		dest.writeInt(this.starid);
		dest.writeString(this.intro);
		dest.writeString(this.error_msg);
		dest.writeInt(this.dm_error);
		dest.writeInt(this.member_count);
		dest.writeInt(this.active_count);
		dest.writeInt(this.post_count);
		dest.writeInt(this.user_level);
		dest.writeInt(this.admin_uid);
		dest.writeInt(this.is_check);
	}

	/**
	 * Reads the 28 values back in exactly the order writeToParcel wrote them. A mismatch in type
	 * or position shifts every later field.
	 */
	protected Group(Parcel in) {
		this.picture = in.readString();
		this.group_name = in.readString();
		this.hot = in.readInt();
		this.gid = in.readInt();
		this.match = in.readInt();
		this.members = in.readInt();
		this.is_join = in.readInt();
		this.group_desc = in.readString();
		this.group_color = in.readString();
		this.group_ticker = in.readString();
		this.group_level = in.readInt();
		this.group_logo = in.readString();
		this.star_id = in.readInt();
		this.title = in.readString();
		this.level = in.readInt();
		this.photo_pic = in.readString();
		// GroupBasicSetting's class loader is passed so the nested object's class can be found
		// while unparceling.
		this.group_basic = in.readParcelable(GroupBasicSetting.class.getClassLoader());
		this.cover = in.readInt();
		this.starid = in.readInt();
		this.intro = in.readString();
		this.error_msg = in.readString();
		this.dm_error = in.readInt();
		this.member_count = in.readInt();
		this.active_count = in.readInt();
		this.post_count = in.readInt();
		this.user_level = in.readInt();
		this.admin_uid = in.readInt();
		this.is_check = in.readInt();
	}

	/**
	 * Android finds this public static CREATOR by name whenever a Group is unparceled, including
	 * from Intent extras and Bundles.
	 */
	public static final Parcelable.Creator<Group> CREATOR = new Parcelable.Creator<Group>() {
		public Group createFromParcel(Parcel source) {
			return new Group(source);
		}

		// Returns an array of nulls of the requested size, used when unparceling Group arrays.
		public Group[] newArray(int size) {
			return new Group[size];
		}
	};
}
