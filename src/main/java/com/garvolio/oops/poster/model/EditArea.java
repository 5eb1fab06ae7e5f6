/*
 * Holds the size of the poster edit area and a Rect for its position and size, in a form that can
 * be written to and read from a Parcel.
 */
package com.garvolio.oops.poster.model;

import android.graphics.Rect;
import android.os.Parcel;
import android.os.Parcelable;

/**
 * 编辑区属性
 */

public class EditArea implements Parcelable {
    /**
     * 编辑区域的尺寸大小
     */
    public int editAreaW;
    public int editAreaH;

    /**
     * A fresh EditArea starts with an empty Rect, never null. After unparcelling, it holds
     * whatever readParcelable returned.
     */
    public Rect bound = new Rect();//编辑区的位置及大小。

    public EditArea() {
    }

    @Override
    public String toString() {
        return "EditArea{" +
                "editAreaW=" + editAreaW +
                ", editAreaH=" + editAreaH +
                ", bound=" + bound +
                '}';
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.editAreaW);
        dest.writeInt(this.editAreaH);
        // The Rect is written as a Parcelable and read back with Rect's class loader in the Parcel
        // constructor.
        dest.writeParcelable(this.bound, 0);
    }

    protected EditArea(Parcel in) {
        this.editAreaW = in.readInt();
        this.editAreaH = in.readInt();
        this.bound = in.readParcelable(Rect.class.getClassLoader());
    }

    public static final Parcelable.Creator<EditArea> CREATOR = new Parcelable.Creator<EditArea>() {
        public EditArea createFromParcel(Parcel source) {
            return new EditArea(source);
        }

        public EditArea[] newArray(int size) {
            return new EditArea[size];
        }
    };
}
