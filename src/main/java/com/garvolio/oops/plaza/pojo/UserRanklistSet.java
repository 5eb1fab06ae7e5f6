/*
 * A typed ranklist set response carrying a list of UserInfo entries.
 */
package com.garvolio.oops.plaza.pojo;

import java.util.List;

public class UserRanklistSet extends CommonTypedRanklistSet {
    public List<UserInfo> data;
}
