/*
 * Groups a list of Poster items with two link strings, forms the payload of
 * PosterRecommendElement, and is Parcelable.
 */
package com.garvolio.oops.discover.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

public class PosterElement implements Parcelable {
    public String link;

    public String list_link;

    public List<Poster> post_list;

    public static final Parcelable.Creator<PosterElement> CREATOR = new Parcelable.Creator<PosterElement>() {
        public PosterElement createFromParcel(Parcel source) {
            return new PosterElement(source);
        }

        public PosterElement[] newArray(int size) {
            return new PosterElement[size];
        }
    };

    public int describeContents() {
        return 0;
    }

    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(link);
        dest.writeString(list_link);
        // writeList stores each Poster together with its class, which is why the Parcel
        // constructor passes Poster's class loader to readList.
        dest.writeList(post_list);
    }

    public PosterElement() {
    }

    protected PosterElement(Parcel in) {
        link = in.readString();
        list_link = in.readString();
        // readList appends into the list it is given, so the list is created first, and post_list
        // is never null after unparcelling.
        post_list = new ArrayList<>();
        in.readList(post_list, Poster.class.getClassLoader());
    }
}
