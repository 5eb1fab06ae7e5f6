/*
 * Describes one ticker banner with a title, link, image and id, and exposes it to the rest of the
 * app through the TickerItem getters. Fastjson maps link_url and img_url onto the link and image
 * fields, and the Parcelable methods copy all four fields.
 */
package com.garvolio.oops.decorate.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.alibaba.fastjson.annotation.JSONField;
import com.garvolio.oops.common.pojo.Resp;

public class DecorateShopTickerItem extends Resp implements Parcelable,
								TickerItem {

	public String title;
	@JSONField(name = "link_url")
	public String linkUrl;
	@JSONField(name = "img_url")
	public String picUrl;
	public int id;

	@Override
	public String getTickerLinkUrl() {
		return linkUrl;
	}

	@Override
	public String getTickerImagePath() {
		return picUrl;
	}

	public int getTickerId() {
		return id;
	}

	public DecorateShopTickerItem() {
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// Three strings are written and then the int id; the Parcel constructor reads them back in
		// this same order.
		dest.writeString(this.title);
		dest.writeString(this.linkUrl);
		dest.writeString(this.picUrl);
		dest.writeInt(this.id);
	}

	protected DecorateShopTickerItem(Parcel in) {
		this.title = in.readString();
		this.linkUrl = in.readString();
		this.picUrl = in.readString();
		this.id = in.readInt();
	}

	public static final Parcelable.Creator<DecorateShopTickerItem> CREATOR = new Parcelable.Creator<DecorateShopTickerItem>() {
		public DecorateShopTickerItem createFromParcel(Parcel source) {
			return new DecorateShopTickerItem(source);
		}

		public DecorateShopTickerItem[] newArray(int size) {
			return new DecorateShopTickerItem[size];
		}
	};
}
