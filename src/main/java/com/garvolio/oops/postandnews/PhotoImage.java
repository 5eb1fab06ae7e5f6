/*
 * Pairs an image URL with its index and makes the pair parcelable, writing the URL before the
 * index and reading them back in that same order.
 */
package com.garvolio.oops.postandnews;

import android.os.Parcel;
import android.os.Parcelable;

public class PhotoImage implements Parcelable {

    public String imageUrl;
    public int imageIndex;

    /**
     * Used for direct construction; the Parcel constructor below is reached only through CREATOR.
     */
    public PhotoImage(String imageUrl, int imageIndex) {
        this.imageUrl = imageUrl;
        this.imageIndex = imageIndex;
    }

    protected PhotoImage(Parcel in) {
        imageUrl = in.readString();
        imageIndex = in.readInt();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(imageUrl);
        dest.writeInt(imageIndex);
    }

    public static final Creator<PhotoImage> CREATOR = new Creator<PhotoImage>() {
        @Override
        public PhotoImage createFromParcel(Parcel in) {
            return new PhotoImage(in);
        }

        @Override
        public PhotoImage[] newArray(int size) {
            return new PhotoImage[size];
        }
    };
}
