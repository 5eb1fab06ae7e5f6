/*
 * Holds one song's id, picture, title, artist and album name, and can be built empty, with all
 * five values, or from a Parcel. writeToParcel writes the id as an int and then the four strings,
 * and the Parcel constructor reads them back in that order through CREATOR.
 */
package com.garvolio.oops.search.pojo;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One track (song) that can be attached to a post.
 */
public class Track implements Parcelable {

    public int id;
    public String picture;
    public String title;
    public String artist;
    public String album_name;

    public Track() {
    }

    /**
     * Stores the five values unchanged, with no null checks, so any of the strings may be null.
     */
    public Track(int id, String picture, String title, String artist, String album_name) {
        this.id = id;
        this.picture = picture;
        this.title = title;
        this.artist = artist;
        this.album_name = album_name;
    }

    public int getId() {
        return id;
    }

    public String getPicture() {
        return picture;
    }

    public String getTitle() {
        return title;
    }

    public String getArtist() {
        return artist;
    }

    public String getAlbum_name() {
        return album_name;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.id);
        dest.writeString(this.picture);
        dest.writeString(this.title);
        dest.writeString(this.artist);
        dest.writeString(this.album_name);
    }

    /**
     * The field order here must match writeToParcel; reading in another order would put, say, the
     * artist into title.
     */
    protected Track(Parcel in) {
        this.id = in.readInt();
        this.picture = in.readString();
        this.title = in.readString();
        this.artist = in.readString();
        this.album_name = in.readString();
    }

    public static final Creator<Track> CREATOR = new Creator<Track>() {
        @Override
        public Track createFromParcel(Parcel source) {
            return new Track(source);
        }

        @Override
        public Track[] newArray(int size) {
            return new Track[size];
        }
    };
}
