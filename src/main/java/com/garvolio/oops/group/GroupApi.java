package com.garvolio.oops.group;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.garvolio.infrastructure.app.AppRuntime;
import com.garvolio.infrastructure.errors.CommonParams;
import com.garvolio.infrastructure.errors.JsonHttpHandler;
import com.garvolio.infrastructure.errors.SignedHttpClient;
import com.garvolio.oops.account.AccountApi;
import com.garvolio.oops.common.pojo.Resp;
import com.garvolio.oops.group.pojo.BlacklistQuery;
import com.garvolio.oops.group.pojo.GroupCrawlUrl;
import com.garvolio.oops.group.pojo.GroupTeamListQuery;
import com.garvolio.oops.group.pojo.GroupTeamQuery;
import com.garvolio.oops.group.pojo.MemberLevel;
import com.garvolio.oops.group.pojo.MemberQuery;
import com.loopj.android.http.RequestHandle;

import java.io.UnsupportedEncodingException;
import java.util.List;

/**
 * 团相关接口
 */
public final class GroupApi {
    /**
     * 设置成员等级
     *
     * @throws java.io.UnsupportedEncodingException
     */
    public static RequestHandle setMemberLevels(int gid, int uid,
                                                List<MemberLevel> levelList,
                                                JsonHttpHandler<Resp> handler) throws UnsupportedEncodingException {
        // Sent as a JSON body by POST. The query methods send CommonParams by GET instead.
        JSONObject params = new JSONObject();
        params.put("gid", gid);
        params.put("uid", uid);
        JSONArray array = new JSONArray();
        // Null entries are skipped. An empty or all-null list still sends an empty member_level
        // array. A null list throws NullPointerException.
        for (int i = 0, size = levelList.size(); i < size; i++) {
            MemberLevel level = levelList.get(i);
            if (level != null) {
                JSONObject object = level.toJsonObject();
                array.add(object);
            }
        }
        params.put("member_level", array);

        return SignedHttpClient.create().post(AppRuntime.getAppContext(), "api/fans/group/member_level/set",
                params.toJSONString(), handler);
    }

    /**
     * 黑名单列表
     */
    public static RequestHandle queryBlacklist(int gid, int start, int count,
                                               JsonHttpHandler<BlacklistQuery> handler) {
        // start and count are passed through unchecked as the paging window.
        CommonParams params = new CommonParams();
        params.put("gid", gid);
        params.put("start", start);
        params.put("count", count);
        return SignedHttpClient.create().get("api/fans/group/blacklist/query", params, handler);
    }

    /**
     * 成员列表
     */
    public static RequestHandle queryMembers(int gid, int start, int count,
                                             JsonHttpHandler<MemberQuery> handler) {
        CommonParams params = new CommonParams();
        params.put("gid", gid);
        params.put("start", start);
        params.put("count", count);
        return SignedHttpClient.create().get("api/fans/group/member/list", params, handler);
    }

    /**
     * 查询单个团队
     */
    public static RequestHandle queryTeam(int gid, int teamId,
                                          JsonHttpHandler<GroupTeamQuery> handler) {
        CommonParams params = new CommonParams();
        params.put("gid", gid);
        params.put("team_id", teamId);
        return SignedHttpClient.create().get("api/fans/group/team/query", params, handler);
    }

    /**
     * 查询团队列表
     */
    public static RequestHandle queryTeamList(int gid,
                                              JsonHttpHandler<GroupTeamListQuery> handler) {
        CommonParams params = new CommonParams();
        params.put("gid", gid);
        return SignedHttpClient.create().get("api/fans/group/team/query", params, handler);
    }

    /**
     * 绑定爬虫链接
     *
     * @throws java.io.UnsupportedEncodingException
     */
    public static RequestHandle bindCrawlUrl(int gid, String url,
                                             JsonHttpHandler<Resp> handler) throws UnsupportedEncodingException {
        // urlId 0 means no url_id is sent, because setCrawlUrl adds it only when positive.
        return setCrawlUrl(gid, "bind", 0, url, handler);
    }

    /**
     * 解绑爬虫链接
     *
     * @throws java.io.UnsupportedEncodingException
     */
    public static RequestHandle unbindCrawlUrl(int gid, GroupCrawlUrl crawlUrl,
                                               JsonHttpHandler<Resp> handler) throws UnsupportedEncodingException {
        // crawlUrl must be non-null. Its id and url together identify the binding to remove.
        return setCrawlUrl(gid, "unbind", crawlUrl.getId(), crawlUrl.getUrl(), handler);
    }

    private static RequestHandle setCrawlUrl(int gid, String action, int urlId, String url,
                                             JsonHttpHandler<Resp> handler) throws UnsupportedEncodingException {
        JSONObject params = new JSONObject();
        params.put("gid", gid);
        params.put("action", action);
        // Ids of 0 or less are left out of the request entirely.
        if (urlId > 0)
            params.put("url_id", urlId);
        params.put("url", url);
        return SignedHttpClient.create().post(AppRuntime.getAppContext(), "api/fans/group/crawl/set",
                params.toJSONString(), handler);
    }


    /**
     * 获取团码
     */
    public static RequestHandle getGroupCode(int gid, AccountApi.AccountIntent intent, JsonHttpHandler<Resp> handler) {
        CommonParams params = new CommonParams();
        params.put("gid", gid);
        // The intent is sent as its code, so it must be non-null.
        params.put("intent", intent.getCode());
        return SignedHttpClient.create().get("api/fans/group/code/get", params, handler);
    }

}
