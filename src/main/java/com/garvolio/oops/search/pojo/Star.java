/*
 * Keeps one star as parsed from JSON and lets it move between components as a Parcelable. fastjson
 * maps the star_id and star_video keys onto star_id and starLive through JSONField, while the
 * other keys match the field names. writeToParcel and the Parcel constructor must list the ten
 * fields in the same order and with matching types, with the live state as a nested Parcelable.
 */
package com.garvolio.oops.search.pojo;

import android.os.Parcel;
import android.os.Parcelable;

import com.alibaba.fastjson.annotation.JSONField;
import com.garvolio.oops.livehall.model.StarLive;

/**
 * One star (idol): id, name, popularity, picture, number of groups, whether the user joined its
 * star group, its rank, birthday and introduction, and its live state (from star_video).
 */
public class Star implements Parcelable {

    /**
     * The name given matches the field name and pins the JSON key to star_id.
     */
    @JSONField(name = "star_id")
    public int star_id;
    public String name;
    public int hot;
    public String picture;
    public int groupnum;
    /**
     * 1 when the user has joined this star's group.
     */
    public int join;
    public int rank;
    public String birthday;
    public String description;

    @JSONField(name = "star_video")
    public StarLive starLive;

    public Star() {
    }

    public int getStar_Id() {
        return star_id;
    }

    public String getName() {
        return name;
    }

    public int getHot() {
        return hot;
    }

    public String getPicture() {
        return picture;
    }

    public int getGroupnum() {
        return groupnum;
    }

    public int getRank() {
        return rank;
    }

    public String getBirthday() {
        return birthday;
    }

    public String getDescription() {
        return description;
    }

    /**
     * Only a join value of 1 counts as joined; 0 and any other value read as false.
     */
    public boolean isJoin() {
        return join == 1;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.star_id);
        dest.writeString(this.name);
        dest.writeInt(this.hot);
        dest.writeString(this.picture);
        dest.writeInt(this.groupnum);
        dest.writeInt(this.join);
        dest.writeInt(this.rank);
        dest.writeString(this.birthday);
        dest.writeString(this.description);
        // starLive is written together with its class name, so it may be null. The reader must use
        // StarLive's class loader to find that class again.
        dest.writeParcelable(this.starLive, flags);
    }

    protected Star(Parcel in) {
        this.star_id = in.readInt();
        this.name = in.readString();
        this.hot = in.readInt();
        this.picture = in.readString();
        this.groupnum = in.readInt();
        this.join = in.readInt();
        this.rank = in.readInt();
        this.birthday = in.readString();
        this.description = in.readString();
        this.starLive = in.readParcelable(StarLive.class.getClassLoader());
    }

    public static final Creator<Star> CREATOR = new Creator<Star>() {
        @Override
        public Star createFromParcel(Parcel source) {
            return new Star(source);
        }

        @Override
        public Star[] newArray(int size) {
            return new Star[size];
        }
    };
}
