package com.garvolio.oops.welfare.pojo;

import com.garvolio.oops.common.pojo.Resp;

import java.util.List;

/**
 * The welfare hub (api/fans/welfare/v1): its nodes in the order they are shown.
 */
public class Welfare extends Resp {
    public List<WelfareNodePage> node_page;

    public List<WelfareNodePage> getNode_page() {
        return node_page;
    }
}
