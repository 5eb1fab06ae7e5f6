package com.garvolio.oops.welfare.pojo;

import java.util.List;

/**
 * One node of the welfare hub: its type (active_rank, gift_rank, banner_list, group_active_rank),
 * its name and its entries. has_more tells whether the node has more entries than it shows.
 */
public class WelfareNodePage {
    public String node_type;
    public String node_name;
    public int has_more;
    public List<WelfareNodePageContent> node_page;

    public String getNode_type() {
        return node_type;
    }

    public String getNode_name() {
        return node_name;
    }

    public List<WelfareNodePageContent> getNode_page() {
        return node_page;
    }

    public boolean hasMoreData() {
        return has_more != 0;
    }
}
