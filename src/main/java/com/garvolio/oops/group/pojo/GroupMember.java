/*
 * Response holding an id, a member count and a list of member ids.
 */
package com.garvolio.oops.group.pojo;

import com.garvolio.oops.common.pojo.Resp;

import java.util.List;

public class GroupMember extends Resp {

    public int id;
    public int memeber_count;
    public List<Integer> member_id;
}
