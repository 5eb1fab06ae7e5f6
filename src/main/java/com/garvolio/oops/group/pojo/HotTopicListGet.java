/*
 * Response of hot topics holding total, response_count and TopicInfo children. writeToParcel
 * writes them in that order, and the Parcel constructor reads them back in the same order.
 */
package com.garvolio.oops.group.pojo;

import android.os.Parcel;
import android.os.Parcelable;

import com.garvolio.oops.common.pojo.Resp;
import com.garvolio.oops.topic.pojo.TopicInfo;

import java.util.List;

public class HotTopicListGet extends Resp implements Parcelable {
    public int total;
    public int response_count;
    public List<TopicInfo> children;

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.total);
        dest.writeInt(this.response_count);
        // children is a typed list rebuilt through TopicInfo.CREATOR, and a null list survives as
        // null.
        dest.writeTypedList(children);
    }

    public HotTopicListGet() {
    }

    protected HotTopicListGet(Parcel in) {
        this.total = in.readInt();
        this.response_count = in.readInt();
        children = in.createTypedArrayList(TopicInfo.CREATOR);
    }

    /**
     * Android calls this to rebuild the response from a parcel or to size arrays of it.
     */
    public static final Parcelable.Creator<HotTopicListGet> CREATOR = new Parcelable.Creator<HotTopicListGet>() {
        @Override
        public HotTopicListGet createFromParcel(Parcel source) {
            return new HotTopicListGet(source);
        }

        @Override
        public HotTopicListGet[] newArray(int size) {
            return new HotTopicListGet[size];
        }
    };
}
