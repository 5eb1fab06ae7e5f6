/*
 * Holds one poster as its settings bundle plus an ordered list of page templates, and moves it
 * between Android components as a Parcel. writeToParcel and the Parcel constructor must handle
 * pid, param and layouts in the same order, because the stream carries no field names.
 */
package com.garvolio.oops.poster.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.alibaba.fastjson.annotation.JSONField;

import java.util.ArrayList;
import java.util.List;

public class Poster implements Parcelable {
    /**
     * fastjson skips pid when serializing and when deserializing, but pid still travels in the
     * parcel.
     */
    @JSONField(serialize = false, deserialize = false)
    public int pid;
    public UpdatePosterBundle param;
    public List<Template> layouts = new ArrayList<Template>();

    public Poster() {
    }

    protected Poster(Parcel in) {
        pid = in.readInt();
        param = in.readParcelable(UpdatePosterBundle.class.getClassLoader());
        // When the writer had a null list, this returns null and replaces the empty default list.
        layouts = in.createTypedArrayList(Template.CREATOR);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(pid);
        dest.writeParcelable(param, 0);
        dest.writeTypedList(layouts);
    }

    public static final Creator<Poster> CREATOR = new Creator<Poster>() {
        @Override
        public Poster createFromParcel(Parcel in) {
            return new Poster(in);
        }

        @Override
        public Poster[] newArray(int size) {
            return new Poster[size];
        }
    };

    @Override
    public String toString() {
        return "Poster{" +
                "pid=" + pid +
                ", param=" + param +
                ", layouts=" + layouts +
                '}';
    }
}
