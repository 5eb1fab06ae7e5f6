/*
 * Wraps a list of PosterMusic entries with a total and a response_count on top of Resp, and
 * parcels them. Each nested PosterMusic is written and rebuilt through its own CREATOR.
 */
package com.garvolio.oops.poster.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.garvolio.oops.common.pojo.Resp;

import java.util.List;

public class PosterMusicList extends Resp implements Parcelable {
    public int total;
    public List<PosterMusic> list;
    public int response_count;

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The order total, list, response_count must match the constructor. Reading the two ints
        // in a different order would silently swap their values.
        dest.writeInt(this.total);
        dest.writeTypedList(list);
        dest.writeInt(this.response_count);
    }

    public PosterMusicList() {
    }

    protected PosterMusicList(Parcel in) {
        this.total = in.readInt();
        this.list = in.createTypedArrayList(PosterMusic.CREATOR);
        this.response_count = in.readInt();
    }

    public static final Creator<PosterMusicList> CREATOR = new Creator<PosterMusicList>() {
        @Override
        public PosterMusicList createFromParcel(Parcel source) {
            return new PosterMusicList(source);
        }

        @Override
        public PosterMusicList[] newArray(int size) {
            return new PosterMusicList[size];
        }
    };
}
