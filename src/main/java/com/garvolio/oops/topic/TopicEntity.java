/*
 * Parcelable pair of a topic id and a topic name. It has an empty constructor and one that sets
 * both fields.
 */
package com.garvolio.oops.topic;

import android.os.Parcel;
import android.os.Parcelable;

public class TopicEntity implements Parcelable{
    public int topicId;
    public String topicName;

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Write order must match the read order in the Parcel constructor.
        dest.writeInt(this.topicId);
        dest.writeString(this.topicName);
    }

    public TopicEntity(int topicId, String topicName){
        this.topicId = topicId;
        this.topicName = topicName;
    }

    public TopicEntity(){

    }

    /**
     * Reads the id, then the name, mirroring writeToParcel.
     */
    protected TopicEntity(Parcel in) {
        this.topicId = in.readInt();
        this.topicName = in.readString();
    }

    public static final Parcelable.Creator<TopicEntity> CREATOR = new Parcelable.Creator<TopicEntity>() {
        @Override
        public TopicEntity createFromParcel(Parcel source) {
            return new TopicEntity(source);
        }

        @Override
        public TopicEntity[] newArray(int size) {
            return new TopicEntity[size];
        }
    };
}
