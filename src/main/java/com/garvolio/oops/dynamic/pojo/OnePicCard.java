/*
 * A Parcelable single-picture card: an int order, the picture string and a link string. It is
 * parceled in exactly that order by writeToParcel and the Parcel constructor.
 */
package com.garvolio.oops.dynamic.pojo;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A card of one long picture: its place among the cards, the picture and the link a tap opens.
 */
public class OnePicCard implements Parcelable {
    private int order;
    private String pic;
    /**
     * May be null; readString restores a null written by writeString.
     */
    private String link;

    public int getOrder() {
        return order;
    }

    public void setOrder(int order) {
        this.order = order;
    }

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

    public OnePicCard() {
    }

    /**
     * The reads follow writeToParcel: the int first, then pic, then link. Reordering either side
     * would put the link into pic or the other way round.
     */
    protected OnePicCard(Parcel in) {
        this.order = in.readInt();
        this.pic = in.readString();
        this.link = in.readString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.order);
        dest.writeString(this.pic);
        dest.writeString(this.link);
    }

    /**
     * The Parcelable contract needs this public static CREATOR to rebuild the card from a Parcel.
     */
    public static final Parcelable.Creator<OnePicCard> CREATOR = new Parcelable.Creator<OnePicCard>() {
        public OnePicCard createFromParcel(Parcel source) {
            return new OnePicCard(source);
        }

        public OnePicCard[] newArray(int size) {
            return new OnePicCard[size];
        }
    };
}
