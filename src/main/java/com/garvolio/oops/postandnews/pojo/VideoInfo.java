/*
 * Wraps a single Video so that it can be parsed as a response and passed through a Parcel. Only
 * video is written, and a null video comes back as null.
 */
package com.garvolio.oops.postandnews.pojo;

import android.os.Parcel;
import android.os.Parcelable;

import com.garvolio.oops.common.pojo.Resp;
import com.garvolio.oops.group.pojo.Video;

public class VideoInfo extends Resp implements Parcelable {

	public Video video;

	public VideoInfo() {
	}

	/**
	 * Uses Video's class loader to resolve the class name that writeParcelable stored.
	 */
	protected VideoInfo(Parcel in) {
		this.video = in.readParcelable(Video.class.getClassLoader());
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeParcelable(this.video, flags);
	}

	public static final Creator<VideoInfo> CREATOR = new Creator<VideoInfo>() {
		@Override
		public VideoInfo createFromParcel(Parcel source) {
			return new VideoInfo(source);
		}

		@Override
		public VideoInfo[] newArray(int size) {
			return new VideoInfo[size];
		}
	};
}
