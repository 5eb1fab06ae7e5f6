/*
 * Response type with creator and follow names and ids, an icon, floor, content, audio as an object
 * and a string, a creator user type and an end marker, parceled for Android.
 * isStarByCreateUserType tests the creator user type.
 */
package com.garvolio.oops.postandnews.pojo;

import android.os.Parcel;
import android.os.Parcelable;

import com.garvolio.oops.common.pojo.Resp;

public class Gengen extends Resp implements Parcelable{

    public String create_name;
    
    public String create_icon;

    public int    ffid;
    
    public int    floor;

    public int    create_id;
    
    public int create_user_type ;

    public String content;

    public String follow_name;

    public int follow_id;

    public Audio audio_dict;

    public String audio;

    // 这个是标志 结束
    public boolean gone;

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.ffid);
        dest.writeString(this.content);
        dest.writeString(this.create_name);
        dest.writeInt(this.create_id);
        dest.writeString(this.follow_name);
        dest.writeInt(this.follow_id);
        dest.writeParcelable(this.audio_dict, 0);
        dest.writeString(this.audio);
        dest.writeString(this.create_icon);
        dest.writeInt(this.floor);
        dest.writeInt(this.create_user_type);
        // gone is stored as a byte, 1 for true and 0 for false; the constructor treats any nonzero
        // byte as true.
        dest.writeByte(this.gone ? (byte) 1 : (byte) 0);
    }

    public Gengen() {
    }

    protected Gengen(Parcel in) {
        this.ffid = in.readInt();
        this.content = in.readString();
        this.create_name = in.readString();
        this.create_id = in.readInt();
        this.follow_name = in.readString();
        this.follow_id = in.readInt();
        this.audio_dict = in.readParcelable(Audio.class.getClassLoader());
        this.audio = in.readString();
        this.create_icon = in.readString();
        this.floor = in.readInt();
        this.create_user_type = in.readInt();
        this.gone = in.readByte() != 0;
    }

    /**
     * Gen uses this CREATOR to rebuild its typed Gengen list.
     */
    public static final Parcelable.Creator<Gengen> CREATOR = new Parcelable.Creator<Gengen>() {
        @Override
        public Gengen createFromParcel(Parcel source) {
            return new Gengen(source);
        }

        @Override
        public Gengen[] newArray(int size) {
            return new Gengen[size];
        }
    };

    // 100 表示明星用户
    public  boolean isStarByCreateUserType(){
        return create_user_type == 100 ;
    }
}
