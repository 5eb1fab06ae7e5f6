/*
 * A ranklist set response that also carries a type name string.
 */
package com.garvolio.oops.plaza.pojo;

public class CommonTypedRanklistSet extends BaseRanklistSet {
    public String type_name;
}
