/*
 * A ranklist set response carrying a list of RankGroupInfo entries.
 */
package com.garvolio.oops.plaza.pojo;

import java.util.List;

public class CommonGroupRanklistSet extends BaseRanklistSet {
    public List<RankGroupInfo> data;
}
