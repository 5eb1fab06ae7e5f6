/*
 * A Parcelable node of a function card, holding a type string, a name and a list of
 * FunctionCardNodePageInOne entries. writeToParcel and the Parcel constructor must keep the same
 * order (two strings, then the typed list), or fields would be read into the wrong members.
 */
package com.garvolio.oops.dynamic.pojo;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

/**
 * One node of a function card: its type (group_rank, welfare_rank, post_rank), its name and its
 * entries.
 */
public class FunctionCardNodePage implements Parcelable {
    private String node_type;
    private String node_name;
    /**
     * Entries of this node; may be null, and a null list survives parceling as null.
     */
    private ArrayList<FunctionCardNodePageInOne> node_page;

    public String getNode_type() {
        return node_type;
    }

    public void setNode_type(String node_type) {
        this.node_type = node_type;
    }

    public String getNode_name() {
        return node_name;
    }

    public void setNode_name(String node_name) {
        this.node_name = node_name;
    }

    public ArrayList<FunctionCardNodePageInOne> getNode_page() {
        return node_page;
    }

    public void setNode_page(ArrayList<FunctionCardNodePageInOne> node_page) {
        this.node_page = node_page;
    }

    public FunctionCardNodePage() {
    }

    protected FunctionCardNodePage(Parcel in) {
        this.node_type = in.readString();
        this.node_name = in.readString();
        // Each entry is rebuilt through FunctionCardNodePageInOne.CREATOR, so this read depends on
        // that class's own field order.
        this.node_page = in.createTypedArrayList(FunctionCardNodePageInOne.CREATOR);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Write order here is the read order of the Parcel constructor: node_type, node_name, then
        // node_page.
        dest.writeString(this.node_type);
        dest.writeString(this.node_name);
        dest.writeTypedList(this.node_page);
    }

    /**
     * FunctionCard uses this CREATOR when it rebuilds its node list.
     */
    public static final Parcelable.Creator<FunctionCardNodePage> CREATOR = new Parcelable.Creator<FunctionCardNodePage>() {
        public FunctionCardNodePage createFromParcel(Parcel source) {
            return new FunctionCardNodePage(source);
        }

        public FunctionCardNodePage[] newArray(int size) {
            return new FunctionCardNodePage[size];
        }
    };
}
