package com.garvolio.oops.postandnews.pojo;

import com.garvolio.oops.common.pojo.Resp;

/**
 * One reply or like notification. pid and gid locate the post, and ffid is the user's own floor in
 * it.
 */
public class ReplyItem extends Resp {
    public int fid; //回复id
    public String group; //收到点赞或回复的小组名称
    public Gen gen; //自己的一层楼信息
    public Gengen gengen; //自己的二层楼信息
    public int pid; //消息所发生的帖子id
    public int gid; //消息所发生的帖子id所属小组id
    public int ffid;//该条消息自己楼层id值
    public int p_type;//帖子类型
    public String display_time; //显示时间
    public String reply; //自己的楼层
    public String replied; //对方用户留言
    public int reply_type; //回复类型
}
