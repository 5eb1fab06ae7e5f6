/*
 * Group activity record whose fields are all strings; it can be read from a server reply and
 * passed between screens as a Parcelable.
 */
package com.garvolio.oops.welfare.pojo;

import android.os.Parcel;
import android.os.Parcelable;

import com.garvolio.oops.common.pojo.Resp;

/**
 * A group activity a post can join: picked from the activity list or handed over by a web page.
 */
public class Active extends Resp implements Parcelable {
    private String id;
    private String name;
    private String start_time;
    private String end_time;
    private String act_rule_type_name;
    private String matter_num;

    /**
     * Empty constructor; every field stays null until it is set.
     */
    public Active() {
    }

    /**
     * Reads the fields in the exact order writeToParcel writes them, so adding or reordering a
     * field means changing both methods together.
     */
    protected Active(Parcel in) {
        id = in.readString();
        name = in.readString();
        start_time = in.readString();
        end_time = in.readString();
        act_rule_type_name = in.readString();
        matter_num = in.readString();
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getStart_time() {
        return start_time;
    }

    public void setStart_time(String start_time) {
        this.start_time = start_time;
    }

    public String getEnd_time() {
        return end_time;
    }

    public void setEnd_time(String end_time) {
        this.end_time = end_time;
    }

    public String getAct_rule_type_name() {
        return act_rule_type_name;
    }

    public void setAct_rule_type_name(String act_rule_type_name) {
        this.act_rule_type_name = act_rule_type_name;
    }

    public String getMatter_num() {
        return matter_num;
    }

    public void setMatter_num(String matter_num) {
        this.matter_num = matter_num;
    }

    @Override
    public int describeContents() {
        // No file descriptors are written, so no special content flags are reported.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The write order here is the read order in Active(Parcel): id, name, start_time,
        // end_time, act_rule_type_name, matter_num.
        dest.writeString(id);
        dest.writeString(name);
        dest.writeString(start_time);
        dest.writeString(end_time);
        dest.writeString(act_rule_type_name);
        dest.writeString(matter_num);
    }

    /**
     * Used by Android to rebuild instances from a Parcel; createFromParcel delegates to the Parcel
     * constructor.
     */
    public static final Creator<Active> CREATOR = new Creator<Active>() {
        @Override
        public Active createFromParcel(Parcel source) {
            return new Active(source);
        }

        @Override
        public Active[] newArray(int size) {
            return new Active[size];
        }
    };
}
