/*
 * Handshake is a server response model: fastjson fills its public string fields from JSON, and
 * Android's Parcelable support moves it between components. writeToParcel and the Parcel
 * constructor must handle the same fields in the same order.
 */
package com.garvolio.oops.search.pojo;

import android.os.Parcel;
import android.os.Parcelable;

import com.alibaba.fastjson.annotation.JSONField;
import com.garvolio.oops.common.pojo.Resp;

public class Handshake extends Resp implements Parcelable{

	public String id;
	public String title;
	public String city;
	public String status;
	public String status_name;
	public String status_color;
	public String web_link;
	
	/**
	 * fastjson reads this field from the JSON key real_time. The other fields have no annotation,
	 * so fastjson matches them to keys with the same name as the field.
	 */
	@JSONField(name = "real_time")
	public String  realTime;
	

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// The eight strings are written in a fixed order, and the Parcel constructor reads them
		// back in that order. To add a field, put the write and the read at the same position in
		// both places.
		dest.writeString(this.id);
		dest.writeString(this.title);
		dest.writeString(this.city);
		dest.writeString(this.status);
		dest.writeString(this.status_name);
		dest.writeString(this.status_color);
		dest.writeString(this.web_link);
		dest.writeString(this.realTime);
	}

	public Handshake() {
	}

	protected Handshake(Parcel in) {
		this.id = in.readString();
		this.title = in.readString();
		this.city = in.readString();
		this.status = in.readString();
		this.status_name = in.readString();
		this.status_color = in.readString();
		this.web_link = in.readString();
		this.realTime = in.readString();
	}

	public static final Parcelable.Creator<Handshake> CREATOR = new Parcelable.Creator<Handshake>() {
		public Handshake createFromParcel(Parcel source) {
			// The protected Parcel constructor rebuilds the instance here, taking the values in
			// the order writeToParcel wrote them.
			return new Handshake(source);
		}

		public Handshake[] newArray(int size) {
			return new Handshake[size];
		}
	};
}
