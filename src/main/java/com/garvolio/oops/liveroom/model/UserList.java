/*
 * A Resp carrying a room id, a list of users, and count and total numbers.
 */
package com.garvolio.oops.liveroom.model;

import com.garvolio.oops.common.pojo.Resp;

import java.util.List;

public class UserList extends Resp {
	public String rid;
	public List<UserModel> users;
	public int count;
	public int total;
}
