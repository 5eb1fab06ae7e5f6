/*
 * Extends MicroVideo with a title and a p_tag string list, and in the parcel it places both after
 * the parent's data.
 */
package com.garvolio.oops.group.pojo;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

public class GroupPostMicroVideo extends MicroVideo {

    /**
     * title : 测试小视频
     */

    public String title;
    public List<String> p_tag;

    public GroupPostMicroVideo() {
    }

    protected GroupPostMicroVideo(Parcel in) {
        // The parent must read first because its writeToParcel wrote first, and the title and tags
        // sit after its data in the stream.
        super(in);
        this.title = in.readString();
        p_tag = in.createStringArrayList();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeString(this.title);
        dest.writeStringList(this.p_tag);
    }

    /**
     * This CREATOR hides the parent's, so parceling this class rebuilds a GroupPostMicroVideo and
     * not a plain MicroVideo.
     */
    public static final Parcelable.Creator<GroupPostMicroVideo> CREATOR = new Parcelable.Creator<GroupPostMicroVideo>() {
        @Override
        public GroupPostMicroVideo createFromParcel(Parcel source) {
            return new GroupPostMicroVideo(source);
        }

        @Override
        public GroupPostMicroVideo[] newArray(int size) {
            return new GroupPostMicroVideo[size];
        }
    };
}
