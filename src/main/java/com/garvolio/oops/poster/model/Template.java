/*
 * Describes one poster page as an id, a label and an ordered list of BaseElement items that can be
 * of different subclasses, and parcels them.
 */
package com.garvolio.oops.poster.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.garvolio.infrastructure.ui.base.BaseFragment;

import java.util.ArrayList;
import java.util.List;

public class Template implements Parcelable {
    public int id;
    public String label;
    public List<BaseElement> elements = new ArrayList<BaseElement>();

    public Template() {
    }

    protected Template(Parcel in) {
        id = in.readInt();
        label = in.readString();
        // readList appends into the list created by the field initializer, so elements is not null
        // after reading. Each item is rebuilt through the CREATOR of the class that writeList
        // recorded for it.
        in.readList(elements, BaseFragment.class.getClassLoader());
    }

    @Override
    public String toString() {
        return "Template{" +
                "id=" + id +
                ", label='" + label + '\'' +
                ", elements=" + elements.toString() +
                '}';
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(id);
        dest.writeString(label);
        // writeList stores each element's class name with its data, so TextElement and the other
        // subclasses come back as their own types.
        dest.writeList(elements);
    }

    public static final Creator<Template> CREATOR = new Creator<Template>() {
        @Override
        public Template createFromParcel(Parcel in) {
            return new Template(in);
        }

        @Override
        public Template[] newArray(int size) {
            return new Template[size];
        }
    };
}
