/*
 * Response pairing an FPost with its ids, a GroupPower, response and rest counts, and an ArrayList
 * of Gengen children.
 */
package com.garvolio.oops.postandnews.pojo;

import com.garvolio.oops.common.pojo.Resp;
import com.garvolio.oops.group.pojo.GroupPower;

import java.util.ArrayList;

public class FPostGet extends Resp {

	public int fid;
	
    public FPost fpost ;

    public int    pid ;

    public int    gid ;

    public GroupPower  group_power ;

    public int   response_count ;

    public int   rest_count ;

    public ArrayList<Gengen>  children ;
	
}
