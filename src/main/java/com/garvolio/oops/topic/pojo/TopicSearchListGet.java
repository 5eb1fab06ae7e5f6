/*
 * Holds topic search results, a list of TopicInfo plus two counts, and parcels them so they can be
 * passed between components. The Parcel constructor reads the two ints before the list, in the
 * same order writeToParcel writes them.
 */
package com.garvolio.oops.topic.pojo;

import android.os.Parcel;
import android.os.Parcelable;

import com.garvolio.oops.common.pojo.Resp;

import java.util.List;

public class TopicSearchListGet extends Resp implements Parcelable {

    public int response_count;

    public int total;

    public List<TopicInfo> children;

    public TopicSearchListGet() {
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.response_count);
        dest.writeInt(this.total);
        dest.writeTypedList(children);
    }

    protected TopicSearchListGet(Parcel in) {
        this.response_count = in.readInt();
        this.total = in.readInt();
        // Rebuilds each element through TopicInfo.CREATOR; a list written as null is read back as
        // null.
        this.children = in.createTypedArrayList(TopicInfo.CREATOR);
    }

    public static final Creator<TopicSearchListGet> CREATOR = new Creator<TopicSearchListGet>() {
        @Override
        public final TopicSearchListGet createFromParcel(Parcel source) {
            return new TopicSearchListGet(source);
        }

        @Override
        public final TopicSearchListGet[] newArray(int size) {
            return new TopicSearchListGet[size];
        }
    };
}
