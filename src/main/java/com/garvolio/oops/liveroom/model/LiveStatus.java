/*
 * A Resp that also carries a live room's watcher count and an int alive flag.
 */
package com.garvolio.oops.liveroom.model;

import com.garvolio.oops.common.pojo.Resp;

public class LiveStatus extends Resp {
	public int watch_users;
	public int alive;
}
