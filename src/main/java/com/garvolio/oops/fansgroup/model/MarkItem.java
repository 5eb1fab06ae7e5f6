/*
 * Holds the name and a 0/1 status for one mark entry, and writes both to an Android Parcel, name
 * first, then status. Mark treats status 1 as present for live and announcement.
 */
package com.garvolio.oops.fansgroup.model;

import android.os.Parcel;
import android.os.Parcelable;

public class MarkItem implements Parcelable {
    public String name;
    public int status; //(0:无 1:有)

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.name);
        dest.writeInt(this.status);
    }

    public MarkItem() {
    }

    /**
     * Reads in the order writeToParcel writes.
     */
    protected MarkItem(Parcel in) {
        this.name = in.readString();
        this.status = in.readInt();
    }

    public static final Creator<MarkItem> CREATOR = new Creator<MarkItem>() {
        @Override
        public MarkItem createFromParcel(Parcel source) {
            return new MarkItem(source);
        }

        @Override
        public MarkItem[] newArray(int size) {
            return new MarkItem[size];
        }
    };
}
