/*
 * A Resp subclass that adds one public int field, gid, for a created group.
 */
package com.garvolio.oops.dynamic.pojo;

import com.garvolio.oops.common.pojo.Resp;

public class CreateGroup extends Resp {

    /**
     * 新建群组的gid
     */
    public int gid;

}
