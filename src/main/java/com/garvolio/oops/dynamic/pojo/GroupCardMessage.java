package com.garvolio.oops.dynamic.pojo;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * The message block of a group card (GroupCard.message). Nothing reads its contents, so it holds
 * no fields; it is parceled as an empty object.
 */
public class GroupCardMessage implements Parcelable {

    public GroupCardMessage() {
    }

    protected GroupCardMessage(Parcel in) {
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
    }

    public static final Parcelable.Creator<GroupCardMessage> CREATOR = new Parcelable.Creator<GroupCardMessage>() {
        public GroupCardMessage createFromParcel(Parcel source) {
            return new GroupCardMessage(source);
        }

        public GroupCardMessage[] newArray(int size) {
            return new GroupCardMessage[size];
        }
    };
}
