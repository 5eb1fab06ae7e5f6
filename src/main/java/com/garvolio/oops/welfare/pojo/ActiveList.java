/*
 * One page of group activities; list is null until it is set.
 */
package com.garvolio.oops.welfare.pojo;

import java.util.List;

/**
 * One page of group activities.
 */
public class ActiveList {
    private List<Active> list;

    public List<Active> getList() {
        return list;
    }

    public void setList(List<Active> list) {
        this.list = list;
    }
}
