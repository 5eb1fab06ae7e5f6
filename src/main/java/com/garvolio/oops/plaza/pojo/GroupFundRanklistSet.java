/*
 * A ranklist set response carrying a list of GroupFund entries.
 */
package com.garvolio.oops.plaza.pojo;

import java.util.List;

public class GroupFundRanklistSet extends BaseRanklistSet {
    public List<GroupFund> data;
}
