/*
 * StarNotify carries a notice with a title, a link and a star id. fastjson fills it from JSON, and
 * the fields are written to and read from a Parcel in the same order.
 */
package com.garvolio.oops.search.pojo;

import android.os.Parcel;
import android.os.Parcelable;

import com.garvolio.oops.common.pojo.Resp;

public class StarNotify extends Resp implements Parcelable{
	public String title;
	public String link;
	/**
	 * There is no JSONField annotation here, so fastjson matches this field to the JSON key
	 * star_id by its name.
	 */
	public int star_id;
	
	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(this.title);
		dest.writeString(this.link);
		// The constructor below reads title, link and star_id in this order.
		dest.writeInt(this.star_id);
	}

	public StarNotify() {
	}

	protected StarNotify(Parcel in) {
		this.title = in.readString();
		this.link = in.readString();
		this.star_id = in.readInt();
	}

	public static final Parcelable.Creator<StarNotify> CREATOR = new Parcelable.Creator<StarNotify>() {
		public StarNotify createFromParcel(Parcel source) {
			return new StarNotify(source);
		}

		public StarNotify[] newArray(int size) {
			return new StarNotify[size];
		}
	};
}
