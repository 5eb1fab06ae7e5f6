/*
 * Carries a ranklist screen's setup between Android components as a Parcelable: its type, titles,
 * selected tab and tabs. RanklistTab and TabItem each write their fields to the Parcel and read
 * them back in the same order in their Parcel constructors, which their CREATOR objects call.
 */
package com.garvolio.oops.plaza.pojo;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

/**
 * A tabbed ranklist: its type (3 star, 4 user, 5 hot group), title, the ranklist's type name,
 * the tabs and the id of the tab to open.
 */
public class RanklistTab implements Parcelable {

    public int type;
    public String tabTitle;
    public String typeName;
    public int selectedTabId;
    public List<TabItem> items;

    /**
     * Leaves items null and the ints at 0; a null items list is written and read back as null.
     */
    public RanklistTab() {
    }

    public RanklistTab(String tabTitle, int type, String typeName) {
        this.tabTitle = tabTitle;
        this.type = type;
        this.typeName = typeName;
    }

    /**
     * One tab: its id (sent as the ranklist id) and its name.
     */
    public static class TabItem implements Parcelable {
        public int id;
        public String name;

        public TabItem(int id, String name) {
            this.id = id;
            this.name = name;
        }

        /**
         * Reads id and then name, in the order writeToParcel wrote them.
         */
        protected TabItem(Parcel in) {
            this.id = in.readInt();
            this.name = in.readString();
        }

        @Override
        public int describeContents() {
            // 0 because no file descriptors are written.
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeInt(this.id);
            dest.writeString(this.name);
        }

        public static final Creator<TabItem> CREATOR = new Creator<TabItem>() {
            @Override
            public TabItem createFromParcel(Parcel source) {
                return new TabItem(source);
            }

            @Override
            public TabItem[] newArray(int size) {
                return new TabItem[size];
            }
        };
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.type);
        dest.writeString(this.tabTitle);
        dest.writeString(this.typeName);
        dest.writeInt(this.selectedTabId);
        // Each tab is written with its own writeToParcel; the reading side rebuilds the tabs with
        // TabItem.CREATOR.
        dest.writeTypedList(this.items);
    }

    /**
     * Reads the fields in the exact order writeToParcel wrote them. A new field must be added at
     * the same place in both methods, or every later field is read wrong.
     */
    protected RanklistTab(Parcel in) {
        this.type = in.readInt();
        this.tabTitle = in.readString();
        this.typeName = in.readString();
        this.selectedTabId = in.readInt();
        this.items = in.createTypedArrayList(TabItem.CREATOR);
    }

    /**
     * Android looks up CREATOR to rebuild a RanklistTab from a Parcel or to make an array of them.
     */
    public static final Creator<RanklistTab> CREATOR = new Creator<RanklistTab>() {
        @Override
        public RanklistTab createFromParcel(Parcel source) {
            return new RanklistTab(source);
        }

        @Override
        public RanklistTab[] newArray(int size) {
            return new RanklistTab[size];
        }
    };
}
