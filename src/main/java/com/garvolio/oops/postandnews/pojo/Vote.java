/*
 * Holds a poll attached to a post: its type, counts, whether the current user voted, whether it
 * has closed, its options and its deadline. It is parsed from JSON and parceled inside Post.
 * writeToParcel and the Parcel constructor keep one field order: the ints first, then the option
 * list, then the deadline as a long and its display text.
 */
package com.garvolio.oops.postandnews.pojo;

import android.os.Parcel;
import android.os.Parcelable;

import com.garvolio.oops.common.pojo.Resp;

import java.util.ArrayList;
import java.util.List;

public class Vote extends Resp implements Parcelable {
    public int gid; //小组id
    public int pid; //所属贴id
    public int vote_id; //投票id
    public String vote_title; //标题
    public int vote_type; //投票类型 1.单选 2.多选
    public int vote_num; //参与投票人数（参与投票的总票数）
    public int vote_user_num; //所有投票项的投票总数
    public int is_vote; //用户是否参与过该投票0（没有参与过），1（参与过）
    public int is_end; //是否已经截止投票 1.是 0.否
    public int item_count; //选项总数
    public List<VoteItem> vote_items; //选项
    public long vote_end_time; //截止时间（时间戳） 大于0 才表示有截止时间
    public String vote_end_display_time; //截止时间文本

    public Vote() {
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.gid);
        dest.writeInt(this.pid);
        dest.writeInt(this.vote_id);
        dest.writeString(this.vote_title);
        dest.writeInt(this.vote_type);
        dest.writeInt(this.vote_num);
        dest.writeInt(this.vote_user_num);
        dest.writeInt(this.is_vote);
        dest.writeInt(this.is_end);
        dest.writeInt(this.item_count);
        // Options go through writeList, which stores each VoteItem with its class name. The reader
        // passes VoteItem's class loader to rebuild them.
        dest.writeList(this.vote_items);
        dest.writeLong(this.vote_end_time);
        dest.writeString(this.vote_end_display_time);
    }

    protected Vote(Parcel in) {
        this.gid = in.readInt();
        this.pid = in.readInt();
        this.vote_id = in.readInt();
        this.vote_title = in.readString();
        this.vote_type = in.readInt();
        this.vote_num = in.readInt();
        this.vote_user_num = in.readInt();
        this.is_vote = in.readInt();
        this.is_end = in.readInt();
        this.item_count = in.readInt();
        // The list is allocated before readList fills it, so vote_items is never null after
        // unparceling.
        this.vote_items = new ArrayList<VoteItem>();
        in.readList(this.vote_items, VoteItem.class.getClassLoader());
        // The long deadline is read after the list, matching its write position. Moving either
        // call shifts every value after it.
        this.vote_end_time = in.readLong();
        this.vote_end_display_time = in.readString();
    }

    public static final Creator<Vote> CREATOR = new Creator<Vote>() {
        @Override
        public Vote createFromParcel(Parcel source) {
            return new Vote(source);
        }

        @Override
        public Vote[] newArray(int size) {
            return new Vote[size];
        }
    };
}
