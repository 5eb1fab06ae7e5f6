/*
 * Holds one background music entry: id, type, type name, singer and title. It extends Resp and can
 * be written to and read from a Parcel with those five fields.
 */
package com.garvolio.oops.poster.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.garvolio.oops.common.pojo.Resp;

/**
 * 背景音乐
 */

public class MusicInfo extends Resp implements Parcelable {
    public int music_id;
    public int music_type;
    public String type_name;
    public String singer;
    public String music_name;

    @Override
    public String toString() {
        return "PosterMusic{" +
                ", music_id=" + music_id +
                ", music_type=" + music_type +
                ", type_name='" + type_name + '\'' +
                ", singer='" + singer + '\'' +
                ", music_name='" + music_name + '\'' +
                '}';
    }

    public MusicInfo() {
    }

    /**
     * Sets only the id; the other fields keep their defaults of 0 or null.
     */
    public MusicInfo(int music_id) {
        this.music_id = music_id;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Only these five fields are parcelled; nothing inherited from Resp is written.
        dest.writeInt(this.music_id);
        dest.writeInt(this.music_type);
        dest.writeString(this.type_name);
        dest.writeString(this.singer);
        dest.writeString(this.music_name);
    }

    protected MusicInfo(Parcel in) {
        this.music_id = in.readInt();
        this.music_type = in.readInt();
        this.type_name = in.readString();
        this.singer = in.readString();
        this.music_name = in.readString();
    }

    public static final Parcelable.Creator<MusicInfo> CREATOR = new Parcelable.Creator<MusicInfo>() {
        public MusicInfo createFromParcel(Parcel source) {
            return new MusicInfo(source);
        }

        public MusicInfo[] newArray(int size) {
            return new MusicInfo[size];
        }
    };
}
