/*
 * Parcelable snapshot of one FragmentRecord's request, position and active flag. It is built from
 * a record or rebuilt from a Parcel through CREATOR, and the Parcel field order is request,
 * position, active.
 */
package com.garvolio.infrastructure.ui.slidemaster.controlcenter;

import android.os.Parcel;
import android.os.Parcelable;

final class MasterFragmentState implements Parcelable {

    RequestFragment request;
    
    int position;
    
    boolean active;

    public final static Creator<MasterFragmentState> CREATOR = new Creator<MasterFragmentState>() {

                @Override
                public MasterFragmentState[] newArray(int size) {
                    return new MasterFragmentState[size];
                }

                @Override
                public MasterFragmentState createFromParcel(Parcel source) {
                    return new MasterFragmentState(source);
                }
            };

    /**
     * Instantiates a new master fragment state.
     *
     * @param fragment the fragment
     */
    public MasterFragmentState(FragmentRecord fragment) {
        // Copies references only, so the request object is shared with the record rather than
        // cloned.
        request = fragment.request;
        position = fragment.position;
        active = fragment.active;
    }

    /**
     * Reads the state from a parcel.
     *
     * @param in the in
     */
    public MasterFragmentState(Parcel in) {
        // Passes this class's loader so the nested RequestFragment class can be found while
        // unparcelling.
        request = in.readParcelable(MasterFragmentState.class
                .getClassLoader());
        position = in.readInt();
        // Any nonzero int counts as true; writeToParcel stores 1 for true and 0 for false.
        active = in.readInt() != 0;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeParcelable(request, flags);
        dest.writeInt(position);
        dest.writeInt(active ? 1 : 0);
    }

}
