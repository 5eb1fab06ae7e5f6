/*
 * Parcelable group that pairs two int fields, style and type, with a list of CustomContent
 * entries. The list is written with writeTypedList and read back through CustomContent.CREATOR.
 */
package com.garvolio.oops.discover.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.garvolio.oops.common.pojo.Resp;

import java.util.List;

public class CustomItem extends Resp implements Parcelable {

    public int style;
    public int type;
    public List<CustomContent> data;


    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.style);
        dest.writeInt(this.type);
        // A null list is written as length -1 and read back as null, not as an empty list.
        dest.writeTypedList(this.data);
    }

    public CustomItem() {
    }

    protected CustomItem(Parcel in) {
        this.style = in.readInt();
        this.type = in.readInt();
        // Needs CustomContent.CREATOR to rebuild each element in the order written.
        this.data = in.createTypedArrayList(CustomContent.CREATOR);
    }

    public static final Parcelable.Creator<CustomItem> CREATOR = new Parcelable.Creator<CustomItem>() {
        @Override
        public CustomItem createFromParcel(Parcel source) {
            return new CustomItem(source);
        }

        @Override
        public CustomItem[] newArray(int size) {
            return new CustomItem[size];
        }
    };
}
