/*
 * Page of group posts from a response that can also be parceled. writeToParcel writes gid,
 * last_time, the three counts and the Post children, and the Parcel constructor reads them back in
 * the same order, so the two must always change together.
 */
package com.garvolio.oops.group.pojo;

import android.os.Parcel;
import android.os.Parcelable;

import com.garvolio.oops.common.pojo.Resp;
import com.garvolio.oops.postandnews.pojo.Post;

import java.util.List;

public class GroupPostList extends Resp implements Parcelable {
    /**
     * gid:12
     * last_time:12345678
     * total:2
     * rest_count:1
     * response_count:1
     * children:[Post]
     */

    public int gid;
    public Long last_time = 0L;
    public int total;
    public int rest_count;  //请求完成后未返回的post数量
    public int response_count;
    public List<Post> children;

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.gid);
        // last_time is a boxed Long, so writeValue stores a type tag that lets a null survive;
        // readValue returns an Object, which is why the constructor casts it.
        dest.writeValue(this.last_time);
        dest.writeInt(this.total);
        dest.writeInt(this.rest_count);
        dest.writeInt(this.response_count);
        // A typed list stores no class names, and createTypedArrayList rebuilds each child through
        // Post.CREATOR, so a null list reads back as null.
        dest.writeTypedList(this.children);
    }

    public GroupPostList() {
    }

    protected GroupPostList(Parcel in) {
        this.gid = in.readInt();
        this.last_time = (Long) in.readValue(Long.class.getClassLoader());
        this.total = in.readInt();
        this.rest_count = in.readInt();
        this.response_count = in.readInt();
        this.children = in.createTypedArrayList(Post.CREATOR);
    }

    public static final Parcelable.Creator<GroupPostList> CREATOR = new Parcelable.Creator<GroupPostList>() {
        @Override
        public GroupPostList createFromParcel(Parcel source) {
            return new GroupPostList(source);
        }

        @Override
        public GroupPostList[] newArray(int size) {
            return new GroupPostList[size];
        }
    };
}
