/*
 * Response that adds a list of Album entries to the fields it inherits from Resp.
 */
package com.garvolio.oops.group.pojo.photos;

import com.garvolio.oops.common.pojo.Resp;
import com.garvolio.oops.postandnews.pojo.Album;

import java.util.List;

/**
 * 相册
 */
public class AlbumQuery extends Resp{
	

	public List<Album> albums;//相册
	
	 

}
