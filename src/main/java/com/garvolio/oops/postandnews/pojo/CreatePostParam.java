/*
 * Collects the values a post request may carry as public fields: text, ids, pictures, song, vote,
 * video, poster, activity, itinerary details, tags and sharing choices.
 */
package com.garvolio.oops.postandnews.pojo;

import com.garvolio.oops.group.pojo.Itinerary;

import java.util.List;

public class CreatePostParam {

    public int p_type;

    public String content;

    public int gid;

    public List<String> pic;

    public int song_id;
    public String song_name;

    public String song_singer;

    public String song_album;

    public String song_pic;

    public Song song;

    // 新增投票
    public Vote vote;

    public int pid;

    public boolean isEdit;

    public String video_title;
    public String video;
    public VideoInfo videoInfo;

    public GPoster poster;

    // 活动
    public GActivity activity;

    // 行程时间
    public Long itinerary_time;
    // 实际标题
    public String itinerary_title;
    // 实际地址
    public String itinerary_location;
    // sdk得到的具体地址
    public String itinerary_sdk_location;
    // 行程类型
    public String itinerary_type;
    // 经纬度
    public String itinerary_lal;

    // 赛程
    public Itinerary itinerary;

    // 标签集
    public List<String> p_tag;

    // 幸运楼层
    public List<String> luck_floor;

    // 分享来源
    public String from_site;

    // 活动Id
    public String activity_id;
    public String title;

    // 投票
    public int vote_type;
    public List<String> vote_items;
    public String vote_title;
    public String vote_end_display_time;
    public long vote_end_time;

    public String s_video_pic;
    public String s_video_url;
    public long s_video_duration;

    public int poster_id;
    public String poster_title;


    public String localVideoPath;
    public String localVideoThumbnailPath;

    /**
     * These flags start false, and nothing in this class changes them.
     */
    public boolean mAddActivitySucceed = false;
    public boolean mAddRouteSucceed = false;
    public boolean mAddVoteSucceed = false;

    /**
     * Starts as an empty string rather than null, so reading it before any assignment never yields
     * null.
     */
    public String sharing ="";
    public boolean isSnsWeiBo;
    public boolean isSnsQzone ;
}
