/*
 * Describes one ticker entry with a title, link, picture and numeric id, and flattens itself into
 * an Android Parcel. The fields are written and read back in the same order: three strings, then
 * the int.
 */
package com.garvolio.oops.fansgroup.model;

import android.os.Parcel;
import android.os.Parcelable;

public class FansGroupTickerInfo implements Parcelable {
    public String title;
    public String link;
    public String pic;
    public int id;

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.title);
        dest.writeString(this.link);
        dest.writeString(this.pic);
        dest.writeInt(this.id);
    }

    public FansGroupTickerInfo() {
    }

    /**
     * Must mirror writeToParcel field by field; changing the order on one side alone shifts every
     * later read.
     */
    protected FansGroupTickerInfo(Parcel in) {
        this.title = in.readString();
        this.link = in.readString();
        this.pic = in.readString();
        this.id = in.readInt();
    }

    public static final Creator<FansGroupTickerInfo> CREATOR = new Creator<FansGroupTickerInfo>() {
        @Override
        public FansGroupTickerInfo createFromParcel(Parcel source) {
            return new FansGroupTickerInfo(source);
        }

        @Override
        public FansGroupTickerInfo[] newArray(int size) {
            return new FansGroupTickerInfo[size];
        }
    };
}
