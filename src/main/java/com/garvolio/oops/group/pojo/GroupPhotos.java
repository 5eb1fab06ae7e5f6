/*
 * Holds a group's photo sets (all photos, a top-ten set, the user's photos and a list of albums)
 * plus last_time and an album count, and moves them between Android components as a Parcelable.
 * writeToParcel and the Parcel constructor use one fixed order for these fields, so a change to
 * either must be mirrored in the other or later fields are read from the wrong bytes.
 */
package com.garvolio.oops.group.pojo;

import android.os.Parcel;
import android.os.Parcelable;

import com.garvolio.oops.common.pojo.Resp;

import java.util.ArrayList;
import java.util.List;

public class GroupPhotos extends Resp implements Parcelable {

    public static final Parcelable.Creator<GroupPhotos> CREATOR = new Parcelable.Creator<GroupPhotos>() {
        @Override
        public GroupPhotos createFromParcel(Parcel source) {
            return new GroupPhotos(source);
        }

        @Override
        public GroupPhotos[] newArray(int size) {
            return new GroupPhotos[size];
        }
    };
    private PhotoList all_photo;
    private PhotoList top10_photo;
    private PhotoList user_photo;
    private List<PhotoList> albums_list;
    public long last_time;
    public int albums_count;//相册数量

    public PhotoList getAll_photo() {
        return all_photo;
    }

    public void setAll_photo(PhotoList all_photo) {
        this.all_photo = all_photo;
    }

    public PhotoList getTop10_photo() {
        return top10_photo;
    }

    public void setTop10_photo(PhotoList top10_photo) {
        this.top10_photo = top10_photo;
    }

    public PhotoList getUser_photo() {
        return user_photo;
    }

    public void setUser_photo(PhotoList user_photo) {
        this.user_photo = user_photo;
    }

    public List<PhotoList> getAlbums_list() {
        return albums_list;
    }

    public void setAlbums_list(List<PhotoList> albums_list) {
        this.albums_list = albums_list;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(this.last_time);
        dest.writeInt(this.albums_count);
        // writeParcelable stores the class name before the contents, and a null PhotoList is
        // written as a marker that readParcelable turns back into null.
        dest.writeParcelable(this.all_photo, flags);
        dest.writeParcelable(this.top10_photo, flags);
        dest.writeParcelable(this.user_photo, flags);
        // writeList sends each album through writeValue, so every entry must be a type that Parcel
        // knows how to write.
        dest.writeList(this.albums_list);
    }

    public GroupPhotos() {
    }

    protected GroupPhotos(Parcel in) {
        this.last_time = in.readLong();
        this.albums_count = in.readInt();
        this.all_photo = in.readParcelable(PhotoList.class.getClassLoader());
        this.top10_photo = in.readParcelable(PhotoList.class.getClassLoader());
        this.user_photo = in.readParcelable(PhotoList.class.getClassLoader());
        // readList appends to an existing list rather than creating one, so the list is allocated
        // first, and a null list written above comes back as this empty list.
        this.albums_list = new ArrayList<>();
        in.readList(this.albums_list, PhotoList.class.getClassLoader());
    }
}
