/*
 * Response for a post's pictures: the post id and count, plus PicDay entries that each group
 * PostPic items under a day string.
 */
package com.garvolio.oops.group.pojo.photos;

import com.garvolio.oops.common.pojo.Resp;

import java.util.List;

/**
 * 帖子相册
 */
public class GroupPicsGet  extends Resp{
	  
	public int gid;//帖子ID
	public int total;//帖子(图片)数量
	 
	public long last_time;  
	public int response_count;
	public int rest_count;
	
	public List<PicDay> list;
  
 

}
