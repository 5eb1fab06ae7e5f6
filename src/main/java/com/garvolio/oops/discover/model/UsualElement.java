/*
 * Simple recommendation payload of a title, an image and a link, bound from JSON by field name and
 * Parcelable.
 */
package com.garvolio.oops.discover.model;

import android.os.Parcel;
import android.os.Parcelable;

public class UsualElement implements Parcelable {

    public String title;
    public String image;
    public String link;

    public static final Parcelable.Creator<UsualElement> CREATOR = new Parcelable.Creator<UsualElement>() {
        @Override
        public UsualElement createFromParcel(Parcel in) {
            return new UsualElement(in);
        }

        @Override
        public UsualElement[] newArray(int size) {
            return new UsualElement[size];
        }
    };

    public int describeContents() {
        return 0;
    }

    /**
     * Writes title, image and link in that order. The Parcel constructor reads the same three
     * strings in the same order, so both must change together.
     */
    public void writeToParcel(Parcel out, int flags) {
        out.writeString(title);
        out.writeString(image);
        out.writeString(link);
    }

    protected UsualElement(Parcel in) {
        title = in.readString();
        image = in.readString();
        link = in.readString();
    }

    public UsualElement() {
    }
}
