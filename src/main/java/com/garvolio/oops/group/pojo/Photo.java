/*
 * Holds one album photo, filled through its setters or rebuilt from a Parcel, so it can travel
 * between Android components. The Parcel constructor reads the four fields in the same order
 * writeToParcel writes them (id, url, date, up count), and CREATOR is what Parcel uses to rebuild
 * single photos and arrays of them.
 */
package com.garvolio.oops.group.pojo;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One photo of a group album (photo_list entries of the album replies).
 */
public class Photo implements Parcelable {

    private int photo_id;
    private String photo_url;
    private String create_date;
    private int up_num;

    public Photo() {
    }

    public int getPhoto_id() {
        return photo_id;
    }

    public void setPhoto_id(int photo_id) {
        this.photo_id = photo_id;
    }

    public String getPhoto_url() {
        return photo_url;
    }

    public void setPhoto_url(String photo_url) {
        this.photo_url = photo_url;
    }

    public String getCreate_date() {
        return create_date;
    }

    public void setCreate_date(String create_date) {
        this.create_date = create_date;
    }

    public int getUp_num() {
        return up_num;
    }

    public void setUp_num(int up_num) {
        this.up_num = up_num;
    }

    /**
     * Reads must mirror writeToParcel field by field; reordering only one side would shift values,
     * for example reading the id's int as the start of photo_url.
     */
    protected Photo(Parcel in) {
        photo_id = in.readInt();
        photo_url = in.readString();
        create_date = in.readString();
        up_num = in.readInt();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(photo_id);
        dest.writeString(photo_url);
        dest.writeString(create_date);
        dest.writeInt(up_num);
    }

    @Override
    public int describeContents() {
        // No file descriptors are written, so no content flags are reported.
        return 0;
    }

    public static final Creator<Photo> CREATOR = new Creator<Photo>() {
        @Override
        public Photo createFromParcel(Parcel in) {
            return new Photo(in);
        }

        @Override
        public Photo[] newArray(int size) {
            return new Photo[size];
        }
    };
}
