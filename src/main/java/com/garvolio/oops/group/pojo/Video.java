/*
 * Describes a post's video: ids, title, tags, source ids, site type, cover, duration, playback
 * URL, description and title. It is passed between Android components as a Parcel. Nothing in the
 * class limits video_site_type to the VIDEO_SITE_TYPE_* values, so any int read from JSON or a
 * Parcel is kept as is. writeToParcel and the Parcel constructor must list the fourteen values in
 * matching order and type.
 */
package com.garvolio.oops.group.pojo;

import android.os.Parcel;
import android.os.Parcelable;

import com.alibaba.fastjson.annotation.JSONField;
import com.garvolio.oops.common.pojo.Resp;

import java.util.List;

/**
 * 视频
 *
 */
public class Video extends Resp implements Parcelable {

    /**
     * Codes for video_site_type. OTHER is 1 and sits between YOUKU at 0 and TUDOU at 2, so callers
     * should compare against these constants rather than rely on numeric ordering.
     */
    public static final int VIDEO_SITE_TYPE_YOUKU = 0;

    public static final int VIDEO_SITE_TYPE_OTHER = 1;

    public static final int VIDEO_SITE_TYPE_TUDOU = 2;

    public static final int VIDEO_SITE_TYPE_IQIYI = 3;

    /**
     * 小组id
     */
    public int gid = 0;

    /**
     * 帖子id
     */
    public int pid = 0;

    /**
     * 帖子标题
     */
    public String title;

    /**
     * 帖子标签
     */
    public List<String> p_tag;

    /**
     * 创建时间
     */
    public long create_time;

    /**
     * 视频id
     */
    public int video_id;

    /**
     * 非优酷视频的id
     */
    public String video_source_id_notyouku;

    /**
     * 优酷视频id
     */
    public String video_source_id;

    /**
     * 视频网站类型，取值见 VIDEO_SITE_TYPE_* 常量
     */
    public int video_site_type;

    /**
     * 视频封面图片地址
     */
    public String video_pic;

    /**
     * 视频时长
     */
    public long video_duration;

    /**
     * 视频播放网址
     */
    public String video_url;

    /**
     * 视频描述
     */
    @JSONField(name = "video_desc")
    public String videoDesc;

    /**
     * 视频标题
     */
    @JSONField(name = "video_title")
    public String videoTitle;

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        // Writes fourteen values, with the tag list length-prefixed. The last two are the
        // JSONField-renamed videoDesc and videoTitle, so a new field placed anywhere must be
        // placed at the same position in the constructor.
        parcel.writeInt(gid);
        parcel.writeInt(pid);
        parcel.writeString(title);
        parcel.writeStringList(p_tag);
        parcel.writeLong(create_time);
        parcel.writeInt(video_id);
        parcel.writeString(video_source_id_notyouku);
        parcel.writeString(video_source_id);
        parcel.writeInt(video_site_type);
        parcel.writeString(video_pic);
        parcel.writeLong(video_duration);
        parcel.writeString(video_url);
        parcel.writeString(videoDesc);
        parcel.writeString(videoTitle);
    }

    public static final Creator<Video> CREATOR = new Creator<Video>() {
        @Override
        public Video createFromParcel(Parcel parcel) {
            return new Video(parcel);
        }

        @Override
        public Video[] newArray(int i) {
            return new Video[i];
        }
    };

    /**
     * Mirrors writeToParcel value for value. Inserting a field in only one of the two methods
     * would shift every later read, leaving values such as video_url and videoTitle misaligned.
     */
    protected Video(Parcel in) {
        gid = in.readInt();
        pid = in.readInt();
        title = in.readString();
        // Rebuilds the tag list as a new ArrayList. A null p_tag on the writing side comes back as
        // null.
        p_tag = in.createStringArrayList();
        create_time = in.readLong();
        video_id = in.readInt();
        video_source_id_notyouku = in.readString();
        video_source_id = in.readString();
        video_site_type = in.readInt();
        video_pic = in.readString();
        video_duration = in.readLong();
        video_url = in.readString();
        videoDesc = in.readString();
        videoTitle = in.readString();
    }

    public Video() {
    }
}
