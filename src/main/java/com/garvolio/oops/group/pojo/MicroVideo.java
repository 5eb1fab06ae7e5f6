/*
 * Describes a short video attached to a post or news item. fastjson maps it from JSON through
 * JSONField names such as s_video_url and s_video_pic, and it is passed between Android components
 * as a Parcel. cachedVideoPath, pid and gid have no JSONField name, so fastjson binds them by
 * their field names. Whether the video counts as usable depends only on the playback URL.
 */
package com.garvolio.oops.group.pojo;

import android.os.Parcel;
import android.os.Parcelable;

import com.alibaba.fastjson.annotation.JSONField;
import com.garvolio.infrastructure.util.StringUtils;

/**
 * 帖子或资讯微视频
 *
 */
public class MicroVideo implements Parcelable {

    /**
     * 缓存在本地的视频地址
     */
    public String cachedVideoPath;

    /**
     * 视频播放地址
     */
    @JSONField(name = "s_video_url")
    public String videoPathUrl;

    /**
     * 视频时长
     */
    @JSONField(name = "s_video_duration")
    public long videoDuration;

    /**
     * 帖子id
     */
    public int pid;

    /**
     * 视频id
     */
    @JSONField(name = "s_video_id")
    public int videoId;

    /**
     * 视频创建时间
     */
    @JSONField(name = "create_time")
    public long createTime;

    /**
     * 视频封面
     */
    @JSONField(name = "s_video_pic")
    public String videoCover;

    /**
     * 小组id
     */
    public int gid;

    /**
     * Returns true only when videoPathUrl has non-blank text. A cached local path or a cover alone
     * does not make the video valid.
     */
    public boolean isValidVideo() {
        return StringUtils.isNotBlank(videoPathUrl);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeString(cachedVideoPath);
        parcel.writeString(videoPathUrl);
        parcel.writeLong(videoDuration);
        parcel.writeInt(pid);
        parcel.writeInt(videoId);
        parcel.writeLong(createTime);
        parcel.writeString(videoCover);
        parcel.writeInt(gid);
    }

    public static final Creator<MicroVideo> CREATOR = new Creator<MicroVideo>() {
        @Override
        public MicroVideo createFromParcel(Parcel parcel) {
            return new MicroVideo(parcel);
        }

        @Override
        public MicroVideo[] newArray(int i) {
            return new MicroVideo[i];
        }
    };

    /**
     * Reads in the exact order that writeToParcel writes: strings, longs and ints interleaved,
     * starting with cachedVideoPath and ending with gid. Any change here must be matched there.
     */
    protected MicroVideo(Parcel in) {
        cachedVideoPath = in.readString();
        videoPathUrl = in.readString();
        videoDuration = in.readLong();
        pid = in.readInt();
        videoId = in.readInt();
        createTime = in.readLong();
        videoCover = in.readString();
        gid = in.readInt();
    }

    public MicroVideo() {
    }
}
