/*
 * Holds one theme's description, read from JSON under short keys, and carries it between Android
 * components as a Parcelable. Its string fields hold file names. isComplete checks that the six
 * tab icons and the indicator are named, and isCachedAt checks that those same seven files exist
 * under a given directory, so a caller would test completeness before probing the disk. The
 * background, pull-to-refresh and tab-bar fields take part in neither check.
 */
package com.garvolio.oops.decorate.theme;

import android.os.Parcel;
import android.os.Parcelable;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.annotation.JSONField;
import com.garvolio.infrastructure.util.StringUtils;

import java.io.File;

/**
 * 缓存的主题信息
 */
public class CachedThemeInfo implements Parcelable {

    /**
     * Each field maps to the short JSON key in its annotation, so renaming a Java field keeps its
     * JSON key, while changing an annotation stops it from matching JSON written with the old key.
     */
    @JSONField(name = "v")
    public int version;

    @JSONField(name = "vv")
    public int subVersion;

    @JSONField(name = "bg")
    public String background;
    @JSONField(name = "ptr_head")
    public String ptrHead;
    @JSONField(name = "ptr_bg")
    public String ptrBg;
    @JSONField(name = "tab_bar_bg")
    public String tabBarBg;
    @JSONField(name = "tab_top_line")
    public int tabTopLine;

    @JSONField(name = "tab1_selected")
    public String tab1Selected;

    @JSONField(name = "tab1_unselected")
    public String tab1Unselected;

    @JSONField(name = "tab2_selected")
    public String tab2Selected;

    @JSONField(name = "tab2_unselected")
    public String tab2Unselected;

    @JSONField(name = "tab3_selected")
    public String tab3Selected;

    @JSONField(name = "tab3_unselected")
    public String tab3Unselected;

    @JSONField(name = "indicator")
    public String indicator;

    /**
     * 是否完整
     */
    public final boolean isComplete() {
        // Only the six tab icon names and the indicator are tested with StringUtils.isNotEmpty, so
        // a theme missing only its background or pull-to-refresh images still counts as complete.
        return StringUtils.isNotEmpty(tab1Selected)
                && StringUtils.isNotEmpty(tab1Unselected)
                && StringUtils.isNotEmpty(tab2Selected)
                && StringUtils.isNotEmpty(tab2Unselected)
                && StringUtils.isNotEmpty(tab3Selected)
                && StringUtils.isNotEmpty(tab3Unselected)
                && StringUtils.isNotEmpty(indicator);
    }

    /**
     * 是否缓存在dir
     */
    public final boolean isCachedAt(String dir) {
        // Each path joins dir and a name with the platform separator, so dir "/x/theme" with
        // tab1Selected "a.png" probes "/x/theme/a.png". Because && short-circuits, checking stops
        // at the first missing file, and the indicator is probed only after all six icons exist.
        if (new File(dir + File.separator + tab1Selected).exists()
                && new File(dir + File.separator + tab1Unselected).exists()
                && new File(dir + File.separator + tab2Selected).exists()
                && new File(dir + File.separator + tab2Unselected).exists()
                && new File(dir + File.separator + tab3Selected).exists()
                && new File(dir + File.separator + tab3Unselected).exists()
                ) {
            return new File(dir + File.separator + indicator).exists();
        }

        return false;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The write order is version, subVersion, tabTopLine, then the strings in this sequence.
        // The Parcel constructor must read in exactly this order, because a Parcel carries no
        // field names and a single mismatch shifts every later value.
        dest.writeInt(this.version);
        dest.writeInt(this.subVersion);
        dest.writeInt(this.tabTopLine);
        dest.writeString(this.tab1Selected);
        dest.writeString(this.tab1Unselected);
        dest.writeString(this.tab2Selected);
        dest.writeString(this.tab2Unselected);
        dest.writeString(this.tab3Selected);
        dest.writeString(this.tab3Unselected);
        dest.writeString(this.indicator);
        dest.writeString(this.ptrBg);
        dest.writeString(this.tabBarBg);
        dest.writeString(this.background);
        dest.writeString(this.ptrHead);
    }

    public CachedThemeInfo() {
    }

    protected CachedThemeInfo(Parcel in) {
        this.version = in.readInt();
        this.subVersion = in.readInt();
        this.tabTopLine = in.readInt();
        this.tab1Selected = in.readString();
        this.tab1Unselected = in.readString();
        this.tab2Selected = in.readString();
        this.tab2Unselected = in.readString();
        this.tab3Selected = in.readString();
        this.tab3Unselected = in.readString();
        this.indicator = in.readString();
        this.ptrBg = in.readString();
        this.tabBarBg = in.readString();
        this.background = in.readString();
        this.ptrHead = in.readString();
    }

    /**
     * Android uses this to rebuild instances from a Parcel through the protected constructor;
     * newArray only allocates, leaving every slot null.
     */
    public static final Parcelable.Creator<CachedThemeInfo> CREATOR = new Parcelable.Creator<CachedThemeInfo>() {
        @Override
        public CachedThemeInfo createFromParcel(Parcel source) {
            return new CachedThemeInfo(source);
        }

        @Override
        public CachedThemeInfo[] newArray(int size) {
            return new CachedThemeInfo[size];
        }
    };

    @Override
    public String toString() {
        // The object is rendered with fastjson, so the output uses the annotated short keys rather
        // than the Java field names.
        return JSON.toJSONString(this);
    }
}
