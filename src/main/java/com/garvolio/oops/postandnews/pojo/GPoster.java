/*
 * Response type for a poster's id, title, times, thumbnail, URL and view count that can also
 * travel through an Android Parcel.
 */
package com.garvolio.oops.postandnews.pojo;

import android.os.Parcel;
import android.os.Parcelable;

import com.garvolio.oops.common.pojo.Resp;

public class GPoster extends Resp implements Parcelable {
    public int poster_id;

    public String poster_title;

    public String poster_time;

    public String poster_utime;

    public String poster_thumb;

    public String poster_url;

    public int    poster_view_num;

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.poster_id);
        dest.writeString(this.poster_title);
        dest.writeString(this.poster_time);
        dest.writeString(this.poster_utime);
        dest.writeString(this.poster_thumb);
        dest.writeString(this.poster_url);
        dest.writeInt(this.poster_view_num);
    }

    public GPoster() {
    }

    /**
     * Reads in write order: an int, five strings, then an int.
     */
    protected GPoster(Parcel in) {
        this.poster_id = in.readInt();
        this.poster_title = in.readString();
        this.poster_time = in.readString();
        this.poster_utime = in.readString();
        this.poster_thumb = in.readString();
        this.poster_url = in.readString();
        this.poster_view_num = in.readInt();
    }

    /**
     * CREATOR rebuilds instances through the protected constructor; the Parcelable contract
     * requires it as a public static field.
     */
    public static final Parcelable.Creator<GPoster> CREATOR = new Parcelable.Creator<GPoster>() {
        public GPoster createFromParcel(Parcel source) {
            return new GPoster(source);
        }

        public GPoster[] newArray(int size) {
            return new GPoster[size];
        }
    };
}
