/*
 * Describes one poster element: its type, source URL, size, position, rotation, draw order and
 * background colour. compareTo orders elements by index, so sorting a list puts them in ascending
 * index order. The Parcelable form writes the twelve fields in a fixed order. Subclasses add their
 * own fields after those, calling super on both the write and the read side.
 */
package com.garvolio.oops.poster.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 元素基类
 */
public class BaseElement implements Parcelable,Comparable<BaseElement> {
    public int id;//this element unique index
    public String type;//element type
    public String label;//type name
    public String url;//source url
    public float width;//element width
    public float height;//element height
    public float left;//relative position
    public float top;//element relative position
    public int index;//element present order
    public int rotate;//rotation angle
    public String anim;
    public String bcolor;//背景色

    @Override
    public String toString() {
        return "BaseElement{" +
                "id=" + id +
                ", type='" + type + '\'' +
                ", label='" + label + '\'' +
                ", url='" + url + '\'' +
                ", width=" + width +
                ", height=" + height +
                ", left=" + left +
                ", top=" + top +
                ", index=" + index +
                ", rotate=" + rotate +
                ", anim='" + anim + '\'' +
                ", bcolor='" + bcolor + '\'' +
                '}';
    }

    @Override
    public int compareTo(BaseElement another) {
        // Compares by index only, in ascending order. For example, index 2 against index 5 gives
        // -1, and equal indexes give 0 even for different elements.
        return index == another.index ? 0 : (index > another.index ? 1 : -1);
    }

    public BaseElement() {
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // This write order must stay identical to the read order in the Parcel constructor.
        // Subclasses append their fields after these.
        dest.writeInt(this.id);
        dest.writeString(this.type);
        dest.writeString(this.label);
        dest.writeString(this.url);
        dest.writeFloat(this.width);
        dest.writeFloat(this.height);
        dest.writeFloat(this.left);
        dest.writeFloat(this.top);
        dest.writeInt(this.index);
        dest.writeInt(this.rotate);
        dest.writeString(this.anim);
        dest.writeString(this.bcolor);
    }

    /**
     * Protected so that subclasses can read the base fields first and then their own.
     */
    protected BaseElement(Parcel in) {
        this.id = in.readInt();
        this.type = in.readString();
        this.label = in.readString();
        this.url = in.readString();
        this.width = in.readFloat();
        this.height = in.readFloat();
        this.left = in.readFloat();
        this.top = in.readFloat();
        this.index = in.readInt();
        this.rotate = in.readInt();
        this.anim = in.readString();
        this.bcolor = in.readString();
    }

    /**
     * Builds a plain BaseElement; each subclass declares its own CREATOR for its extra fields.
     */
    public static final Parcelable.Creator<BaseElement> CREATOR = new Parcelable.Creator<BaseElement>() {
        public BaseElement createFromParcel(Parcel source) {
            return new BaseElement(source);
        }

        public BaseElement[] newArray(int size) {
            return new BaseElement[size];
        }
    };
}
