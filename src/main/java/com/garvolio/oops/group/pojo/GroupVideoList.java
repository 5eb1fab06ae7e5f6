/*
 * Response listing a group's VideoPart entries with gid, total, last_time and counts, all of which
 * start at zero.
 */
package com.garvolio.oops.group.pojo;

import com.garvolio.oops.common.pojo.Resp;

import java.util.List;

public class GroupVideoList extends Resp {

    public int gid = 0;
    public int total = 0;
    public long last_time = 0;
    public int rest_count = 0;
    public int response_count = 0;
    public List<VideoPart> list;
}
