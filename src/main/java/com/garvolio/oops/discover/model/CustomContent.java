/*
 * Parcelable model of one content entry: an id, a link, a picture, a title and a description.
 * writeToParcel and the Parcel constructor must stay in the same field order, one int followed by
 * four strings. CREATOR rebuilds instances through that constructor.
 */
package com.garvolio.oops.discover.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.garvolio.oops.common.pojo.Resp;

public class CustomContent extends Resp implements Parcelable {

    public int id;
    public String link;
    public String pic;
    public String title;
    public String desc;

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.id);
        dest.writeString(this.link);
        dest.writeString(this.pic);
        dest.writeString(this.title);
        dest.writeString(this.desc);
    }

    public CustomContent() {
    }

    protected CustomContent(Parcel in) {
        this.id = in.readInt();
        this.link = in.readString();
        this.pic = in.readString();
        this.title = in.readString();
        this.desc = in.readString();
    }

    /**
     * Android looks up this static CREATOR field to rebuild instances from a Parcel.
     */
    public static final Parcelable.Creator<CustomContent> CREATOR = new Parcelable.Creator<CustomContent>() {
        @Override
        public CustomContent createFromParcel(Parcel source) {
            return new CustomContent(source);
        }

        @Override
        public CustomContent[] newArray(int size) {
            return new CustomContent[size];
        }
    };
}
