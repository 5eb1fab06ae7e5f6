/*
 * Server reply whose data field carries one page of group activities.
 */
package com.garvolio.oops.welfare.pojo;

import com.garvolio.oops.common.pojo.Resp;

/**
 * Reply of the group activity list.
 */
public class ActList extends Resp {
    private ActiveList data;

    public ActiveList getData() {
        return data;
    }

    public void setData(ActiveList data) {
        this.data = data;
    }
}
