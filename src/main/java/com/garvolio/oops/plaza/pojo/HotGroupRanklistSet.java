/*
 * A typed ranklist set response carrying a list of RankGroupInfo entries.
 */
package com.garvolio.oops.plaza.pojo;

import java.util.List;

public class HotGroupRanklistSet extends CommonTypedRanklistSet {
    public List<RankGroupInfo> data;
}
