/*
 * A Parcelable entry that carries one group's or post's display data. Its id is what
 * MoreGroupCardFragment passes to AppNavigator.openGroup when a group row is tapped. It is
 * parceled field by field, always as int, four strings, then int, and both FunctionCardNodePage's
 * typed list and GroupCardMore's content rely on its CREATOR to rebuild entries.
 */
package com.garvolio.oops.dynamic.pojo;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One entry of a function card node (a group of a rank, a post of the post rank) and of the
 * "more groups" card: id, name, logo, activity and attention texts, group type.
 */
public class FunctionCardNodePageInOne implements Parcelable {
    /**
     * Used as the target when a group row of the more-groups card is tapped.
     */
    private int id;
    private String name;
    private String logo;
    private String activity;
    private String attention;
    /**
     * An int passed through parceling unchanged; nothing shown here reads it.
     */
    private int group_type;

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

    public String getActivity() {
        return activity;
    }

    public void setActivity(String activity) {
        this.activity = activity;
    }

    public String getAttention() {
        return attention;
    }

    public void setAttention(String attention) {
        this.attention = attention;
    }

    public int getGroup_type() {
        return group_type;
    }

    public void setGroup_type(int group_type) {
        this.group_type = group_type;
    }

    public FunctionCardNodePageInOne() {
    }

    /**
     * The field order must match writeToParcel: id, name, logo, activity, attention, group_type.
     * Swapping two strings would silently cross their values, while a missed int would shift every
     * later read.
     */
    protected FunctionCardNodePageInOne(Parcel in) {
        this.id = in.readInt();
        this.name = in.readString();
        this.logo = in.readString();
        this.activity = in.readString();
        this.attention = in.readString();
        this.group_type = in.readInt();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Strings may be null; writeString and readString carry null through unchanged.
        dest.writeInt(this.id);
        dest.writeString(this.name);
        dest.writeString(this.logo);
        dest.writeString(this.activity);
        dest.writeString(this.attention);
        dest.writeInt(this.group_type);
    }

    /**
     * Used by FunctionCardNodePage when it rebuilds its node_page list through
     * createTypedArrayList.
     */
    public static final Parcelable.Creator<FunctionCardNodePageInOne> CREATOR = new Parcelable.Creator<FunctionCardNodePageInOne>() {
        public FunctionCardNodePageInOne createFromParcel(Parcel source) {
            return new FunctionCardNodePageInOne(source);
        }

        public FunctionCardNodePageInOne[] newArray(int size) {
            return new FunctionCardNodePageInOne[size];
        }
    };
}
