/*
 * A response carrying a node name, a node count and one page of Post items.
 */
package com.garvolio.oops.plaza.pojo;

import com.garvolio.oops.common.pojo.Resp;
import com.garvolio.oops.postandnews.pojo.Post;

import java.util.List;

public class NewsSet extends Resp{
    public String node_name;
    public int node_cnt;
    public List<Post> node_page;
}
