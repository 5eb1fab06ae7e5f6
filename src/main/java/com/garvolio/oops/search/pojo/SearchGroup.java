package com.garvolio.oops.search.pojo;

import com.garvolio.oops.common.pojo.Resp;
import com.garvolio.oops.group.pojo.ExpandGroupInFo;

import java.util.List;

/**
 * A page of groups (group search, a user's groups, a star's groups).
 */
public class SearchGroup extends Resp {

    public List<ExpandGroupInFo> groups;

    public int getDm_error() {
        return dm_error;
    }

    public List<ExpandGroupInFo> getGroups() {
        return groups;
    }
}
