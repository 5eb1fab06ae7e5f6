/*
 * Describes the song attached to a post by id, name, singer, cover and album. It travels inside
 * Post through writeParcelable, and its write and read methods use the same five-field order, with
 * the id first.
 */
package com.garvolio.oops.postandnews.pojo;

import android.os.Parcel;
import android.os.Parcelable;

import com.garvolio.oops.common.pojo.Resp;

public class Song extends Resp implements Parcelable {
	
	public int song_id; //单曲ID
	public String song_name; //单曲名称
	public String song_singer; //歌手名称
	public String song_pic; //专辑封面
	public String song_album; //专辑名

    public Song() {
    }

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeInt(this.song_id);
		dest.writeString(this.song_name);
		dest.writeString(this.song_singer);
		dest.writeString(this.song_pic);
		dest.writeString(this.song_album);
	}

	/**
	 * Must stay in step with writeToParcel, because Post rebuilds it through readParcelable with
	 * Song's class loader.
	 */
	protected Song(Parcel in) {
		this.song_id = in.readInt();
		this.song_name = in.readString();
		this.song_singer = in.readString();
		this.song_pic = in.readString();
		this.song_album = in.readString();
	}

	public static final Creator<Song> CREATOR = new Creator<Song>() {
		@Override
		public Song createFromParcel(Parcel source) {
			return new Song(source);
		}

		@Override
		public Song[] newArray(int size) {
			return new Song[size];
		}
	};
}
