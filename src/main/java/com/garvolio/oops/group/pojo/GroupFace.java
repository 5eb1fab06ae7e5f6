/*
 * Group home page response holding the group's mark, basic info container, stats, permissions,
 * raise-fund post, pinned and regular post lists, a medal read from medal_toast and a star video
 * read from star_video.
 */
package com.garvolio.oops.group.pojo;

import com.alibaba.fastjson.annotation.JSONField;
import com.garvolio.oops.common.pojo.Resp;
import com.garvolio.oops.fansgroup.model.Mark;
import com.garvolio.oops.group.model.GroupMedal;
import com.garvolio.oops.livehall.model.StarLive;
import com.garvolio.oops.raisefund.pojo.RaiseFundGroupPost;

/**
 * 小组主页面
 */
public class GroupFace extends Resp {

	public Mark mark;
	public BasicGroupContainer group_info;
	public GroupStat group_stat;
	public GroupPower group_power;
	public RaiseFundGroupPost fund_raise;
	public GroupTopPostList top_post;
	public GroupPostList post_list;

	@JSONField(name = "medal_toast")
	public GroupMedal medal;

	@JSONField(name = "star_video")
	public StarLive starLive;

}
