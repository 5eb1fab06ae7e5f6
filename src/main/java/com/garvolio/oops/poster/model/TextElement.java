/*
 * Extends BaseElement with the settings of one poster text item (colour, words, size, font, box
 * size, alpha, style, spacing and the singe flag) and parcels them after the base fields.
 */
package com.garvolio.oops.poster.model;

import android.os.Parcel;
import android.os.Parcelable;

public class TextElement extends BaseElement {
    public String color;
    public String words;
    /**
     * 文字大小
     */
    public int size;
    /**
     * 文字字体
     */
    public int font;
    public float dwidth;
    public float dheight;
    /**
     * 透明度
     */
    public int alpha;
    public int style;
    /**
     * 行间距
     */
    public int space;
    public boolean singe;

    @Override
    public String toString() {
        return "TextElement{" +
                super.toString() +
                "color='" + color + '\'' +
                ", words='" + words + '\'' +
                ", size=" + size +
                ", font=" + font +
                ", dwidth=" + dwidth +
                ", dheight=" + dheight +
                ", alpha=" + alpha +
                ", style=" + style +
                ", space=" + space +
                ", bcolor='" + bcolor + '\'' +
                ", singe=" + singe +
                '}';
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The base fields must be written first, because the Parcel constructor calls super(in)
        // before it reads the fields below. After that, both sides follow the same field order.
        super.writeToParcel(dest, flags);
        dest.writeString(this.color);
        dest.writeString(this.words);
        dest.writeInt(this.size);
        dest.writeInt(this.font);
        dest.writeFloat(this.dwidth);
        dest.writeFloat(this.dheight);
        dest.writeInt(this.alpha);
        dest.writeInt(this.style);
        dest.writeInt(this.space);
        // The flag travels as one byte, 1 for true and 0 for false. When reading, any non-zero
        // byte counts as true.
        dest.writeByte(this.singe ? (byte) 1 : (byte) 0);
    }

    public TextElement() {
    }

    protected TextElement(Parcel in) {
        super(in);
        this.color = in.readString();
        this.words = in.readString();
        this.size = in.readInt();
        this.font = in.readInt();
        this.dwidth = in.readFloat();
        this.dheight = in.readFloat();
        this.alpha = in.readInt();
        this.style = in.readInt();
        this.space = in.readInt();
        this.singe = in.readByte() != 0;
    }

    public static final Creator<TextElement> CREATOR = new Creator<TextElement>() {
        @Override
        public TextElement createFromParcel(Parcel source) {
            return new TextElement(source);
        }

        @Override
        public TextElement[] newArray(int size) {
            return new TextElement[size];
        }
    };
}
