/*
 * Records which mark a fans group carries (a crowdfunding, activity or goods item, chosen by
 * type), plus live and announcement items. It derives a display colour and label from them. Each
 * have* check pairs the type code with a non-null matching item, and getMarkColorResId and
 * getMarkName test crowdfunding first. The whole mark travels through an Android Parcel with each
 * MarkItem nested inside it.
 */
package com.garvolio.oops.fansgroup.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.garvolio.oops.R;

public class Mark implements Parcelable {
    private static final int TYPE_NONE = 0; // 无活动、无众筹、无商品
    private static final int TYPE_RAISE = 1; // 众筹
    private static final int TYPE_ACT = 2; // 活动
    private static final int TYPE_GOODS = 3; // 商品
    public int type; //0:无，1:众筹，2:活动，3:商品
    public MarkItem act;//活动
    public MarkItem announcement; //公告 (status 1:显示)
    public MarkItem live; //直播 (status 1:有)
    public MarkItem raise; //众筹
    public MarkItem goods; //商品

    /**
     * 是否已经标记
     */
    public boolean haveMark() {
        // True when type is non-zero and any of act, raise or goods is set. The item need not
        // match the type: type 1 with only act set still counts as marked.
        return type != TYPE_NONE && (act != null ||
                raise != null ||
                goods != null);
    }

    /**
     * 是否已经标记活动
     */
    public boolean haveAct() {
        return type == TYPE_ACT && act != null;
    }

    /**
     * 是否已经标记众筹
     */
    public boolean haveRaise() {
        return type == TYPE_RAISE && raise != null;
    }

    /**
     * 是否已经标记商品
     */
    public boolean haveGoods() {
        return type == TYPE_GOODS && goods != null;
    }

    public boolean haveLive() {
        return live != null && live.status == 1;
    }

    public boolean haveAnnouncement() {
        return announcement != null && announcement.status == 1;
    }

    public int getMarkColorResId() {
        // Raise takes priority over goods. Anything else, including an activity or no mark at all,
        // falls back to fans_5.
        return haveRaise() ? R.color.fans_6 : (haveGoods() ? R.color.fans_7 : R.color.fans_5);
    }

    public String getMarkName() {
        // When no matching item is present, the label falls back to the literal 活动, so type 0 also
        // yields 活动.
        return haveRaise() ? raise.name : (haveAct() ? act.name : (haveGoods() ? "商品" : "活动"));
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The five items are written first and type last; the Parcel constructor reads in this
        // same order, and null items come back as null.
        dest.writeParcelable(this.act, flags);
        dest.writeParcelable(this.announcement, flags);
        dest.writeParcelable(this.live, flags);
        dest.writeParcelable(this.raise, flags);
        dest.writeParcelable(this.goods, flags);
        dest.writeInt(this.type);
    }

    public Mark() {
    }

    protected Mark(Parcel in) {
        this.act = in.readParcelable(MarkItem.class.getClassLoader());
        this.announcement = in.readParcelable(MarkItem.class.getClassLoader());
        this.live = in.readParcelable(MarkItem.class.getClassLoader());
        this.raise = in.readParcelable(MarkItem.class.getClassLoader());
        this.goods = in.readParcelable(MarkItem.class.getClassLoader());
        this.type = in.readInt();
    }

    public static final Creator<Mark> CREATOR = new Creator<Mark>() {
        @Override
        public Mark createFromParcel(Parcel source) {
            return new Mark(source);
        }

        @Override
        public Mark[] newArray(int size) {
            return new Mark[size];
        }
    };
}
