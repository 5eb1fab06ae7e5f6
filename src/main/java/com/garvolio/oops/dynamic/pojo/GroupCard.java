/*
 * Holds one group card: simple fields for id, name, logo, color and counters, plus a nested
 * message, a content list, group basics, member stats and a live entry. Getters and setters give
 * access to the private fields, and fastjson maps the star_video key onto the public starLive
 * field. The Parcelable members let a card pass between Android components. writeToParcel and the
 * Parcel constructor must keep the same field order, because a Parcel is read back by position.
 */
package com.garvolio.oops.dynamic.pojo;

import android.os.Parcel;
import android.os.Parcelable;

import com.alibaba.fastjson.annotation.JSONField;
import com.garvolio.oops.group.pojo.BasicGroupInfo;
import com.garvolio.oops.group.pojo.MemberStat;
import com.garvolio.oops.livehall.model.StarLive;

import java.util.ArrayList;
import java.util.List;

public class GroupCard implements Parcelable {
    private String color;
    private int id;
    private String name;
    private String logo;
    private String attention;
    private String activity;
    private int news_num;
    private int order;
    private GroupCardMessage message;
    private ArrayList<GroupCardContent> content;
    private BasicGroupInfo group_basic;
    private MemberStat member_stat;

    /**
     * fastjson reads and writes this field under the JSON key star_video. Unlike the other fields,
     * it is public and has no accessor.
     */
    @JSONField(name="star_video")
    public StarLive starLive;

    public String getColor() {
        return color;
    }

    public void setColor(String color) {
        this.color = color;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getLogo() {
        return logo;
    }

    public void setLogo(String logo) {
        this.logo = logo;
    }

    public String getAttention() {
        return attention;
    }

    public void setAttention(String attention) {
        this.attention = attention;
    }

    public String getActivity() {
        return activity;
    }

    public void setActivity(String activity) {
        this.activity = activity;
    }

    public int getNews_num() {
        return news_num;
    }

    public void setNews_num(int news_num) {
        this.news_num = news_num;
    }

    public int getOrder() {
        return order;
    }

    public void setOrder(int order) {
        this.order = order;
    }

    public GroupCardMessage getMessage() {
        return message;
    }

    public void setMessage(GroupCardMessage message) {
        this.message = message;
    }

    /**
     * Returns the stored ArrayList itself, so a caller that changes the list changes this card.
     * The setter still requires an ArrayList because the field has that type.
     */
    public List<GroupCardContent> getContent() {
        return content;
    }

    public void setContent(ArrayList<GroupCardContent> content) {
        this.content = content;
    }

    public BasicGroupInfo getGroup_basic() {
        return group_basic;
    }

    public void setGroup_basic(BasicGroupInfo group_basic) {
        this.group_basic = group_basic;
    }

    public MemberStat getMember_stat() {
        return member_stat;
    }

    public void setMember_stat(MemberStat member_stat) {
        this.member_stat = member_stat;
    }

    /**
     * 0 means the flattened data holds no file descriptors.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The write order is id, name, logo, attention, activity, news_num, order, message,
        // content, color, group_basic, member_stat, starLive. color comes after content rather
        // than in declaration order. The Parcel constructor reads in exactly this order, so any
        // change must be made in both places, or every later field is read from the wrong slot.
        dest.writeInt(this.id);
        dest.writeString(this.name);
        dest.writeString(this.logo);
        dest.writeString(this.attention);
        dest.writeString(this.activity);
        dest.writeInt(this.news_num);
        dest.writeInt(this.order);
        dest.writeParcelable(this.message, 0);
        // writeTypedList writes a count and then each element. A null list is written as -1, and
        // createTypedArrayList reads it back as null.
        dest.writeTypedList(this.content);
        dest.writeString(this.color);
        dest.writeParcelable(this.group_basic, 0);
        dest.writeParcelable(this.member_stat, 0);
        dest.writeParcelable(this.starLive, 0);
    }

    public GroupCard() {
    }

    /**
     * Each readParcelable gets the class loader of the expected type, so the nested class can be
     * found when unparcelling. A null written by writeParcelable comes back as null.
     */
    protected GroupCard(Parcel in) {
        this.id = in.readInt();
        this.name = in.readString();
        this.logo = in.readString();
        this.attention = in.readString();
        this.activity = in.readString();
        this.news_num = in.readInt();
        this.order = in.readInt();
        this.message = in.readParcelable(GroupCardMessage.class.getClassLoader());
        this.content = in.createTypedArrayList(GroupCardContent.CREATOR);
        this.color = in.readString();
        this.group_basic = in.readParcelable(BasicGroupInfo.class.getClassLoader());
        this.member_stat = in.readParcelable(MemberStat.class.getClassLoader());
        this.starLive = in.readParcelable(StarLive.class.getClassLoader());
    }

    /**
     * The framework calls createFromParcel to rebuild a card and newArray to allocate arrays of
     * cards.
     */
    public static final Parcelable.Creator<GroupCard> CREATOR = new Parcelable
            .Creator<GroupCard>() {
        public GroupCard createFromParcel(Parcel source) {
            return new GroupCard(source);
        }

        public GroupCard[] newArray(int size) {
            return new GroupCard[size];
        }

    };
}
