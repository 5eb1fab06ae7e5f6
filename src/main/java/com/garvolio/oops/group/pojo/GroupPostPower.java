package com.garvolio.oops.group.pojo;

public class GroupPostPower {
	/**
	 * Every flag is an int that defaults to 0, so a key missing from the response stays 0.
	 */
	public int add_activity = 0;	//是否有对贴文添加活动的权限
	public int add_itinerary = 0;	//是否有添加行程的权限
	public int del_post = 0;	//是否有删除贴文的权限
	public int edit_photo = 0;	//是否有编辑圈封面的权限
	public int notify_member = 0;	//是否有通知圈成员的权限
	public int top_post = 0;       //是否置顶贴文的权限
    public int write_post = 0;       //是否有发帖权限
    public int edit_post = 0;       //是否有编辑帖子权限
}
