/*
 * Parcelable model holding style and type ints with a list of CustomContent. It has the same
 * layout as CustomItem, but the list field is named custom. The list is rebuilt through
 * CustomContent.CREATOR in the order written.
 */
package com.garvolio.oops.discover.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.garvolio.oops.common.pojo.Resp;

import java.util.List;

public class Recommend extends Resp implements Parcelable {
    public int style;
    public int type;
    public List<CustomContent> custom;

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.style);
        dest.writeInt(this.type);
        // A null list is written as length -1 and read back as null.
        dest.writeTypedList(this.custom);
    }

    public Recommend() {
    }

    protected Recommend(Parcel in) {
        this.style = in.readInt();
        this.type = in.readInt();
        this.custom = in.createTypedArrayList(CustomContent.CREATOR);
    }

    public static final Parcelable.Creator<Recommend> CREATOR = new Parcelable.Creator<Recommend>() {
        @Override
        public Recommend createFromParcel(Parcel source) {
            return new Recommend(source);
        }

        @Override
        public Recommend[] newArray(int size) {
            return new Recommend[size];
        }
    };
}
