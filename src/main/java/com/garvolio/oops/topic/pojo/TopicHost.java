/*
 * Holds a topic host's picture, nickname and id, with JSON keys mapped by fastjson annotations,
 * and flattens them into a Parcel when an owning TopicInfo is parceled. The Parcel constructor
 * must read the three values in the order writeToParcel writes them.
 */
package com.garvolio.oops.topic.pojo;

import android.os.Parcel;
import android.os.Parcelable;

import com.alibaba.fastjson.annotation.JSONField;
import com.garvolio.oops.common.pojo.Resp;

public class TopicHost extends Resp implements Parcelable {

    @JSONField(name = "topic_host_pic")
    public String hostPic;

    @JSONField(name = "topic_host_nick")
    public String hostNick;

    @JSONField(name = "topic_host_id")
    public int hostID;



    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // writeString accepts null, so a missing picture or nickname comes back as null.
        dest.writeString(this.hostPic);
        dest.writeString(this.hostNick);
        dest.writeInt(this.hostID);
    }

    public TopicHost() {
    }

    protected TopicHost(Parcel in) {
        this.hostPic = in.readString();
        this.hostNick = in.readString();
        this.hostID = in.readInt();
    }

    public static final Creator<TopicHost> CREATOR = new Creator<TopicHost>() {
        @Override
        public final TopicHost createFromParcel(Parcel source) {
            return new TopicHost(source);
        }

        @Override
        public final TopicHost[] newArray(int size) {
            return new TopicHost[size];
        }
    };
}
