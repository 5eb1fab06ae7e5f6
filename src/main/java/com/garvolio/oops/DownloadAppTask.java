/*
 * Holds the description of one app download as a Parcelable so it can travel in an Intent or
 * Bundle. writeToParcel and the Parcel constructor use the same field order, with booleans stored
 * as single bytes, 1 for true and 0 for false. The notification and progress fields are never
 * written, so a copy rebuilt from a parcel has them null.
 */
package com.garvolio.oops;

import android.app.Notification;
import android.os.Parcel;
import android.os.Parcelable;

/**
 * 下载信息模型，保存下载信息和Service通知Notification
 * 
 */
public class DownloadAppTask implements Parcelable {
	public boolean paused;
	public String title;
	public String url;
	public String mimeType;
	public String fileName;
	public String filePath;
	public long createdTime;
	public boolean autoStart;
	public boolean cancelAllowed;
	/**
	 * Not parcelled; it exists only on the instance that set it.
	 */
	public Notification notification;
	public com.garvolio.infrastructure.download.DownloadTask progress;

	public DownloadAppTask() {
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// Any change to this order must be matched in the Parcel constructor, or fields will be
		// read into the wrong members.
		dest.writeLong(this.createdTime);
		dest.writeByte(this.autoStart ? (byte) 0x01 : (byte) 0x00);
		dest.writeString(this.url);
		dest.writeString(this.filePath);
		dest.writeString(this.fileName);
		dest.writeString(this.mimeType);
		dest.writeByte(this.cancelAllowed ? (byte) 0x01 : (byte) 0x00);
		dest.writeByte(this.paused ? (byte) 0x01 : (byte) 0x00);
		dest.writeString(this.title);
	}

	/**
	 * Reads in exactly the order written above; a boolean is true for any nonzero byte.
	 */
	protected DownloadAppTask(Parcel in) {
		this.createdTime = in.readLong();
		this.autoStart = in.readByte() != 0x00;
		this.url = in.readString();
		this.filePath = in.readString();
		this.fileName = in.readString();
		this.mimeType = in.readString();
		this.cancelAllowed = in.readByte() != 0x00;
		this.paused = in.readByte() != 0x00;
		this.title = in.readString();
	}

	/**
	 * Required by the Parcelable contract for rebuilding instances and typed arrays from a Parcel.
	 */
	public static final Creator<DownloadAppTask> CREATOR = new Creator<DownloadAppTask>() {
		@Override
		public DownloadAppTask createFromParcel(Parcel source) {
			return new DownloadAppTask(source);
		}

		@Override
		public DownloadAppTask[] newArray(int size) {
			return new DownloadAppTask[size];
		}
	};
}
