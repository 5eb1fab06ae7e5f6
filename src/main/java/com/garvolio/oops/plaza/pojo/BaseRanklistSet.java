/*
 * Extends Resp with the total count and title shared by ranklist sets.
 */
package com.garvolio.oops.plaza.pojo;

import com.garvolio.oops.common.pojo.Resp;

public class BaseRanklistSet extends Resp {
    public int all_cnt;
    public String title;
}
