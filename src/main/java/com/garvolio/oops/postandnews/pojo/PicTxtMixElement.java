/*
 * One element of mixed picture-and-text content: type 0 marks text, type 1 marks an image, and
 * content and imageIndex are carried with it. Parceling writes content, type, then imageIndex,
 * which is not the declaration order. The Parcel constructor follows the write order.
 */
package com.garvolio.oops.postandnews.pojo;

import android.os.Parcel;
import android.os.Parcelable;

public class PicTxtMixElement implements Parcelable {

    public int imageIndex;
    public String content ;
    public int type;

    public boolean isTxtElement(){
        // Any type other than 0 or 1 makes both this check and isImageElement return false.
        return type == 0;
    }
    public boolean isImageElement(){
        return type == 1;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.content);
        dest.writeInt(this.type);
        dest.writeInt(this.imageIndex);
    }

    public PicTxtMixElement() {
    }

    protected PicTxtMixElement(Parcel in) {
        this.content = in.readString();
        this.type = in.readInt();
        this.imageIndex = in.readInt();
    }

    public static final Creator<PicTxtMixElement> CREATOR = new Creator<PicTxtMixElement>() {
        @Override
        public PicTxtMixElement createFromParcel(Parcel source) {
            return new PicTxtMixElement(source);
        }

        @Override
        public PicTxtMixElement[] newArray(int size) {
            return new PicTxtMixElement[size];
        }
    };
}
