/*
 * A chat message made of its sender and its text.
 */
package com.garvolio.oops.liveroom.model;

public class PublicMessage {
	public UserModel fromUser;
	public String content;
	
	/**
	 * The sender is created empty so that toString can read its nickName without a null check.
	 */
	public PublicMessage() {
		fromUser = new UserModel();
	}
	
	@Override
	public String toString() {
		return "PublicMessage fromUser: " + fromUser.nickName + ", content: " + content;
	}
}
