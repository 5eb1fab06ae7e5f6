/*
 * Describes an available client upgrade and can be passed between Android components as a
 * Parcelable.
 */
package com.garvolio.oops.common.pojo;

import android.os.Parcel;
import android.os.Parcelable;

import com.alibaba.fastjson.annotation.JSONField;

/**
 * 版本升级基本信息
 *
 */
public class UpgradeInfo implements Parcelable {
	/**
	 * 当前客户端最新版本版本号
	 */
	public String cv;

	/**
	 * 升级模式:0为可不升级,1为强制升级
	 */
	public int mode;

	/**
	 * 升级的提示信息
	 */
	public String desc;

	/**
	 * 图片链接地址
	 */
	@JSONField(name = "pic_url")
	public String picUrl;

	/**
	 * 下载（更新）的地址
	 */
	@JSONField(name = "down_url")
	public String downUrl;

	/**
	 * 是否显示弹框提示用户更新
	 */
	public String show;

	/**
	 * Only mode 1 counts as forced; 0 or any other value returns false.
	 */
	public boolean isForceUpgrade() {
		return mode == 1;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	/**
	 * Fields are written in a fixed order. The Parcel constructor must read them back in the same
	 * order and with the same types, or values land in the wrong fields.
	 */
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(this.cv);
		dest.writeInt(this.mode);
		dest.writeString(this.desc);
		dest.writeString(this.picUrl);
		dest.writeString(this.downUrl);
		dest.writeString(this.show);
	}

	public UpgradeInfo() {
	}

	protected UpgradeInfo(Parcel in) {
		this.cv = in.readString();
		this.mode = in.readInt();
		this.desc = in.readString();
		this.picUrl = in.readString();
		this.downUrl = in.readString();
		this.show = in.readString();
	}

	/**
	 * Android looks up this static CREATOR field to rebuild instances from a Parcel; it delegates
	 * to the Parcel constructor.
	 */
	public static final Parcelable.Creator<UpgradeInfo> CREATOR = new Parcelable.Creator<UpgradeInfo>() {
		@Override
		public UpgradeInfo createFromParcel(Parcel source) {
			return new UpgradeInfo(source);
		}

		@Override
		public UpgradeInfo[] newArray(int size) {
			return new UpgradeInfo[size];
		}
	};
}
