/*
 * A typed ranklist set response carrying a list of StarInfo entries.
 */
package com.garvolio.oops.plaza.pojo;

import java.util.List;

public class StarRanklistSet extends CommonTypedRanklistSet {
    public List<StarInfo> data;
}
