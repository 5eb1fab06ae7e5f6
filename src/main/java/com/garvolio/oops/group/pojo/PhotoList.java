/*
 * Holds an album's fields and its first photos and passes them through a Parcel. writeToParcel
 * writes the six scalar fields and then the photos as a typed list of Photo. The Parcel
 * constructor reads them back in the same order, rebuilding each photo through Photo.CREATOR.
 * Because a null list is written as an empty one, an album read back from a Parcel written here
 * has a non-null photo_list.
 */
package com.garvolio.oops.group.pojo;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

/**
 * One album of a group (all_photo, top10_photo, user_photo and albums_list of GroupPhotos): its
 * id, owner, title, description, photo count, date and first photos.
 */
public class PhotoList implements Parcelable {

    private String albums_id;
    private int uid;
    private String title;
    private String content;
    private int photo_num;
    private String create_date;
    /**
     * Null until set when the album is built through the setters; the Parcel path turns a null
     * list into an empty one.
     */
    private List<Photo> photo_list;

    public PhotoList() {
    }

    public String getAlbums_id() {
        return albums_id;
    }

    public void setAlbums_id(String albums_id) {
        this.albums_id = albums_id;
    }

    public int getUid() {
        return uid;
    }

    public void setUid(int uid) {
        this.uid = uid;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public int getPhoto_num() {
        return photo_num;
    }

    public void setPhoto_num(int photo_num) {
        this.photo_num = photo_num;
    }

    public String getCreate_date() {
        return create_date;
    }

    public void setCreate_date(String create_date) {
        this.create_date = create_date;
    }

    public List<Photo> getPhoto_list() {
        return photo_list;
    }

    public void setPhoto_list(List<Photo> photo_list) {
        this.photo_list = photo_list;
    }

    protected PhotoList(Parcel in) {
        albums_id = in.readString();
        uid = in.readInt();
        title = in.readString();
        content = in.readString();
        photo_num = in.readInt();
        create_date = in.readString();
        // createTypedArrayList reads the count and then one Photo per entry through Photo.CREATOR;
        // a count of 0 gives an empty list.
        photo_list = in.createTypedArrayList(Photo.CREATOR);
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(albums_id);
        dest.writeInt(uid);
        dest.writeString(title);
        dest.writeString(content);
        dest.writeInt(photo_num);
        dest.writeString(create_date);
        // A null list is written as an empty list, so the read in the Parcel constructor finds a
        // count of 0 and builds an empty ArrayList instead of returning null. For example, an
        // album with photo_list null comes back with photo_list of size 0.
        dest.writeTypedList(photo_list != null ? photo_list : new ArrayList<Photo>());
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<PhotoList> CREATOR = new Creator<PhotoList>() {
        @Override
        public PhotoList createFromParcel(Parcel in) {
            return new PhotoList(in);
        }

        @Override
        public PhotoList[] newArray(int size) {
            return new PhotoList[size];
        }
    };
}
