/*
 * Response type holding content, floor, display time, pictures, audio as both an Audio object and
 * a string, a User, a total and an ArrayList of Gengen, and it can pass through an Android Parcel.
 * Nested Audio, User and Gengen values are parceled by their own writers.
 */
package com.garvolio.oops.postandnews.pojo;

import android.os.Parcel;
import android.os.Parcelable;

import com.garvolio.oops.common.pojo.Resp;
import com.garvolio.oops.mine.pojo.User;

import java.util.ArrayList;
import java.util.List;

public class Gen extends Resp implements Parcelable{

	public int fid;

	public String content;

	public int floor;

	public String display_time;

	public List<String> pic;

	public Audio audio_dict;

	public String audio;

	public User user;

	public int total;

	public ArrayList<Gengen> gengen;
    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.fid);
        dest.writeString(this.content);
        dest.writeInt(this.floor);
        dest.writeString(this.display_time);
        dest.writeStringList(this.pic);
        dest.writeParcelable(this.audio_dict, 0);
        dest.writeString(this.audio);
        dest.writeParcelable(this.user, 0);
        dest.writeInt(this.total);
        dest.writeTypedList(this.gengen);
    }

    public Gen() {
    }

    protected Gen(Parcel in) {
        this.fid = in.readInt();
        this.content = in.readString();
        this.floor = in.readInt();
        this.display_time = in.readString();
        this.pic = in.createStringArrayList();
        this.audio_dict = in.readParcelable(Audio.class.getClassLoader());
        this.audio = in.readString();
        this.user = in.readParcelable(User.class.getClassLoader());
        this.total = in.readInt();
        // A null list written here comes back as null, not as an empty list.
        this.gengen = in.createTypedArrayList(Gengen.CREATOR);
    }

    public static final Parcelable.Creator<Gen> CREATOR = new Parcelable.Creator<Gen>() {
        @Override
        public Gen createFromParcel(Parcel source) {
            return new Gen(source);
        }

        @Override
        public Gen[] newArray(int size) {
            return new Gen[size];
        }
    };
}
