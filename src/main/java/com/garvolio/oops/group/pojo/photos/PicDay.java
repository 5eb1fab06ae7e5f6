/*
 * Groups the PostPic entries of one day under that day's string; GroupPicsGet holds these in its
 * list.
 */
package com.garvolio.oops.group.pojo.photos;

import java.util.List;

/**
 * 日期列表
 */
public class PicDay{
	
	public String day;
	public List<PostPic> pic_day;//帖子相册

  
 

}
