/*
 * Response describing one photo collection: the post id, the poster's uid, creation date, title,
 * photo count and its list of Photo entries, plus a limit value.
 */
package com.garvolio.oops.group.pojo.photos;

import com.garvolio.oops.common.pojo.Resp;
import com.garvolio.oops.group.pojo.Photo;

import java.util.List;

public class PhotoQuery extends Resp{
	

	public int group_id;//帖子ID

	public int uid;//发帖人UID

	public String create_date;//创建日期

	public String title;//专辑名字

	public int photo_num;//图片数量
	
	public List<Photo> photo_list;
	
	public int limit;  
	


}
