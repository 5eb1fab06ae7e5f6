/*
 * Holds a response that carries a list of featured posters, with code and msg exposed through
 * ResponseStatus. The object can be written to and read from a Parcel as msg, then code, then the
 * list.
 */
package com.garvolio.oops.poster.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.garvolio.infrastructure.errors.ResponseStatus;

import com.garvolio.oops.common.pojo.Resp;
import java.util.List;

/**
 * 精选海报集实体类
 */
public class PopularExhibitPosterSet extends Resp implements Parcelable,ResponseStatus {
    public String msg;
    public int code;
    public List<PopularExhibitPoster> list;

    @Override
    public int responseCode() {
        return code;
    }

    @Override
    public String responseMessage() {
        return msg;
    }

    public PopularExhibitPosterSet() {
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Only msg, code and list are parcelled, in that order; nothing inherited from Resp is
        // written.
        dest.writeString(this.msg);
        dest.writeInt(this.code);
        dest.writeTypedList(this.list);
    }

    protected PopularExhibitPosterSet(Parcel in) {
        this.msg = in.readString();
        this.code = in.readInt();
        // List entries are rebuilt with PopularExhibitPoster's CREATOR, matching the
        // writeTypedList call on the write side.
        this.list = in.createTypedArrayList(PopularExhibitPoster.CREATOR);
    }

    public static final Parcelable.Creator<PopularExhibitPosterSet> CREATOR = new Parcelable.Creator<PopularExhibitPosterSet>() {
        public PopularExhibitPosterSet createFromParcel(Parcel source) {
            return new PopularExhibitPosterSet(source);
        }

        public PopularExhibitPosterSet[] newArray(int size) {
            return new PopularExhibitPosterSet[size];
        }
    };
}
