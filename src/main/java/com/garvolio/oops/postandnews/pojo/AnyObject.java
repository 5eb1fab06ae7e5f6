/*
 * Generic content holder whose display name, title, string and int ids, content, default URL and
 * cover image are filled from JSON through fastjson key names. It parcels these seven fields, six
 * strings and one int, in declaration order, and the Parcel constructor reads them back in the
 * same order. A new field must be added at the same position in both writeToParcel and the
 * constructor, or every later value lands in the wrong field.
 */
package com.garvolio.oops.postandnews.pojo;

import android.os.Parcel;
import android.os.Parcelable;

import com.alibaba.fastjson.annotation.JSONField;
import com.garvolio.oops.common.pojo.Resp;

/**
 * AnyObject
 * <p/>
 * 任意object
 * <p/>
 */
public class AnyObject extends Resp implements Parcelable {


    @JSONField(name = "any_displayname")
    public String anyDisplayName;
    @JSONField(name = "any_title")
    public String anyTitle;
    @JSONField(name = "any_idstring")
    public String anyIdString;
    @JSONField(name = "any_idint")
    public int anyIdInt;
    @JSONField(name = "any_content")
    public String anyContent;
    @JSONField(name = "default_url")
    public String defaultUrl;
    @JSONField(name = "any_coverimage")
    public String anyCoverImage;

    public AnyObject() {
        super();
    }


    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.anyDisplayName);
        dest.writeString(this.anyTitle);
        dest.writeString(this.anyIdString);
        // The int id sits between the string id and the content; reading it as a string, or
        // skipping it, would misalign every field after it.
        dest.writeInt(this.anyIdInt);
        dest.writeString(this.anyContent);
        dest.writeString(this.defaultUrl);
        dest.writeString(this.anyCoverImage);
    }

    protected AnyObject(Parcel in) {
        this.anyDisplayName = in.readString();
        this.anyTitle = in.readString();
        this.anyIdString = in.readString();
        this.anyIdInt = in.readInt();
        this.anyContent = in.readString();
        this.defaultUrl = in.readString();
        this.anyCoverImage = in.readString();
    }

    public static final Creator<AnyObject> CREATOR = new Creator<AnyObject>() {
        public AnyObject createFromParcel(Parcel source) {
            return new AnyObject(source);
        }

        public AnyObject[] newArray(int size) {
            return new AnyObject[size];
        }
    };

}
