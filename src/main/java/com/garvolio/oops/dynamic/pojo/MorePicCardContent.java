/*
 * A Parcelable picture entry of a several-picture card: the picture string and the link string,
 * parceled in that order.
 */
package com.garvolio.oops.dynamic.pojo;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One picture of a several-picture card and the link a tap on it opens.
 */
public class MorePicCardContent implements Parcelable {
    private String pic;
    private String link;

    public String getPic() {
        return pic;
    }

    public void setPic(String pic) {
        this.pic = pic;
    }

    public String getLink() {
        return link;
    }

    public void setLink(String link) {
        this.link = link;
    }

    public MorePicCardContent() {
    }

    /**
     * The reads must follow the write order, pic then link. Both are strings, so swapping them
     * would silently exchange the two values.
     */
    protected MorePicCardContent(Parcel in) {
        this.pic = in.readString();
        this.link = in.readString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.pic);
        dest.writeString(this.link);
    }

    /**
     * MorePicCard uses this CREATOR to rebuild its content list.
     */
    public static final Parcelable.Creator<MorePicCardContent> CREATOR = new Parcelable.Creator<MorePicCardContent>() {
        public MorePicCardContent createFromParcel(Parcel source) {
            return new MorePicCardContent(source);
        }

        public MorePicCardContent[] newArray(int size) {
            return new MorePicCardContent[size];
        }
    };
}
