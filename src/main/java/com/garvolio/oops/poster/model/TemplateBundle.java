/*
 * Describes a template entry with a name, a label and two image URLs, plus a list of child entries
 * of the same type, which forms a tree that crosses a Parcel. Parceling is recursive:
 * writeTypedList calls writeToParcel on each child, which writes that child's own children, and
 * createTypedArrayList rebuilds them through CREATOR in the same order.
 */
package com.garvolio.oops.poster.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

public class TemplateBundle implements Parcelable {
    public int id;
    public String name;
    public String label;
    public String imgurl;
    public String imgurl2;
    public List<TemplateBundle> list;

    @Override
    public String toString() {
        // The child list is left out of this string, so nested entries never show up here.
        return "TemplateBundle{" +
                "id='" + id + '\'' +
                ", name='" + name + '\'' +
                ", label='" + label + '\'' +
                ", imgurl='" + imgurl + '\'' +
                ", imgurl2='" + imgurl2 + '\'' +
                '}';
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.id);
        dest.writeString(this.name);
        dest.writeString(this.label);
        dest.writeString(this.imgurl);
        dest.writeString(this.imgurl2);
        // A null list is written as a -1 length and read back as null, which ends the recursion on
        // that branch.
        dest.writeTypedList(list);
    }

    public TemplateBundle() {
    }

    protected TemplateBundle(Parcel in) {
        this.id = in.readInt();
        this.name = in.readString();
        this.label = in.readString();
        this.imgurl = in.readString();
        this.imgurl2 = in.readString();
        this.list = in.createTypedArrayList(TemplateBundle.CREATOR);
    }

    public static final Creator<TemplateBundle> CREATOR = new Creator<TemplateBundle>() {
        @Override
        public TemplateBundle createFromParcel(Parcel source) {
            return new TemplateBundle(source);
        }

        @Override
        public TemplateBundle[] newArray(int size) {
            return new TemplateBundle[size];
        }
    };
}
