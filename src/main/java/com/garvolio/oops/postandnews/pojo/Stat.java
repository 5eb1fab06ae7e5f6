/*
 * Holds the counters and flags for a post, such as praise, replies, shares and report counts, and
 * is parceled as part of Post. update_time is the only long; every other field is an int.
 */
package com.garvolio.oops.postandnews.pojo;

import android.os.Parcel;
import android.os.Parcelable;

public class Stat implements Parcelable {
	public long update_time; //更新时间
	public int good; //标记为优
	public int share; //分享数
	public int freply; //新一层楼覆盖标识，1:开启覆盖，0:关闭
	public int hot; //阻止自动加精 1阻止 0表示可以自动加精
	public int praise; //点赞数
	public int reply; //回楼数
	public int reward; //打赏数
	public int click; //点击数
	public int is_top; //是否置顶
	public int del_freply; //删除新一层贴
	public int report_reason; //帖子被人举报原因
	public int report_count; //帖子被举报次数

	public Stat(){
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// update_time is written as a long and must be read first with readLong. Reading it as an
		// int would misalign every later field.
		dest.writeLong(this.update_time);
		dest.writeInt(this.good);
		dest.writeInt(this.share);
		dest.writeInt(this.freply);
		dest.writeInt(this.hot);
		dest.writeInt(this.praise);
		dest.writeInt(this.reply);
		dest.writeInt(this.reward);
		dest.writeInt(this.click);
		dest.writeInt(this.is_top);
		dest.writeInt(this.del_freply);
		dest.writeInt(this.report_reason);
		dest.writeInt(this.report_count);
	}

	/**
	 * Reads in writeToParcel's order. Adding a counter means adding it at the same position in
	 * both methods.
	 */
	protected Stat(Parcel in) {
		this.update_time = in.readLong();
		this.good = in.readInt();
		this.share = in.readInt();
		this.freply = in.readInt();
		this.hot = in.readInt();
		this.praise = in.readInt();
		this.reply = in.readInt();
		this.reward = in.readInt();
		this.click = in.readInt();
		this.is_top = in.readInt();
		this.del_freply = in.readInt();
		this.report_reason = in.readInt();
		this.report_count = in.readInt();
	}

	public static final Creator<Stat> CREATOR = new Creator<Stat>() {
		@Override
		public Stat createFromParcel(Parcel source) {
			return new Stat(source);
		}

		@Override
		public Stat[] newArray(int size) {
			return new Stat[size];
		}
	};
}
