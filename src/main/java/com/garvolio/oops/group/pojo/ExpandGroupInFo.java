/*
 * Adds the group level and the user level required to join on top of BasicGroupInfo, appending
 * both after the parent's parceled fields.
 */
package com.garvolio.oops.group.pojo;

import android.os.Parcel;
import android.os.Parcelable;

public class ExpandGroupInFo extends BasicGroupInfo {
	public int group_level;

	/**
	 * 申请加入组的用户等级要求
	 */
	public int user_level;

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		super.writeToParcel(dest, flags);
		dest.writeInt(this.group_level);
		dest.writeInt(this.user_level);
	}

	public ExpandGroupInFo() {
	}

	/**
	 * super(in) consumes all of the parent's fields first, so group_level and user_level are read
	 * from where writeToParcel appended them.
	 */
	protected ExpandGroupInFo(Parcel in) {
		super(in);
		this.group_level = in.readInt();
		this.user_level = in.readInt();
	}

	/**
	 * Android finds a parceled object's CREATOR on its concrete class, so instances written as
	 * this type are rebuilt here, not through BasicGroupInfo's CREATOR.
	 */
	public static final Parcelable.Creator<ExpandGroupInFo> CREATOR = new Parcelable.Creator<ExpandGroupInFo>() {
		@Override
		public ExpandGroupInFo createFromParcel(Parcel source) {
			return new ExpandGroupInFo(source);
		}

		@Override
		public ExpandGroupInFo[] newArray(int size) {
			return new ExpandGroupInFo[size];
		}
	};
}
