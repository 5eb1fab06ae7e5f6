/*
 * Describes one post in a PosterElement's post_list, bound from JSON by field name and Parcelable
 * so it can be passed between components. views is the only int; every other field, gid and id
 * included, is a String.
 */
package com.garvolio.oops.discover.model;

import android.os.Parcel;
import android.os.Parcelable;

public class Poster implements Parcelable {

    public String description;
    public int views;
    public String url;
    public String title;

    public String shares;
    public String createtime;
    public String user_img;

    public String gid;
    public String author;
    public String group_name;
    public String id;
    public String thumb;

    public static final Parcelable.Creator<Poster> CREATOR = new Parcelable.Creator<Poster>() {
        public Poster createFromParcel(Parcel source) {
            return new Poster(source);
        }

        public Poster[] newArray(int size) {
            return new Poster[size];
        }
    };

    public int describeContents() {
        return 0;
    }

    /**
     * Writes 12 values in declaration order: description, the int views, then ten strings. The
     * Parcel constructor must read them back in exactly this order; reading views with readString,
     * for example, would misalign every field after it.
     */
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(description);
        dest.writeInt(views);
        dest.writeString(url);
        dest.writeString(title);
        dest.writeString(shares);
        dest.writeString(createtime);
        dest.writeString(user_img);
        dest.writeString(gid);
        dest.writeString(author);
        dest.writeString(group_name);
        dest.writeString(id);
        dest.writeString(thumb);
    }

    public Poster() {
    }

    protected Poster(Parcel in) {
        description = in.readString();
        views = in.readInt();
        url = in.readString();
        title = in.readString();
        shares = in.readString();
        createtime = in.readString();
        user_img = in.readString();
        gid = in.readString();
        author = in.readString();
        group_name = in.readString();
        id = in.readString();
        thumb = in.readString();
    }
}
