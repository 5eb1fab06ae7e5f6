/*
 * A response carrying a list of group summaries. Each summary has a gid, level, logo and name,
 * plus active and member counts that are kept as strings.
 */
package com.garvolio.oops.dynamic.pojo;

import com.garvolio.oops.common.pojo.Resp;

import java.util.List;

public class GroupCardGet extends Resp {
    public List<GroupCardGetItem> card_list;

    public static class GroupCardGetItem {
        public String active_count;
        public int gid;
        public String group_logo;
        public String group_name;
        public int level;
        public String member_count;
    }
}
