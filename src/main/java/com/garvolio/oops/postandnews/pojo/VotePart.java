/*
 * Describes a poll as plain data, with its options as bare strings rather than VoteItem objects,
 * and passes it through a Parcel. The field order is type, end time, end display text, title, then
 * options.
 */
package com.garvolio.oops.postandnews.pojo;

import android.os.Parcel;
import android.os.Parcelable;

import com.garvolio.oops.common.pojo.Resp;

import java.util.List;

public class VotePart extends Resp implements Parcelable {
    public int vote_type;
    public long vote_end_time;
    public String vote_end_display_time;
    public String vote_title;
    public List<String> vote_items;

    public VotePart() {
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.vote_type);
        dest.writeLong(this.vote_end_time);
        dest.writeString(this.vote_end_display_time);
        dest.writeString(this.vote_title);
        // writeStringList accepts null, and createStringArrayList then gives null back, so
        // vote_items may be null after unparceling.
        dest.writeStringList(this.vote_items);
    }

    protected VotePart(Parcel in) {
        this.vote_type = in.readInt();
        // vote_end_time is a long written right after the int type. The reading order must match
        // this.
        this.vote_end_time = in.readLong();
        this.vote_end_display_time = in.readString();
        this.vote_title = in.readString();
        this.vote_items = in.createStringArrayList();
    }

    public static final Creator<VotePart> CREATOR = new Creator<VotePart>() {
        @Override
        public VotePart createFromParcel(Parcel source) {
            return new VotePart(source);
        }

        @Override
        public VotePart[] newArray(int size) {
            return new VotePart[size];
        }
    };
}
