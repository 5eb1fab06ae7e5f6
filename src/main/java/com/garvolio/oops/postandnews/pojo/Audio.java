/*
 * Response type for an audio clip's URL, content and duration that can also be written to and
 * rebuilt from an Android Parcel.
 */
package com.garvolio.oops.postandnews.pojo;

import android.os.Parcel;
import android.os.Parcelable;

import com.garvolio.oops.common.pojo.Resp;

public class Audio extends Resp implements Parcelable {

    public String audio_url ;
    
    public String audio_content ;
    
    public int audio_duration ;

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.audio_url);
        dest.writeString(this.audio_content);
        dest.writeInt(this.audio_duration);
    }

    public Audio() {
    }

    protected Audio(Parcel in) {
        this.audio_url = in.readString();
        this.audio_content = in.readString();
        this.audio_duration = in.readInt();
    }

    public static final Parcelable.Creator<Audio> CREATOR = new Parcelable.Creator<Audio>() {
        public Audio createFromParcel(Parcel source) {
            return new Audio(source);
        }

        public Audio[] newArray(int size) {
            return new Audio[size];
        }
    };
}
