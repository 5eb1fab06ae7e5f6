/*
 * Integer flags, one per group management action, each starting at 0 so that a flag absent from
 * the parsed data stays 0. Only the field names separate one action from another; the class has no
 * logic of its own.
 */
package com.garvolio.oops.group.pojo;

public class GroupManagePower {

	public int manage_tools = 0;

	public int manage_set = 0;

	public int send_all = 0;

	public int use_crawl = 0;

	public int property_manage = 0;

	public int report_manage = 0;

	public int set_post_prefix = 0;

	public int raise_fund = 0;

	public int set_group_info = 0;

	public int set_group_level = 0;

	public int set_team = 0;

	// 添加班委
	public int member_manage = 0;
	//剔除班委
	public int remove_member = 0;

	public int set_black =0;

	public int black_manage=0;
	//群相册编辑
	public int edit_photo=0;
	//订阅新会员发帖
	public int new_user_post=0;
	//发布众筹
	public int public_property = 0;
	//发布活动
	public int publish_activity =0;
	//认证群
	public int verify_group = 0;
	//解散群
	public int detach_group = 0;
	//群转让
	public int transfer_group=0;

}
