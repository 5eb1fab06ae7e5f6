/*
 * Parcelable model of one entry with an id, title, icon, link, version and sort. Two ints bracket
 * four strings, and writeToParcel and the Parcel constructor must keep that exact order. CREATOR
 * rebuilds instances through the Parcel constructor.
 */
package com.garvolio.oops.discover.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.garvolio.oops.common.pojo.Resp;

public class EntryItem extends Resp implements Parcelable {

    public int id;
    public String title;
    public String icon;
    public String link;
    public String version;
    public int sort;

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.id);
        dest.writeString(this.title);
        dest.writeString(this.icon);
        dest.writeString(this.link);
        dest.writeString(this.version);
        dest.writeInt(this.sort);
    }

    public EntryItem() {
    }

    protected EntryItem(Parcel in) {
        this.id = in.readInt();
        this.title = in.readString();
        this.icon = in.readString();
        this.link = in.readString();
        this.version = in.readString();
        // sort is read last because it is written last.
        this.sort = in.readInt();
    }

    public static final Parcelable.Creator<EntryItem> CREATOR = new Parcelable.Creator<EntryItem>() {
        @Override
        public EntryItem createFromParcel(Parcel source) {
            return new EntryItem(source);
        }

        @Override
        public EntryItem[] newArray(int size) {
            return new EntryItem[size];
        }
    };
}
