/*
 * A Parcelable card of several pictures: an int order followed by a typed list of
 * MorePicCardContent. Both are read back in the order writeToParcel wrote them.
 */
package com.garvolio.oops.dynamic.pojo;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

/**
 * A card of several pictures (1+3): its place among the cards and its pictures.
 */
public class MorePicCard implements Parcelable {
    private int order;
    /**
     * May be null; a null list is written and restored as null.
     */
    private ArrayList<MorePicCardContent> content;

    public int getOrder() {
        return order;
    }

    public void setOrder(int order) {
        this.order = order;
    }

    public ArrayList<MorePicCardContent> getContent() {
        return content;
    }

    public void setContent(ArrayList<MorePicCardContent> content) {
        this.content = content;
    }

    public MorePicCard() {
    }

    protected MorePicCard(Parcel in) {
        this.order = in.readInt();
        // Each picture is rebuilt through MorePicCardContent.CREATOR, so this line depends on that
        // class's own read order.
        this.content = in.createTypedArrayList(MorePicCardContent.CREATOR);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.order);
        // writeTypedList writes each item through its own writeToParcel, matching the
        // createTypedArrayList read above.
        dest.writeTypedList(this.content);
    }

    public static final Parcelable.Creator<MorePicCard> CREATOR = new Parcelable.Creator<MorePicCard>() {
        public MorePicCard createFromParcel(Parcel source) {
            return new MorePicCard(source);
        }

        public MorePicCard[] newArray(int size) {
            return new MorePicCard[size];
        }
    };
}
