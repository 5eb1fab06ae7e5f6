/*
 * Extends a post with a list of lucky floors prepared for the detail view, and keeps that list
 * across parceling. A PostDetail is built empty, copied from an existing Post, or rebuilt from a
 * Parcel. buildLuckyFloor then turns floor numbers, plus the users who landed on them, into
 * LuckyFloor entries.
 */
package com.garvolio.oops.postandnews.pojo;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

public class PostDetail extends Post {

    //针对detail生成list
    public List<LuckyFloor> luckyFloors;

    /**
     * Builds luckyFloors only when lucks has entries; otherwise the field keeps its previous
     * value. Each string must parse as an integer or Integer.valueOf throws, and users must be
     * non-null whenever lucks has entries. Example: lucks ["5","12"] with one user on floor 12
     * gives "5楼" unmarked and "12楼" marked lucky.
     */
    public void buildLuckyFloor(List<String> lucks, List<LuckFloorUser> users) {
        if (lucks != null && lucks.size() > 0) {
            luckyFloors = new ArrayList<>();
            for (String s : lucks) {
                LuckyFloor luckyFloor = new LuckyFloor();
                luckyFloor.content = s + "楼";
                luckyFloor.floor = Integer.valueOf(s);
                luckyFloor.isLuckyUser = false;
                luckyFloors.add(luckyFloor);
            }
            // The second pass marks a floor as soon as a user on that floor is found, and break
            // stops scanning further users for that floor.
            for (LuckyFloor floor : this.luckyFloors) {
                for (LuckFloorUser user : users) {
                    if (floor.floor == user.floor) {
                        floor.isLuckyUser = true;
                        break;
                    }
                }
            }
        }
    }

    public PostDetail() {
    }

    /**
     * Copies references, not contents: the lists and nested objects are shared with the source
     * post, and luckyFloors stays unset. A null post yields an empty PostDetail.
     */
    public PostDetail(Post post) {
        if (post != null) {
            this.gid = post.gid;
            this.group_name = post.group_name;
            this.content = post.content;
            this.postid = post.postid;
            this.title = post.title;
            this.date = post.date;
            this.hot = post.hot;
            this.active = post.active;
            this.source = post.source;
            this.song = post.song;
            this.video = post.video;
            this.poster = post.poster;
            this.activity = post.activity;
            this.itinerary = post.itinerary;
            this.vote = post.vote;
            this.from_site = post.from_site;
            this.microVideo = post.microVideo;
            this.song_id = post.song_id;
            this.pic = post.pic;
            this.pid = post.pid;
            this.display_time = post.display_time;
            this.p_type = post.p_type;
            this.stat = post.stat;
            this.user = post.user;
            this.p_tag = post.p_tag;
            this.luck_floor = post.luck_floor;
            this.luck_floor_user = post.luck_floor_user;
            this.modifyUser = post.modifyUser;
            this.modifyAdmin = post.modifyAdmin;
            this.modifyDisplayTime = post.modifyDisplayTime;
            this.modify = post.modify;
            this.reward_user_list = post.reward_user_list;
        }
    }

    /**
     * Shadows Post.CREATOR so that unparceling through this class returns a PostDetail with its
     * extra list.
     */
    public static final Creator<PostDetail> CREATOR = new Creator<PostDetail>() {
        @Override
        public PostDetail createFromParcel(Parcel source) {
            return new PostDetail(source);
        }

        @Override
        public PostDetail[] newArray(int size) {
            return new PostDetail[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Post's fields go first and luckyFloors last, mirroring the Parcel constructor, which
        // calls super(in) before it reads the list.
        super.writeToParcel(dest, flags);
        dest.writeList(this.luckyFloors);
    }

    protected PostDetail(Parcel in) {
        super(in);
        // A fresh list is allocated before readList fills it, so luckyFloors is never null after
        // unparceling.
        this.luckyFloors = new ArrayList<LuckyFloor>();
        in.readList(this.luckyFloors, LuckyFloor.class.getClassLoader());
    }

}
