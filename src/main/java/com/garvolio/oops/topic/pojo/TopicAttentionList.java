/*
 * Holds a page of topics from a response, with counts and a time value, and moves it between
 * Android components as a Parcel. writeToParcel and the Parcel constructor must write and read the
 * fields in the same order, and the platform rebuilds instances through CREATOR.
 */
package com.garvolio.oops.topic.pojo;

import android.os.Parcel;
import android.os.Parcelable;

import com.garvolio.oops.common.pojo.Resp;

import java.util.List;

public class TopicAttentionList extends Resp implements Parcelable {

    public int total;
    public int response_count;
    public int rest_count;


    public List<TopicInfo> children;


    public long last_time;
    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.total);
        dest.writeInt(this.response_count);
        dest.writeInt(this.rest_count);
        // A null children list is written as a marker and read back as null, not as an empty list.
        dest.writeTypedList(children);
        dest.writeLong(this.last_time);
    }

    public TopicAttentionList() {
    }

    protected TopicAttentionList(Parcel in) {
        this.total = in.readInt();
        this.response_count = in.readInt();
        this.rest_count = in.readInt();
        this.children = in.createTypedArrayList(TopicInfo.CREATOR);
        this.last_time = in.readLong();
    }

    public static final Creator<TopicAttentionList> CREATOR = new Creator<TopicAttentionList>() {
        @Override
        public final TopicAttentionList createFromParcel(Parcel source) {
            return new TopicAttentionList(source);
        }

        @Override
        public final TopicAttentionList[] newArray(int size) {
            return new TopicAttentionList[size];
        }
    };
}
