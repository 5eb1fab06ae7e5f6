/*
 * Holds one topic, bound from JSON and Parcelable. @JSONField maps the topic_* keys to shorter
 * names, for example topic_id to id and topic_update_time_s to updateTime, while
 * read_update_time_s goes to the separate readUpdateTime field. post_count, list_link and link
 * bind by their own names. All sixteen fields travel through the parcel in one fixed order.
 */
package com.garvolio.oops.discover.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.alibaba.fastjson.annotation.JSONField;

public class TopicElement implements Parcelable {

    @JSONField(name = "topic_pic")
    public String pic;

    @JSONField(name = "is_official")
    public int isOfficial;

    /**
     * The annotation uses the same name as the field, so the key it binds to is unchanged.
     */
    @JSONField(name = "topic_create_time_s")
    public String topic_create_time_s;

    @JSONField(name = "topic_name")
    public String name;

    @JSONField(name = "topic_update_time_s")
    public String updateTime;

    @JSONField(name = "topic_attention_num")
    public int attentionNum;

    @JSONField(name = "topic_desc")
    public String desc;

    @JSONField(name = "topic_host_id")
    public int topic_host_id;

    @JSONField(name = "topic_md5")
    public String topicMd5;
    public int post_count;

    @JSONField(name = "topic_id")
    public int id;

    @JSONField(name = "read_update_time_s")
    public String readUpdateTime;

    @JSONField(name = "topic_read_num")
    public int readNum;

    @JSONField(name = "is_in_blacklist")
    public int isInBlacklist;
    public String list_link;
    public String link;

    public static final Parcelable.Creator<TopicElement> CREATOR = new Parcelable.Creator<TopicElement>() {
        public TopicElement createFromParcel(Parcel source) {
            return new TopicElement(source);
        }

        public TopicElement[] newArray(int size) {
            return new TopicElement[size];
        }
    };

    /**
     * Sets only pic, from the given value; every other field keeps its default of null or 0.
     */
    public TopicElement(String defaultPid) {
        pic = defaultPid;
    }

    public TopicElement() {

    }


    public int describeContents() {
        return 0;
    }

    /**
     * Writes 9 strings and 7 ints interleaved, starting with pic and isOfficial. The Parcel
     * constructor mirrors this line for line, so a field added here must be read at the same
     * position there, or every later value shifts.
     */
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(pic);
        dest.writeInt(isOfficial);
        dest.writeString(topic_create_time_s);
        dest.writeString(name);
        dest.writeString(updateTime);
        dest.writeInt(attentionNum);
        dest.writeString(desc);
        dest.writeInt(topic_host_id);
        dest.writeString(topicMd5);
        dest.writeInt(post_count);
        dest.writeInt(id);
        dest.writeString(readUpdateTime);
        dest.writeInt(readNum);
        dest.writeInt(isInBlacklist);
        dest.writeString(list_link);
        dest.writeString(link);
    }

    protected TopicElement(Parcel in) {
        pic = in.readString();
        isOfficial = in.readInt();
        topic_create_time_s = in.readString();
        name = in.readString();
        updateTime = in.readString();
        attentionNum = in.readInt();
        desc = in.readString();
        topic_host_id = in.readInt();
        topicMd5 = in.readString();
        post_count = in.readInt();
        id = in.readInt();
        readUpdateTime = in.readString();
        readNum = in.readInt();
        isInBlacklist = in.readInt();
        list_link = in.readString();
        link = in.readString();
    }
}
