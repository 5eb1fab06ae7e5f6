/*
 * Carries a fragment class inside an intent as a Parcelable, writing the Class object through Java
 * serialization and reading it back in the Parcel constructor.
 */
package com.garvolio.oops.common;

import android.os.Parcel;
import android.os.Parcelable;

import com.garvolio.infrastructure.ui.base.BaseFragment;

/**
 * 用 {@link com.garvolio.oops.common.GotoTarget#targetClass} 传递要打开的 fragment 类
 */
public class GotoTarget implements Parcelable {

    /**
     * 要打开的 Fragment 类，由 {@link com.garvolio.oops.common.FansDispatchSwipeBackActivity} 读取
     */
    public Class targetClass;

    public GotoTarget(Class<? extends BaseFragment> targetClass) {
        this.targetClass = targetClass;
    }

    /**
     * Leaves targetClass null, which FansDispatchSwipeBackActivity rejects.
     */
    public GotoTarget() {
    }

    public static final Creator<GotoTarget> CREATOR = new Creator() {
        public GotoTarget createFromParcel(Parcel source) {
            return new GotoTarget(source);
        }

        public GotoTarget[] newArray(int size) {
            return new GotoTarget[size];
        }
    };

    public int describeContents() {
        return 0;
    }

    public void writeToParcel(Parcel dest, int flags) {
        // Class implements Serializable, so the class object itself is written, and the reading
        // side must be able to resolve that class.
        dest.writeSerializable(targetClass);
    }

    protected GotoTarget(Parcel in) {
        this.targetClass = (Class) in.readSerializable();
    }
}
