/*
 * Pairs a count and a type_name with a list of MusicInfo entries on top of Resp, and lets that set
 * cross a Parcel.
 */
package com.garvolio.oops.poster.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.garvolio.oops.common.pojo.Resp;

import java.util.List;

public class PosterMusic extends Resp implements Parcelable {
    public int count;
    public String type_name;
    public List<MusicInfo> music_list;

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The fields go out as count, type_name, music_list, and the Parcel constructor reads them
        // back in exactly that order. A null music_list comes back as null.
        dest.writeInt(this.count);
        dest.writeString(this.type_name);
        dest.writeTypedList(music_list);
    }

    public PosterMusic() {
    }

    protected PosterMusic(Parcel in) {
        this.count = in.readInt();
        this.type_name = in.readString();
        this.music_list = in.createTypedArrayList(MusicInfo.CREATOR);
    }

    public static final Creator<PosterMusic> CREATOR = new Creator<PosterMusic>() {
        @Override
        public PosterMusic createFromParcel(Parcel source) {
            return new PosterMusic(source);
        }

        @Override
        public PosterMusic[] newArray(int size) {
            return new PosterMusic[size];
        }
    };
}
