/*
 * A Parcelable holder for one card's position (order) and its list of FunctionCardNodePage nodes.
 * It is written as an int followed by a typed list, and read back in that same order.
 */
package com.garvolio.oops.dynamic.pojo;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

/**
 * A function card: its place among the cards and its nodes (ranks and post lists).
 */
public class FunctionCard implements Parcelable {
    private int order;
    /**
     * May be null when unset; a null list is written and read back as null.
     */
    private ArrayList<FunctionCardNodePage> node_page;

    public int getOrder() {
        return order;
    }

    public void setOrder(int order) {
        this.order = order;
    }

    public ArrayList<FunctionCardNodePage> getNode_page() {
        return node_page;
    }

    public void setNode_page(ArrayList<FunctionCardNodePage> node_page) {
        this.node_page = node_page;
    }

    public FunctionCard() {
    }

    protected FunctionCard(Parcel in) {
        this.order = in.readInt();
        // Reads must mirror writeToParcel exactly: the int first, then the typed list, each node
        // rebuilt through FunctionCardNodePage.CREATOR.
        this.node_page = in.createTypedArrayList(FunctionCardNodePage.CREATOR);
    }

    @Override
    public int describeContents() {
        // Returns 0 because no file descriptors are parceled.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.order);
        dest.writeTypedList(this.node_page);
    }

    /**
     * The public static CREATOR is the field Android looks up to rebuild this class from a Parcel,
     * including inside the typed lists of other classes.
     */
    public static final Parcelable.Creator<FunctionCard> CREATOR = new Parcelable.Creator<FunctionCard>() {
        public FunctionCard createFromParcel(Parcel source) {
            return new FunctionCard(source);
        }

        public FunctionCard[] newArray(int size) {
            return new FunctionCard[size];
        }
    };
}
