/*
 * Response carrying the list of Reward records under record.
 */
package com.garvolio.oops.group.pojo;

import com.garvolio.oops.common.pojo.Resp;

import java.util.List;

public class GroupPostRewardGet extends Resp{

    public List<Reward> record;
}
