/*
 * Carries a page of posts from a fans-group response. It is decoded from JSON, where children
 * becomes postList, and passed between Android components as a Parcelable. A parcel is read back
 * by position, so writeToParcel and the Parcel constructor must handle the same fields in the same
 * order.
 */
package com.garvolio.oops.fansgroup.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.alibaba.fastjson.annotation.JSONField;
import com.garvolio.oops.common.pojo.Resp;
import com.garvolio.oops.postandnews.pojo.Post;

import java.util.List;

public class FansGroupPostList extends Resp implements Parcelable {
    public int uid;
    @JSONField(name = "last_time")
    public long lastTime;
    public int total;
    @JSONField(name = "rest_count")
    public int restCount;
    @JSONField(name = "response_count")
    public int responseCount;
    @JSONField(name = "children")
    public List<Post> postList;

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The order here is the parcel layout: uid, lastTime, total, restCount, responseCount,
        // then the post list. The Parcel constructor reads them in exactly this order.
        dest.writeInt(this.uid);
        dest.writeLong(this.lastTime);
        dest.writeInt(this.total);
        dest.writeInt(this.restCount);
        dest.writeInt(this.responseCount);
        // writeTypedList stores a count followed by each Post. A null list is written as a marker
        // that createTypedArrayList turns back into null.
        dest.writeTypedList(this.postList);
    }

    public FansGroupPostList() {
    }

    protected FansGroupPostList(Parcel in) {
        this.uid = in.readInt();
        this.lastTime = in.readLong();
        this.total = in.readInt();
        this.restCount = in.readInt();
        this.responseCount = in.readInt();
        this.postList = in.createTypedArrayList(Post.CREATOR);
    }

    /**
     * Android looks up this static CREATOR field to rebuild the class from a parcel; it delegates
     * to the protected Parcel constructor.
     */
    public static final Creator<FansGroupPostList> CREATOR = new Creator<FansGroupPostList>() {
        @Override
        public FansGroupPostList createFromParcel(Parcel source) {
            return new FansGroupPostList(source);
        }

        @Override
        public FansGroupPostList[] newArray(int size) {
            return new FansGroupPostList[size];
        }
    };
}
