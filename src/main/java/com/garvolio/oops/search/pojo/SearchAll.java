package com.garvolio.oops.search.pojo;

import com.garvolio.oops.common.pojo.Resp;
import com.garvolio.oops.group.pojo.BasicGroupInfo;

import java.util.List;

/**
 * Keyword search over stars and groups: the stars found, the first groups and the number of
 * groups found.
 */
public class SearchAll extends Resp {

    public List<Star> stars;
    public List<BasicGroupInfo> groups;
    public int total_groups;
}
