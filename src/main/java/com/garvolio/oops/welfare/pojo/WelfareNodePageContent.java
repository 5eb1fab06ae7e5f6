package com.garvolio.oops.welfare.pojo;

/**
 * One entry of a welfare node (an activity, a gift, a banner or a group activity).
 * createTime is in seconds.
 */
public class WelfareNodePageContent {
    public int id;
    public String pic;
    public String title;
    public String label;
    public String status;
    public String status_pic;
    public String gift;
    public int gold;
    public int click_num;
    public int createTime;
    public String dmlink;
    public String groupName;
}
