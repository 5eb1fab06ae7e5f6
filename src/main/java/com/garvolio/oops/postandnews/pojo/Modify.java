/*
 * Response type with id, name, long time and icon fields that can also be written to and rebuilt
 * from an Android Parcel.
 */
package com.garvolio.oops.postandnews.pojo;

import android.os.Parcel;
import android.os.Parcelable;

import com.garvolio.oops.common.pojo.Resp;

public class Modify extends Resp implements Parcelable {

    public int modify_id;

    public String modify_name;

    public long modify_time;

    public String modify_icon;

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.modify_id);
        dest.writeString(this.modify_name);
        dest.writeLong(this.modify_time);
        dest.writeString(this.modify_icon);
    }

    public Modify() {
    }

    protected Modify(Parcel in) {
        this.modify_id = in.readInt();
        this.modify_name = in.readString();
        this.modify_time = in.readLong();
        this.modify_icon = in.readString();
    }

    /**
     * CREATOR rebuilds instances through the protected constructor and allocates Modify arrays.
     */
    public static final Parcelable.Creator<Modify> CREATOR = new Parcelable.Creator<Modify>() {
        @Override
        public Modify createFromParcel(Parcel source) {
            return new Modify(source);
        }

        @Override
        public Modify[] newArray(int size) {
            return new Modify[size];
        }
    };
}
