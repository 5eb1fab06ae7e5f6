/*
 * A ranklist whose typed UserList entries are read from the JSON key tags.
 */
package com.garvolio.oops.plaza.pojo;

import com.alibaba.fastjson.annotation.JSONField;

import java.util.List;

public class UserRanklist extends BaseRanklist {
    @JSONField(name = "tags")
    public List<UserList> userLists;
}
