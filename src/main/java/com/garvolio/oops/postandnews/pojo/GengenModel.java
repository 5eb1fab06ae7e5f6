/*
 * Bundles post and group ids, a Gen object, a type, and fid, content and follow_id fields into a
 * Parcelable that does not extend Resp.
 */
package com.garvolio.oops.postandnews.pojo;

import android.os.Parcel;
import android.os.Parcelable;

import com.garvolio.oops.group.pojo.GroupPower;

public class GengenModel implements Parcelable {

    public GroupPower group_power;

    public int reply ;

    public int pid;

    public int gid;

    public Gen gen;

    public int p_type;

    public int fid;

    public String content;

    public int follow_id;

    /**
     * replyType is stored in p_type; group_power, reply, fid, content and follow_id keep their
     * defaults of null or 0 until assigned.
     */
    public GengenModel(int pid, int gid, Gen gen, int replyType) {
        super();

        this.pid = pid;
        this.gid = gid;
        this.gen = gen;
        this.p_type = replyType;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.pid);
        dest.writeInt(this.gid);
        dest.writeParcelable(this.gen, flags);
        dest.writeInt(this.p_type);
        dest.writeInt(this.fid);
        dest.writeString(this.content);
        dest.writeInt(this.follow_id);
    }

    /**
     * Besides the four-argument constructor, this is the class's only constructor, and CREATOR
     * calls it.
     */
    protected GengenModel(Parcel in) {
        this.pid = in.readInt();
        this.gid = in.readInt();
        this.gen = in.readParcelable(Gen.class.getClassLoader());
        this.p_type = in.readInt();
        this.fid = in.readInt();
        this.content = in.readString();
        this.follow_id = in.readInt();
    }

    public static final Parcelable.Creator<GengenModel> CREATOR = new Parcelable.Creator<GengenModel>() {
        @Override
        public GengenModel createFromParcel(Parcel source) {
            return new GengenModel(source);
        }

        @Override
        public GengenModel[] newArray(int size) {
            return new GengenModel[size];
        }
    };
}
