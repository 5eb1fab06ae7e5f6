/*
 * Describes a cached header background image: its pixel size, local file path, MD5 hex string and
 * source URL. cacheData stores it as JSON under the preference key PTRHeaderBgImage, and
 * getDataFromCache reads that value back. Parcelable support lets the same object pass through a
 * Parcel.
 */
package com.garvolio.oops.splash.pojo;

import android.os.Parcel;
import android.os.Parcelable;

import com.alibaba.fastjson.JSON;
import com.garvolio.infrastructure.cache.PreferenceWrapper;
import com.garvolio.infrastructure.log.LogHub;
import com.garvolio.infrastructure.util.StringUtils;

/**
 * PTR顶部背景图..
 */
public class PTRHeaderBgImage implements Parcelable {

    public int width;
    public int height;
    public String localCachePath;
    public String md5Str;
    public String netPath;

    public PTRHeaderBgImage() {

    }

    /**
     * Requires a positive size and a path, but not an MD5, unlike cacheData.
     */
    public boolean checkImageData() {
        return width > 0 && height > 0 && StringUtils.isNotBlank(localCachePath);
    }

    /**
     * Saves only when the size, path and MD5 are all set; otherwise the stored value is left
     * untouched. The return value is the commit result, and it is false when nothing was saved.
     */
    public boolean cacheData() {
        boolean result = false;
        if (width > 0 && height > 0 && !StringUtils.isBlank(localCachePath) && !StringUtils.isBlank(md5Str)) {
            String dataStr = JSON.toJSONString(this);
            LogHub.d();
            PreferenceWrapper.getInstance().putString("PTRHeaderBgImage", dataStr);
            result = PreferenceWrapper.getInstance().commit();
        } else {
            LogHub.d();
        }
        return result;
    }

    /**
     * Returns null when nothing is stored under the key. Otherwise it returns a fresh object
     * parsed from the saved JSON.
     */
    public static PTRHeaderBgImage getDataFromCache() {
        String jStr = PreferenceWrapper.getInstance().getString("PTRHeaderBgImage", "");
        if (StringUtils.isNotBlank(jStr)) {
            return JSON.parseObject(jStr, PTRHeaderBgImage.class);
        } else {
            return null;
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Write order must match the read order in the Parcel constructor.
        dest.writeInt(this.width);
        dest.writeInt(this.height);
        dest.writeString(this.localCachePath);
        dest.writeString(this.md5Str);
        dest.writeString(this.netPath);
    }

    /**
     * Reads fields in the same order writeToParcel wrote them.
     */
    protected PTRHeaderBgImage(Parcel in) {
        this.width = in.readInt();
        this.height = in.readInt();
        this.localCachePath = in.readString();
        this.md5Str = in.readString();
        this.netPath = in.readString();
    }

    public static final Parcelable.Creator<PTRHeaderBgImage> CREATOR = new Parcelable.Creator<PTRHeaderBgImage>() {
        @Override
        public PTRHeaderBgImage createFromParcel(Parcel source) {
            return new PTRHeaderBgImage(source);
        }

        @Override
        public PTRHeaderBgImage[] newArray(int size) {
            return new PTRHeaderBgImage[size];
        }
    };
}
