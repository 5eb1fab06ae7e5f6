/*
 * Carries one topic's detail response, its TopicInfo, its posts in children and several counts,
 * parsed from JSON by fastjson and moved between components as a Parcel. The Parcel constructor
 * reads the fields in exactly the order writeToParcel writes them, and that order differs from the
 * declaration order. A new field has to go in at the same position in both methods.
 */
package com.garvolio.oops.topic.pojo;

import android.os.Parcel;
import android.os.Parcelable;

import com.alibaba.fastjson.annotation.JSONField;
import com.garvolio.oops.common.pojo.Resp;
import com.garvolio.oops.postandnews.pojo.Post;

import java.util.List;

public class TopicDetailGet extends Resp implements Parcelable {

    /**
     * fastjson fills this from the JSON key topic_null, not from a key matching the field name.
     */
    @JSONField(name = "topic_null")
    public int resultType;

    public List<Post> children;

    public int attention;

    public int response_count;

    public int rest_count;

    public long last_time;

    public int total;

    public TopicInfo topic;


    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.attention);
        dest.writeInt(this.response_count);
        dest.writeInt(this.rest_count);
        dest.writeLong(this.last_time);
        dest.writeInt(this.total);
        // topic may be null, and readParcelable then returns null; the TopicInfo class loader is
        // passed so the nested class can be found.
        dest.writeParcelable(this.topic, flags);
        dest.writeInt(this.resultType);
        dest.writeTypedList(children);
    }

    public TopicDetailGet() {
    }

    protected TopicDetailGet(Parcel in) {
        this.attention = in.readInt();
        this.response_count = in.readInt();
        this.rest_count = in.readInt();
        this.last_time = in.readLong();
        this.total = in.readInt();
        this.topic = in.readParcelable(TopicInfo.class.getClassLoader());
        this.resultType = in.readInt();
        this.children = in.createTypedArrayList(Post.CREATOR);
    }

    public static final Creator<TopicDetailGet> CREATOR = new Creator<TopicDetailGet>() {
        @Override
        public final TopicDetailGet createFromParcel(Parcel source) {
            return new TopicDetailGet(source);
        }

        @Override
        public final TopicDetailGet[] newArray(int size) {
            return new TopicDetailGet[size];
        }
    };
}
