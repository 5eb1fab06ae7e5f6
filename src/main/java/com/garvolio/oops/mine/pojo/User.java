/*
 * Serves both as a parsed profile and as a Parcelable, so it can pass between Android components.
 * The parent UserInfoInPost writes and reads its own fields first, and this class appends its
 * fields after them. A parcel is read back only if every write in writeToParcel has a read of the
 * same type, in the same position, in the Parcel constructor. A new field must be added at the
 * same place in both methods.
 */
package com.garvolio.oops.mine.pojo;

import android.os.Parcel;
import android.os.Parcelable;

import com.garvolio.oops.group.pojo.ExpandGroupInFo;

import java.util.ArrayList;
import java.util.List;

/**
 * 用户资料：登录返回的profile、帖子作者（create_*字段继承自UserInfoInPost）。
 */
public class User extends UserInfoInPost implements Parcelable {

    public int uid;
    public String nick;
    public String mobile;
    public String photo_pic;
    public String back_color;
    public String headwearPath;
    public String sex;
    public String birthday;
    public int post_num;
    public int gold_num;
    public int public_post;
    public int public_group;
    public List<ExpandGroupInFo> groups;

    public User() {
        super();
    }

    /**
     * 是否是明星（与帖子作者同一判断：create_user_type为100）
     */
    public boolean isStar() {
        // Delegates to the parent class, so users and post authors follow one rule.
        return isStarByCreateUserType();
    }

    @Override
    public int describeContents() {
        // No file descriptors are written, so no content flags are set.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The parent's fields go first, matching super(in) in the Parcel constructor.
        super.writeToParcel(dest, flags);
        dest.writeInt(this.uid);
        dest.writeString(this.nick);
        dest.writeString(this.mobile);
        dest.writeString(this.photo_pic);
        dest.writeString(this.back_color);
        dest.writeString(this.headwearPath);
        dest.writeString(this.sex);
        dest.writeString(this.birthday);
        dest.writeInt(this.post_num);
        dest.writeInt(this.gold_num);
        dest.writeInt(this.public_post);
        dest.writeInt(this.public_group);
        // Written as a typed list; a null list is read back as null.
        dest.writeTypedList(this.groups);
    }

    protected User(Parcel in) {
        // Reads in exactly the order that writeToParcel wrote.
        super(in);
        this.uid = in.readInt();
        this.nick = in.readString();
        this.mobile = in.readString();
        this.photo_pic = in.readString();
        this.back_color = in.readString();
        this.headwearPath = in.readString();
        this.sex = in.readString();
        this.birthday = in.readString();
        this.post_num = in.readInt();
        this.gold_num = in.readInt();
        this.public_post = in.readInt();
        this.public_group = in.readInt();
        this.groups = in.createTypedArrayList(ExpandGroupInFo.CREATOR);
    }

    /**
     * The Parcelable factory Android uses to rebuild a User or to make an empty User array.
     */
    public static final Creator<User> CREATOR = new Creator<User>() {
        @Override
        public User createFromParcel(Parcel source) {
            return new User(source);
        }

        @Override
        public User[] newArray(int size) {
            return new User[size];
        }
    };
}
