/*
 * Holds the editable settings of one poster (owner uid, author, music id, thumbnail, title,
 * description, background and bound tuan_id), builds a default set from the signed-in account, and
 * parcels the settings. The Parcel constructor reads the fields back in the same order that
 * writeToParcel writes them.
 */
package com.garvolio.oops.poster.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.garvolio.oops.account.AccountManager;
import com.garvolio.oops.mine.pojo.User;

public class UpdatePosterBundle implements Parcelable {
    /**
     * 用户id
     */
    public int uid;
    /**
     * 海报作者
     */
    public String author;
    /**
     * 海报音乐 id
     */
    public int music;
    /**
     * 海报小图。
     */
    public String thumb;
    /**
     * 海报标题
     */
    public String title;
    /**
     * 海报描述
     */
    public String description;
    public String background;
    /**
     * 绑定的团 id。
     */
    public int tuan_id;

    /**
     * 创建默认的海报！
     */
    public static UpdatePosterBundle createDefaultPoster() {
        // Each call builds a new instance from the account state at that moment, and nothing is
        // cached.
        UpdatePosterBundle mDefaultPoster = new UpdatePosterBundle();
        mDefaultPoster.uid = AccountManager.getInstance().getUid();
        final User user = AccountManager.getInstance().getUser();
        // When AccountManager returns no User, the author falls back to the fixed prefix plus uid.
        // For example, uid 42 gives the author 粉丝用户42, and the title below becomes 粉丝用户42的海报.
        String author = user != null ? user.nick : "粉丝用户" + mDefaultPoster.uid;
        mDefaultPoster.author = author;
        mDefaultPoster.music = 0;// 海报默认背景音乐！
        mDefaultPoster.background = ""; // 海报默认背景图！
        mDefaultPoster.title = author + "的海报";
        mDefaultPoster.description = "制作分享此刻的精彩";
        mDefaultPoster.thumb = "";// 海报默认小图！
        mDefaultPoster.tuan_id = -1; // 默认不绑定团编。
        return mDefaultPoster;
    }

    @Override
    public String toString() {
        return "UpdatePosterBundle{" +
                "uid=" + uid +
                ", author='" + author + '\'' +
                ", music='" + music + '\'' +
                ", thumb='" + thumb + '\'' +
                ", title='" + title + '\'' +
                ", description='" + description + '\'' +
                ", background='" + background + '\'' +
                ", tuan_id=" + tuan_id +
                '}';
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The write order is uid, author, music, thumb, title, description, background, tuan_id,
        // and the Parcel constructor mirrors it. A new field must be added at the same position on
        // both sides.
        dest.writeInt(this.uid);
        dest.writeString(this.author);
        dest.writeInt(this.music);
        dest.writeString(this.thumb);
        dest.writeString(this.title);
        dest.writeString(this.description);
        dest.writeString(this.background);
        dest.writeInt(this.tuan_id);
    }

    public UpdatePosterBundle() {
    }

    protected UpdatePosterBundle(Parcel in) {
        this.uid = in.readInt();
        this.author = in.readString();
        this.music = in.readInt();
        this.thumb = in.readString();
        this.title = in.readString();
        this.description = in.readString();
        this.background = in.readString();
        this.tuan_id = in.readInt();
    }

    public static final Creator<UpdatePosterBundle> CREATOR = new Creator<UpdatePosterBundle>() {
        @Override
        public UpdatePosterBundle createFromParcel(Parcel source) {
            return new UpdatePosterBundle(source);
        }

        @Override
        public UpdatePosterBundle[] newArray(int size) {
            return new UpdatePosterBundle[size];
        }
    };
}
