/*
 * A Parcelable row of a group card holding three strings, picture, title and detail. They are
 * written and read in that fixed order.
 */
package com.garvolio.oops.dynamic.pojo;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One content row of a group card: picture, title and detail text.
 */
public class GroupCardContent implements Parcelable {
    /**
     * Any of the three strings may be null; Parcel writes and restores null strings as null.
     */
    private String pic;
    private String title;
    private String detail;

    public String getPic() {
        return pic;
    }

    public void setPic(String pic) {
        this.pic = pic;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getDetail() {
        return detail;
    }

    public void setDetail(String detail) {
        this.detail = detail;
    }

    public GroupCardContent() {
    }

    protected GroupCardContent(Parcel in) {
        // The read order must match writeToParcel; since all three fields are strings, a mismatch
        // would swap values rather than fail.
        this.pic = in.readString();
        this.title = in.readString();
        this.detail = in.readString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.pic);
        dest.writeString(this.title);
        dest.writeString(this.detail);
    }

    /**
     * This CREATOR is what lets lists of GroupCardContent be unparceled by type.
     */
    public static final Parcelable.Creator<GroupCardContent> CREATOR = new Parcelable.Creator<GroupCardContent>() {
        public GroupCardContent createFromParcel(Parcel source) {
            return new GroupCardContent(source);
        }

        public GroupCardContent[] newArray(int size) {
            return new GroupCardContent[size];
        }
    };
}
