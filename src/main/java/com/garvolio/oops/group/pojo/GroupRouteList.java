/*
 * Response listing a group's itinerary entries in ItineraryPart chunks, with gid, last_time and
 * count fields.
 */
package com.garvolio.oops.group.pojo;

import com.garvolio.oops.common.pojo.Resp;

import java.util.List;

public class GroupRouteList extends Resp {

	public int gid;
	public long last_time;	//最新一篇贴文的时间
	public int response_count;
	public int rest_count;
	public List<ItineraryPart> list;
	
}
