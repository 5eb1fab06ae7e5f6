package com.garvolio.oops.plaza;

import com.garvolio.infrastructure.errors.CommonParams;
import com.garvolio.infrastructure.errors.JsonHttpHandler;
import com.garvolio.infrastructure.errors.SignedHttpClient;
import com.garvolio.oops.plaza.pojo.CommonGroupRanklistSet;
import com.garvolio.oops.plaza.pojo.GroupFundRanklistSet;
import com.garvolio.oops.plaza.pojo.HotGroupRanklistSet;
import com.garvolio.oops.plaza.pojo.StarRanklistSet;
import com.garvolio.oops.plaza.pojo.UserRanklistSet;
import com.loopj.android.http.RequestHandle;

/**
 * The plaza ranklists. Every list is paged by 30: start is the offset of the first entry.
 */
public final class PlazaRanklistApi {

    private static final int PAGE_SIZE = 30;

    private static CommonParams page(int start) {
        CommonParams params = new CommonParams();
        params.put("start", start);
        params.put("count", PAGE_SIZE);
        return params;
    }

    /**
     * 热门群排行榜 (ranklist type 7)
     */
    public static RequestHandle fetchHotGroupRanklist(int start, JsonHttpHandler<CommonGroupRanklistSet> handler) {
        return SignedHttpClient.create().get("api/fans/ranklist/group/hot", page(start), handler);
    }

    /**
     * 新群排行榜 (ranklist type 6)
     */
    public static RequestHandle fetchNewGroupRanklist(int start, JsonHttpHandler<CommonGroupRanklistSet> handler) {
        return SignedHttpClient.create().get("api/fans/ranklist/group/new", page(start), handler);
    }

    /**
     * 群基金排行榜 (ranklist type 2)
     */
    public static RequestHandle fetchGroupFundRanklist(int start, JsonHttpHandler<GroupFundRanklistSet> handler) {
        return SignedHttpClient.create().get("api/fans/ranklist/group/fund", page(start), handler);
    }

    /**
     * 明星排行榜: one tab (ranklistId) of the star ranklist.
     */
    public static RequestHandle getStarRanklist(int ranklistId, int start, JsonHttpHandler<StarRanklistSet> handler) {
        CommonParams params = page(start);
        params.put("ranklist_id", ranklistId);
        return SignedHttpClient.create().get("api/fans/ranklist/star", params, handler);
    }

    /**
     * 用户排行榜: one tab (ranklistId) of the user ranklist.
     */
    public static RequestHandle getUserRanklist(int ranklistId, int start, JsonHttpHandler<UserRanklistSet> handler) {
        CommonParams params = page(start);
        params.put("ranklist_id", ranklistId);
        return SignedHttpClient.create().get("api/fans/ranklist/user", params, handler);
    }

    /**
     * 热团排行榜: one tab (ranklistId) of the hot group ranklist, sorted by day (0), week (1) or
     * month (2).
     */
    public static RequestHandle getGroupRanklist(int sortId, int ranklistId, int start, JsonHttpHandler<HotGroupRanklistSet> handler) {
        CommonParams params = page(start);
        params.put("sort_id", sortId);
        params.put("ranklist_id", ranklistId);
        return SignedHttpClient.create().get("api/fans/ranklist/group", params, handler);
    }
}
