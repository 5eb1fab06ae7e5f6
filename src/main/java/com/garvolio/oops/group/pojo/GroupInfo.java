/*
 * The common group fields (id, name, logo, activity, member and post counts, and group type), with
 * a Parcelable form that subclasses extend. The subclasses here call super.writeToParcel and
 * super(in) before anything else, so these seven fields lead the parcel, and their order here
 * fixes where every subclass field lands.
 */
package com.garvolio.oops.group.pojo;

import android.os.Parcel;
import android.os.Parcelable;

public class GroupInfo implements Parcelable {
	public int gid;
	public String group_name;
	public String group_logo;
	/**
	 * The activity, member and post counts are kept as strings, so any arithmetic on them needs
	 * parsing first.
	 */
	public String active_count;
	public String member_count;
	public String post_count;

	/**
	 * 群类型标记
	 * 1=明星群  2=用户群  3=虚拟群
	 */
	public int group_type;


	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeInt(this.gid);
		dest.writeString(this.group_name);
		dest.writeString(this.group_logo);
		dest.writeString(this.active_count);
		dest.writeString(this.member_count);
		dest.writeString(this.post_count);
		dest.writeInt(this.group_type);
	}

	public GroupInfo() {
	}

	/**
	 * Reads the seven fields in write order; any change here must be mirrored in writeToParcel and
	 * shifts every subclass field that follows.
	 */
	protected GroupInfo(Parcel in) {
		this.gid = in.readInt();
		this.group_name = in.readString();
		this.group_logo = in.readString();
		this.active_count = in.readString();
		this.member_count = in.readString();
		this.post_count = in.readString();
		this.group_type = in.readInt();
	}

	public static final Parcelable.Creator<GroupInfo> CREATOR = new Parcelable.Creator<GroupInfo>() {
		@Override
		public GroupInfo createFromParcel(Parcel source) {
			return new GroupInfo(source);
		}

		@Override
		public GroupInfo[] newArray(int size) {
			return new GroupInfo[size];
		}
	};
}
