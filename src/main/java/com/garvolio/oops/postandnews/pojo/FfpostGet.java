/*
 * Response holding Gengen children with response, rest and total counts and an id.
 */
package com.garvolio.oops.postandnews.pojo;

import com.garvolio.oops.common.pojo.Resp;

import java.util.List;

public class FfpostGet extends Resp {

	public List<Gengen>  children ;

    public int response_count ;

    public int rest_count ;

    public int fid ;

    public int total ;
	
}
