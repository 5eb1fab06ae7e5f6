/*
 * Holds a total count and a list of VideoPart results, and parcels the list untyped. Fields are
 * written and read in the same order: total first, then the list.
 */
package com.garvolio.oops.group.pojo;

import android.os.Parcel;
import android.os.Parcelable;

import com.garvolio.oops.common.pojo.Resp;

import java.util.ArrayList;
import java.util.List;

public class GroupInnerSearchVideo extends Resp implements Parcelable {


    public int total;
    public List<VideoPart> list;

    public GroupInnerSearchVideo() {
        super();
    }


    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.total);
        // writeList tags each element with its type so it can be rebuilt; the reader passes
        // VideoPart's class loader to resolve those types.
        dest.writeList(this.list);
    }

    protected GroupInnerSearchVideo(Parcel in) {
        this.total = in.readInt();
        // readList appends into an existing list rather than creating one, so a fresh ArrayList
        // must be assigned first; a list written as null therefore comes back empty, not null.
        this.list = new ArrayList<>();
        in.readList(this.list, VideoPart.class.getClassLoader());
    }

    public static final Creator<GroupInnerSearchVideo> CREATOR = new Creator<GroupInnerSearchVideo>() {
        @Override
        public GroupInnerSearchVideo createFromParcel(Parcel source) {
            return new GroupInnerSearchVideo(source);
        }

        @Override
        public GroupInnerSearchVideo[] newArray(int size) {
            return new GroupInnerSearchVideo[size];
        }
    };
}
