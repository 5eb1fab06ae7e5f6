package com.garvolio.oops.group.pojo.photos;

/**
 * 帖子相册
 */
public class PostPic{
	 
	public int gid;//帖子ID
	public int pid;//帖子相片ID
	 
	public long create_time;//创建时间
	/**
	 * Only the first picture of a post is carried. pic_count gives how many the post has.
	 */
	public String first_pic;//帖子的第一张图片
	public int pic_count;//图片数量
}
