/*
 * One blacklisted user's picture, name, contribution, level, activity and uid, parsed from a
 * response.
 */
package com.garvolio.oops.group.pojo;

import com.garvolio.oops.common.pojo.Resp;

public class Blacklist extends Resp{
    public String pic;
    public String name;
    public String contribution;
    public int level;
    public String activity;
    public String uid;

}
