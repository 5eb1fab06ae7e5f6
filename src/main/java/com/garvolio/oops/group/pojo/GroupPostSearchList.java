/*
 * Holds a total count and a list of Post results from a group post search and parcels them.
 * writeTypedList stores only a length and each post's own fields, so the reader rebuilds the posts
 * with Post.CREATOR. The total is read first to match the write order.
 */
package com.garvolio.oops.group.pojo;

import android.os.Parcel;
import android.os.Parcelable;

import com.garvolio.oops.common.pojo.Resp;
import com.garvolio.oops.postandnews.pojo.Post;

import java.util.List;

public class GroupPostSearchList extends Resp implements Parcelable {

    public int total;
    public List<Post> posts;

    public GroupPostSearchList() {
        super();
    }


    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.total);
        dest.writeTypedList(posts);
    }

    protected GroupPostSearchList(Parcel in) {
        this.total = in.readInt();
        this.posts = in.createTypedArrayList(Post.CREATOR);
    }

    public static final Creator<GroupPostSearchList> CREATOR = new Creator() {
        public GroupPostSearchList createFromParcel(Parcel source) {
            return new GroupPostSearchList(source);
        }

        public GroupPostSearchList[] newArray(int size) {
            return new GroupPostSearchList[size];
        }
    };
}
