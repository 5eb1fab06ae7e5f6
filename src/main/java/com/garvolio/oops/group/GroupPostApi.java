package com.garvolio.oops.group;

import com.garvolio.infrastructure.errors.CommonParams;
import com.garvolio.infrastructure.errors.JsonHttpHandler;
import com.garvolio.infrastructure.errors.SignedHttpClient;
import com.garvolio.oops.group.pojo.GroupPostList;
import com.loopj.android.http.RequestHandle;

/**
 * The post list of a group, one page at a time: the same request as the post tab's
 * (api/fans/group/post/list), for a given list_type (0 the post tab, 1 news, 2 active, 3 votes).
 */
public final class GroupPostApi {

    /**
     * Pages by the last_time cursor (0 for the first page); count caps the page size.
     */
    public static RequestHandle getPostList(int gid, int count, long last_time, int list_type, JsonHttpHandler<GroupPostList> handler) {
        CommonParams params = new CommonParams();
        params.put("gid", gid);
        params.put("count", count);
        params.put("last_time", last_time);
        params.put("list_type", list_type);
        return SignedHttpClient.create().get("api/fans/group/post/list", params, handler);
    }
}
