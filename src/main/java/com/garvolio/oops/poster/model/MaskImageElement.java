/*
 * Extends BaseElement with a mask image: its URL, its type and its size. The Parcel form is the
 * base fields followed by these four, so both writeToParcel and the Parcel constructor call super
 * first.
 */
package com.garvolio.oops.poster.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Mask类型元素
 */
public class MaskImageElement extends BaseElement {
    public String mask_url;
    public String mask_type;//mask type.
    public float mask_width;
    public float mask_height;

    @Override
    public String toString() {
        // Appends the mask fields straight after the base output, without a separator.
        return "MaskImageElement{" + super.toString() +
                "mask_url='" + mask_url + '\'' +
                ", mask_type='" + mask_type + '\'' +
                ", mask_width=" + mask_width +
                ", mask_height=" + mask_height +
                '}';
    }

    public MaskImageElement() {
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The base fields go first, so this order matches the Parcel constructor, which calls
        // super(in) before reading the mask fields.
        super.writeToParcel(dest, flags);
        dest.writeString(this.mask_url);
        dest.writeString(this.mask_type);
        dest.writeFloat(this.mask_width);
        dest.writeFloat(this.mask_height);
    }

    protected MaskImageElement(Parcel in) {
        super(in);
        this.mask_url = in.readString();
        this.mask_type = in.readString();
        this.mask_width = in.readFloat();
        this.mask_height = in.readFloat();
    }

    public static final Parcelable.Creator<MaskImageElement> CREATOR = new Parcelable.Creator<MaskImageElement>() {
        public MaskImageElement createFromParcel(Parcel source) {
            return new MaskImageElement(source);
        }

        public MaskImageElement[] newArray(int size) {
            return new MaskImageElement[size];
        }
    };
}
