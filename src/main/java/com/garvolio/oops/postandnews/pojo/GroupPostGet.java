package com.garvolio.oops.postandnews.pojo;

import com.garvolio.oops.common.pojo.Resp;
import com.garvolio.oops.group.pojo.GroupPower;

import java.util.List;

public class GroupPostGet extends Resp {
    public Post         post ;

    public int          pid ;

    public int          gid ;

    public int          total ;

    public int          response_count ;

    public int          rest_count ;

    public int          last_floor ;

    /**
     * last_time is the one long field here; the counters and ids are all int.
     */
    public long         last_time ;

    public List<Gen>	children ;

    public GroupPower   group_power ;
}
