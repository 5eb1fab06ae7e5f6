/*
 * Holds the room id, star avatar, title and text that are used when a live room is shared; the
 * no-arg constructor leaves every field null.
 */
package com.garvolio.oops.liveroom.model;

public class RoomShareModel {

	public String roomId;
	public String starAvatar;
	public String shareTitle;
	public String shareContent;
	
	public RoomShareModel() {}
	
	public RoomShareModel(String roomId, String starAvatar,  String shareTitle, String shareContent) {
		this.roomId = roomId;
		this.starAvatar = starAvatar;
		this.shareTitle = shareTitle;
		this.shareContent = shareContent;
	}
	
}
