/*
 * StarVideo holds a star group's video state, parsed by fastjson and passed on as a Parcelable.
 * The Parcel constructor must read live, countdown and title in the same order that writeToParcel
 * writes them.
 */
package com.garvolio.oops.search.pojo;

import android.os.Parcel;
import android.os.Parcelable;

import com.garvolio.oops.common.pojo.Resp;

/**
 * Description：星群的视频数据模型
 */
public class StarVideo extends Resp implements Parcelable {

    /**
     * 当前视频的状态
     */
    public int live;

    /**
     * 当前有多少倒计时
     */
    public int countdown;

    /**
     * 当前视频的描述
     */
    public String title;

    public StarVideo() {
    }

    /**
     * This read order matches the writes in writeToParcel: int, int, then string. If the two
     * orders differ, title gets an int's bytes and the counts are shifted.
     */
    protected StarVideo(Parcel in) {
        this.live = in.readInt();
        this.countdown = in.readInt();
        this.title = in.readString();
    }

    public static final Creator<StarVideo> CREATOR = new Creator<StarVideo>() {
        public StarVideo createFromParcel(Parcel source) {
            return new StarVideo(source);
        }

        public StarVideo[] newArray(int size) {
            return new StarVideo[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Java does not care that CREATOR is declared above this method. What matters is that this
        // write order matches the read order in the Parcel constructor.
        dest.writeInt(this.live);
        dest.writeInt(this.countdown);
        dest.writeString(this.title);
    }
}
