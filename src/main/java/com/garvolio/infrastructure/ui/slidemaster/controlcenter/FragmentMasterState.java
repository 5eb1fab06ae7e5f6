/*
 * Parcelable holder for a saved Bundle and two flags, animating and enabled, written to the Parcel
 * in the order bundle, enabled, animating.
 */
package com.garvolio.infrastructure.ui.slidemaster.controlcenter;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

/**
 * <p>
 * 用户操作状态.
 */
final class FragmentMasterState implements Parcelable {

    /** @hide 正在进行左右移动动画. */
    boolean animating;

    /** @hide 左右移动动画是否允许. */
    boolean enabled;

    /** @hide 状态保存. */
    Bundle savedState;

    public final static Creator<FragmentMasterState> CREATOR = new Creator<FragmentMasterState>() {

                @Override
                public FragmentMasterState[] newArray(int size) {
                    return new FragmentMasterState[size];
                }

                @Override
                public FragmentMasterState createFromParcel(Parcel source) {
                    return new FragmentMasterState(source);
                }
            };

    private FragmentMasterState(Parcel in) {
        savedState = in.readBundle();
        // Reads must follow the write order in writeToParcel, and a stored 0 is read as true to
        // match the inverted encoding used when writing.
        enabled = in.readInt() == 0;
        animating = in.readInt() == 0;
    }

    public FragmentMasterState() {
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeBundle(savedState);
        // True is written as 0 and false as 1, so a true flag comes back true only because the
        // constructor also tests for 0; change both sides together.
        dest.writeInt(enabled ? 0 : 1);
        dest.writeInt(animating ? 0 : 1);
    }

}
