/*
 * A user record. Through fastjson, id, nickName and headUrl map to the JSON keys uid, nick and
 * pic, while sort keeps its own field name.
 */
package com.garvolio.oops.liveroom.model;

import com.alibaba.fastjson.annotation.JSONField;

public class UserModel {
	@JSONField(name = "uid")
	public int id;
	@JSONField(name = "nick")
	public String nickName;
	@JSONField(name="pic")
	public String headUrl;
	public int sort;

	@Override
	public String toString() {
		return "UserModel, id: " + id + " nick name: " + nickName + " + headUrl: " + headUrl;
	}
}
