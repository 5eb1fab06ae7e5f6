package com.garvolio.oops.group.pojo;

import com.garvolio.oops.common.pojo.Resp;

import java.util.List;

public class ItineraryPart extends Resp {
	/*month : 201510
		itinerary_month : [{"pid":0, "gid":0, "itinerary_id":0, "itinerary_date":"2015-10-22","itinerary_time":"1425828303", "itinerary_title":"qwer", "itinerary_location":"asdf", "itinerary_type":"normal","itinerary_sdk_location":"asdfale","itinerary_lal":"ddse"}]
		*/

	public String month;
	/**
	 * month is a string, such as 201510 in the sample, and each month carries its own list.
	 */
	public List<Itinerary> itinerary_month;

}
