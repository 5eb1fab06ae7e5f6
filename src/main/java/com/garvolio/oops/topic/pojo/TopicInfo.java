/*
 * Describes one topic parsed from JSON by fastjson, which maps keys such as topic_id onto shorter
 * field names. It is the element type parceled inside the list responses and the detail response.
 * writeToParcel and the Parcel constructor walk the ten fields in the same order and nest the
 * TopicHost through its own parceling. Any change to the fields has to be mirrored in both
 * methods.
 */
package com.garvolio.oops.topic.pojo;

import android.os.Parcel;
import android.os.Parcelable;

import com.alibaba.fastjson.annotation.JSONField;
import com.garvolio.oops.common.pojo.Resp;

public class TopicInfo extends Resp implements Parcelable {

    @JSONField(name = "topic_id")
    public int id;

    @JSONField(name = "topic_read_num")
    public int readNum;

    @JSONField(name = "post_count")
    public int postCount;

    @JSONField(name = "topic_attention_num")
    public int attentionNum;

    @JSONField(name = "topic_host")
    public TopicHost host;

    @JSONField(name = "topic_pic")
    public String pic;

    @JSONField(name = "topic_name")
    public String name;

    @JSONField(name = "topic_desc")
    public String desc;

    @JSONField(name = "topic_md5")
    public String topicMd5;

    /**
     * This field has no JSONField annotation, so fastjson matches it to a key named recommend.
     */
    public int recommend;


    public TopicInfo() {
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.id);
        dest.writeInt(this.readNum);
        dest.writeInt(this.postCount);
        dest.writeInt(this.attentionNum);
        // Writes the host's class name before its data; a null host is written as a null marker
        // and read back as null.
        dest.writeParcelable(this.host, flags);
        dest.writeString(this.pic);
        dest.writeString(this.name);
        dest.writeString(this.desc);
        dest.writeString(this.topicMd5);
        dest.writeInt(this.recommend);
    }

    protected TopicInfo(Parcel in) {
        this.id = in.readInt();
        this.readNum = in.readInt();
        this.postCount = in.readInt();
        this.attentionNum = in.readInt();
        this.host = in.readParcelable(TopicHost.class.getClassLoader());
        this.pic = in.readString();
        this.name = in.readString();
        this.desc = in.readString();
        this.topicMd5 = in.readString();
        this.recommend = in.readInt();
    }

    public static final Creator<TopicInfo> CREATOR = new Creator<TopicInfo>() {
        @Override
        public final TopicInfo createFromParcel(Parcel source) {
            return new TopicInfo(source);
        }

        @Override
        public final TopicInfo[] newArray(int size) {
            return new TopicInfo[size];
        }
    };
}
