/*
 * Response wrapper that carries a single Reward from a group check-in call.
 */
package com.garvolio.oops.group.pojo;

import com.garvolio.oops.common.pojo.Resp;

public class GroupCheckInAll extends Resp {
    public Reward reward;

    public GroupCheckInAll() {
        super();
    }
}
