/*
 * Describes one itinerary entry with ids, a date and a minute string, a timestamp, a title,
 * location fields and a type, all exposed through getters and setters. ItineraryPart groups these
 * entries by month for GroupRouteList, and the class is Parcelable so an entry can move between
 * Android components. writeToParcel and the Parcel constructor walk all eleven fields in the same
 * order, so any new field must go at the same spot in both.
 */
package com.garvolio.oops.group.pojo;

import android.os.Parcel;
import android.os.Parcelable;

public class Itinerary implements Parcelable {

    /**
     * pid : 0
     * gid : 0
     * itinerary_id : 0
     * itinerary_date : 2015-10-22
     * itinerary_time : 1425828303
     * itinerary_title : qwer
     * itinerary_location : asdf
     * itinerary_type : normal
     * itinerary_sdk_location : asdfale
     * itinerary_lal : ddse
     */

    private int pid;
    private int gid;
    private int itinerary_id;
    private String itinerary_date;
    /**
     * itinerary_minute is absent from the sample above but is parceled like the other strings.
     */
    private String itinerary_minute;
    /**
     * itinerary_time is a boxed Long, so it stays null when no value is set, unlike the int ids,
     * which default to 0.
     */
    private Long itinerary_time;
    private String itinerary_title;
    private String itinerary_location;
    private String itinerary_type;
    private String itinerary_sdk_location;
    private String itinerary_lal;

    public int getPid() {
        return pid;
    }

    public void setPid(int pid) {
        this.pid = pid;
    }

    public int getGid() {
        return gid;
    }

    public void setGid(int gid) {
        this.gid = gid;
    }

    public int getItinerary_id() {
        return itinerary_id;
    }

    public void setItinerary_id(int itinerary_id) {
        this.itinerary_id = itinerary_id;
    }

    public String getItinerary_date() {
        return itinerary_date;
    }

    public void setItinerary_date(String itinerary_date) {
        this.itinerary_date = itinerary_date;
    }

    public String getItinerary_minute() {
        return itinerary_minute;
    }

    public void setItinerary_minute(String itinerary_minute) {
        this.itinerary_minute = itinerary_minute;
    }

    /**
     * May return null, so a caller that unboxes it to long must check first.
     */
    public Long getItinerary_time() {
        return itinerary_time;
    }

    public void setItinerary_time(Long itinerary_time) {
        this.itinerary_time = itinerary_time;
    }

    public String getItinerary_title() {
        return itinerary_title;
    }

    public void setItinerary_title(String itinerary_title) {
        this.itinerary_title = itinerary_title;
    }

    public String getItinerary_location() {
        return itinerary_location;
    }

    public void setItinerary_location(String itinerary_location) {
        this.itinerary_location = itinerary_location;
    }

    public String getItinerary_type() {
        return itinerary_type;
    }

    public void setItinerary_type(String itinerary_type) {
        this.itinerary_type = itinerary_type;
    }

    public String getItinerary_sdk_location() {
        return itinerary_sdk_location;
    }

    public void setItinerary_sdk_location(String itinerary_sdk_location) {
        this.itinerary_sdk_location = itinerary_sdk_location;
    }

    public String getItinerary_lal() {
        return itinerary_lal;
    }

    public void setItinerary_lal(String itinerary_lal) {
        this.itinerary_lal = itinerary_lal;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.pid);
        dest.writeInt(this.gid);
        dest.writeInt(this.itinerary_id);
        dest.writeString(this.itinerary_date);
        dest.writeString(this.itinerary_minute);
        // writeValue stores a type tag with the value, which lets a null timestamp cross the
        // parcel; the other fields use plain writeInt and writeString.
        dest.writeValue(this.itinerary_time);
        dest.writeString(this.itinerary_title);
        dest.writeString(this.itinerary_location);
        dest.writeString(this.itinerary_type);
        dest.writeString(this.itinerary_sdk_location);
        dest.writeString(this.itinerary_lal);
    }

    /**
     * Leaves every field at its default: 0 for the ints and null for the strings and the Long.
     */
    public Itinerary() {
    }

    protected Itinerary(Parcel in) {
        this.pid = in.readInt();
        this.gid = in.readInt();
        this.itinerary_id = in.readInt();
        this.itinerary_date = in.readString();
        this.itinerary_minute = in.readString();
        // readValue returns an Object, so it is cast to Long, and a null that was written comes
        // back as null.
        this.itinerary_time = (Long) in.readValue(Long.class.getClassLoader());
        this.itinerary_title = in.readString();
        this.itinerary_location = in.readString();
        this.itinerary_type = in.readString();
        this.itinerary_sdk_location = in.readString();
        this.itinerary_lal = in.readString();
    }

    /**
     * createFromParcel rebuilds an Itinerary by running the protected constructor above on the
     * parcel.
     */
    public static final Parcelable.Creator<Itinerary> CREATOR = new Parcelable.Creator<Itinerary>() {
        @Override
        public Itinerary createFromParcel(Parcel source) {
            return new Itinerary(source);
        }

        @Override
        public Itinerary[] newArray(int size) {
            return new Itinerary[size];
        }
    };
}
