/*
 * Holds one banner entry and lets it pass between Android components as a Parcelable.
 * writeToParcel writes pic, title and link as strings, and the Parcel constructor, reached through
 * CREATOR, reads them back in that same order.
 */
package com.garvolio.oops.plaza.pojo;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One ticker (banner) entry: picture, title and the link it opens.
 */
public class Ticker implements Parcelable {

    public String pic;
    public String title;
    public String link;

    public Ticker() {
    }

    /**
     * Reads must follow the write order in writeToParcel exactly, or strings land in the wrong
     * fields without any error.
     */
    protected Ticker(Parcel in) {
        this.pic = in.readString();
        this.title = in.readString();
        this.link = in.readString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.pic);
        dest.writeString(this.title);
        dest.writeString(this.link);
    }

    public static final Parcelable.Creator<Ticker> CREATOR = new Parcelable.Creator<Ticker>() {
        @Override
        public Ticker createFromParcel(Parcel source) {
            return new Ticker(source);
        }

        @Override
        public Ticker[] newArray(int size) {
            return new Ticker[size];
        }
    };
}
