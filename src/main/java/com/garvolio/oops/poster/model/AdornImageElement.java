/*
 * Adds no fields to BaseElement. toString wraps the base string, and parceling is handed straight
 * to BaseElement in both directions, so the parcel layout is exactly the one BaseElement's
 * writeToParcel and Parcel constructor define.
 */
package com.garvolio.oops.poster.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 装饰图片元素 (type "adorn_img"): a fixed image of the template, shown as it is and not
 * replaceable by the user.
 */
public class AdornImageElement extends BaseElement {

    @Override
    public String toString() {
        return "AdornImageElement{" + super.toString() + '}';
    }

    public AdornImageElement() {
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
    }

    protected AdornImageElement(Parcel in) {
        super(in);
    }

    /**
     * Each Parcelable subtype needs its own CREATOR so that it comes back from a Parcel as an
     * AdornImageElement rather than as the base type.
     */
    public static final Parcelable.Creator<AdornImageElement> CREATOR = new Parcelable.Creator<AdornImageElement>() {
        public AdornImageElement createFromParcel(Parcel source) {
            return new AdornImageElement(source);
        }

        public AdornImageElement[] newArray(int size) {
            return new AdornImageElement[size];
        }
    };
}
