/*
 * A plain holder for a live room's id, number, title, code, stream and publish addresses, owner
 * and city.
 */
package com.garvolio.oops.liveroom.model;

public class RoomParams {
    public String roomId;
    public int roomNumber;
    public String roomTitle;
    public String code;
    public String stream_addr;
    public String publish_addr;
    public UserModel owner;
    public String city;

    /**
     * The owner and city fields are left out, so they never appear in this string.
     */
    @Override
    public String toString() {
        return "RoomParams [roomId=" + roomId + ", roomNumber="
                + roomNumber + ", roomTitle=" + roomTitle + ", code=" + code
                + ", stream_addr=" + stream_addr + ", publish_addr="
                + publish_addr + "]";
    }
}
