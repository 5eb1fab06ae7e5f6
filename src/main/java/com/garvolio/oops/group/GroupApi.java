/*
 * Static wrappers for the group endpoints. Each method fills a parameter set, creates a new signed
 * client, and passes the caller's handler along with it, returning the library's request handle.
 * Most queries send CommonParams with get. Writes build a fastjson object and post its JSON text,
 * using the application context unless a context is passed in. Some write wrappers declare
 * UnsupportedEncodingException to the caller; others catch it, print the trace and return null, so
 * their callers must allow for a null handle.
 */
package com.garvolio.oops.group;

import android.content.Context;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.garvolio.infrastructure.app.AppRuntime;
import com.garvolio.infrastructure.errors.CommonParams;
import com.garvolio.infrastructure.errors.JsonHttpHandler;
import com.garvolio.infrastructure.errors.SignedHttpClient;
import com.garvolio.infrastructure.log.LogHub;
import com.garvolio.infrastructure.util.StringUtils;
import com.garvolio.oops.account.AccountApi;
import com.garvolio.oops.account.AccountManager;
import com.garvolio.oops.common.pojo.Resp;
import com.garvolio.oops.group.pojo.BlacklistQuery;
import com.garvolio.oops.group.pojo.GroupBasicFace;
import com.garvolio.oops.group.pojo.GroupCheckIn;
import com.garvolio.oops.group.pojo.GroupCrawlUrl;
import com.garvolio.oops.group.pojo.GroupJoin;
import com.garvolio.oops.group.pojo.GroupPhotos;
import com.garvolio.oops.group.pojo.GroupPostList;
import com.garvolio.oops.group.pojo.GroupPostPrefixList;
import com.garvolio.oops.group.pojo.GroupRouteList;
import com.garvolio.oops.group.pojo.GroupTeamListQuery;
import com.garvolio.oops.group.pojo.GroupTeamQuery;
import com.garvolio.oops.group.pojo.GroupVideoList;
import com.garvolio.oops.group.pojo.MemberLevel;
import com.garvolio.oops.group.pojo.MemberQuery;
import com.garvolio.oops.group.pojo.photos.PhotoQuery;
import com.garvolio.oops.postandnews.pojo.ReplyList;
import com.garvolio.oops.search.pojo.SearchGroup;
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
        // The body carries gid, uid and a member_level array of each entry's own JSON form.
        // levelList must be non-null; null entries are skipped, so an all-null list sends an empty
        // array.
        JSONObject params = new JSONObject();
        params.put("gid", gid);
        params.put("uid", uid);
        JSONArray array = new JSONArray();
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
        // Paged by a start offset and a count, unlike the methods further down that page by
        // last_time.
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
        // Uses the same endpoint as queryTeam but sends no team_id, and the response is parsed as
        // GroupTeamListQuery.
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
        // Bind passes urlId 0, which setCrawlUrl leaves out, so the body holds only gid, action
        // and url.
        return setCrawlUrl(gid, "bind", 0, url, handler);
    }

    /**
     * 解绑爬虫链接
     *
     * @throws java.io.UnsupportedEncodingException
     */
    public static RequestHandle unbindCrawlUrl(int gid, GroupCrawlUrl crawlUrl,
                                               JsonHttpHandler<Resp> handler) throws UnsupportedEncodingException {
        // crawlUrl must be non-null; its id and url identify the link to remove.
        return setCrawlUrl(gid, "unbind", crawlUrl.getId(), crawlUrl.getUrl(), handler);
    }

    private static RequestHandle setCrawlUrl(int gid, String action, int urlId, String url,
                                             JsonHttpHandler<Resp> handler) throws UnsupportedEncodingException {
        JSONObject params = new JSONObject();
        params.put("gid", gid);
        params.put("action", action);
        // Ids of zero or below are omitted. For example, bind with 0 sends no url_id key, while
        // unbind with id 12 adds url_id 12.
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
        // The intent is sent as its code, so a null intent throws here before any request is made.
        params.put("intent", intent.getCode());
        return SignedHttpClient.create().get("api/fans/group/code/get", params, handler);
    }

    /**
     * Pages by last_time and count; the itinerary and album queries below take the same trio.
     */
    public static RequestHandle getGroupVideoList(int gid, long last_time, int count, JsonHttpHandler<GroupVideoList> handler) {
        CommonParams params = new CommonParams();
        params.put("gid", gid);
        params.put("last_time", last_time);
        params.put("count", count);
        return SignedHttpClient.create().get("api/fans/group/post/video/list/v2", params, handler);
    }
    /**
     * 行程历史
     */
    public static RequestHandle getGroupRouteHistory(int gid, long last_time, int count, JsonHttpHandler<GroupRouteList> handler) {
        CommonParams params = new CommonParams();
        params.put("gid", gid);
        params.put("last_time", last_time);
        params.put("count", count);
        return SignedHttpClient.create().get("api/fans/group/post/itinerary/history", params, handler);
    }
    /**
     * 未来行程
     */
    public static RequestHandle getGroupRouteFuture(int gid, long last_time, int count, JsonHttpHandler<GroupRouteList> handler) {
        // Same parameters as the history query; only the endpoint differs.
        CommonParams params = new CommonParams();
        params.put("gid", gid);
        params.put("last_time", last_time);
        params.put("count", count);
        return SignedHttpClient.create().get("api/fans/group/post/itinerary/future", params, handler);
    }

    /**
     * 设置粉丝圈的帖子前缀列表
     */
    public static RequestHandle setGroupPrefixes(int gid, List<String> prefixes, JsonHttpHandler<Resp> handler) {
        JSONObject json = new JSONObject();
        json.put("gid", gid);
        JSONArray array = new JSONArray();
        // addAll copies the prefixes in list order, and a null list throws here.
        array.addAll(prefixes);
        json.put("prefixs", array);

        new StringBuilder("------------->").append(json.toJSONString());
        LogHub.d();
        // On an encoding failure the trace is printed and the caller gets null instead of a
        // handle.
        try {
            return SignedHttpClient.create().post(AppRuntime.getAppContext(), "api/fans/group/prefix/set", json.toJSONString(), handler);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * 获取粉丝圈的帖子前缀列表
     */
    public static RequestHandle getGroupPrefixes(int gid, JsonHttpHandler<GroupPostPrefixList> handler) {
        CommonParams params = new CommonParams();
        params.put("gid", gid);
        return SignedHttpClient.create().get("api/fans/group/prefix/get", params, handler);
    }

    /**
     * 获取粉丝圈战报的帖子列表
     */
    public static RequestHandle getGroupReportList(int gid, int start, int count, JsonHttpHandler<GroupPostList> handler) {
        // Report posts page by start and count, not by last_time.
        CommonParams params = new CommonParams();
        params.put("gid", gid);
        params.put("start", start);
        params.put("count", count);
        return SignedHttpClient.create().get("api/fans/group/post/report/list", params, handler);
    }

    /**
     * 获取粉丝圈的专辑列表
     */
    public static RequestHandle getGroupAlbums(int gid, long last_time, int count, JsonHttpHandler<GroupPhotos> handler) {
        CommonParams params = new CommonParams();
        params.put("gid", gid);
        params.put("last_time", last_time);
        params.put("count", count);
        return SignedHttpClient.create().get("api/fans/photo/albums_query_by_group", params, handler);
    }

    /**
     * 查看某个明星下的粉丝圈列表
     */
    public static RequestHandle getStarGroups(int star_id, int start, int count, JsonHttpHandler<SearchGroup> handler) {
        CommonParams params = new CommonParams();
        params.put("star_id", star_id);
        params.put("start", start);
        params.put("count", count);
        return SignedHttpClient.create().get("api/fans/group/star", params, handler);
    }

    /**
     * 申请加入一个粉丝圈
     */
    public static RequestHandle joinGroup(int gid, String invite_code, JsonHttpHandler<GroupJoin> handler) {
        JSONObject params = new JSONObject();
        // The uid comes from the signed-in account rather than from a parameter.
        params.put("uid", AccountManager.getInstance().getUid());
        params.put("gid", gid);
        // The invite code is added only when StringUtils.isNotBlank accepts it; otherwise the key
        // is left out of the body.
        if (StringUtils.isNotBlank(invite_code)) {
            params.put("invite_code", invite_code);
        }
        try {
            return SignedHttpClient.create().post(AppRuntime.getAppContext(), "api/fans/group/join", params.toJSONString(), handler);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * 粉丝圈签到
     */
    public  static RequestHandle getGroupCheckIn(int gid,JsonHttpHandler<GroupCheckIn> handler) {
        CommonParams params = new CommonParams();
        params.put("gid", gid);
        return SignedHttpClient.create().get("api/fans/task/checkin", params, handler);
    }

    /**
     * 查看某人所属的粉丝圈
     */
    public static RequestHandle getUserGroups(int other_uid, int start, int count, JsonHttpHandler<SearchGroup> handler) {
        CommonParams params = new CommonParams();
        params.put("other_uid", other_uid);
        params.put("start", start);
        params.put("count", count);
        return SignedHttpClient.create().get("api/fans/group/mine/list", params, handler);
    }



    /**
     * 查看某人的帖子列表
     */
    public static RequestHandle getUserPosts(int other_uid, int count, long last_time, JsonHttpHandler<GroupPostList> handler) {
        CommonParams params = new CommonParams();
        params.put("other_uid", other_uid);
        params.put("count", count);
        params.put("last_time", last_time);
        return SignedHttpClient.create().get("api/fans/group/post/user/list", params, handler);
    }

    /**
     *  获取粉丝圈基础模型界面
     */
    public static RequestHandle getGroupBasicFace(int gid, JsonHttpHandler<GroupBasicFace> handler) {
        CommonParams params = new CommonParams();
        params.put("gid", gid);
        return SignedHttpClient.create().get("api/fans/group/basic/face", params, handler);
    }

    /**
     * 查看某个专辑下的照片列表
     */
    public static RequestHandle getAlbumPhotos(int gid, String albums_id, int start, int count, JsonHttpHandler<PhotoQuery> handler) {
        CommonParams params = new CommonParams();
        // albums_id is sent as a string, while the other ids in this class are ints.
        params.put("albums_id", albums_id);
        params.put("gid", gid);
        params.put("start", start);
        params.put("count", count);
        return SignedHttpClient.create().get("api/fans/photo/photo_query", params, handler);
    }

    /**
     * 删除帖子
     */
    public static RequestHandle deletePost(Context context, int gid, int pid, int p_type, JsonHttpHandler<Resp> handler) {
        JSONObject object = new JSONObject();
        object.put("gid", gid);
        object.put("pid", pid);
        object.put("p_type", p_type);
        // Passes the JSONObject itself to postJson with a leading-slash path, whereas the other
        // writes here send toJSONString through post.
        return SignedHttpClient.create().postJson(context, "/api/fans/group/post/delete", object, handler);
    }

    /**
     * 设置置顶
     */
    public static RequestHandle setPostTop(Context context, int gid, int pid, JsonHttpHandler<Resp> handler){
        JSONObject json = new JSONObject();
        json.put("gid", gid);
        json.put("pid", pid);
        try {
            // Uses the caller's context instead of the application context; cancelPostTop below
            // sends the same body to the cancel endpoint.
            return SignedHttpClient.create().post(context, "api/fans/group/post/top/set", json.toJSONString(), handler);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * 取消置顶
     */
    public static RequestHandle cancelPostTop(Context context, int gid, int pid, JsonHttpHandler<Resp> handler){
        JSONObject json = new JSONObject();
        json.put("gid", gid);
        json.put("pid", pid);
        try {
            return SignedHttpClient.create().post(context, "api/fans/group/post/top/cancel", json.toJSONString(), handler);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Takes pid before gid and lets the encoding exception reach the caller; cancelPostGood has
     * the same shape.
     */
    public static RequestHandle setPostGood(int pid, int gid, JsonHttpHandler<Resp> handler) throws UnsupportedEncodingException {
        JSONObject json = new JSONObject();
        json.put("pid", pid);
        json.put("gid", gid);
        return SignedHttpClient.create().post(AppRuntime.getAppContext(), "api/fans/group/post/good/set", json.toJSONString(), handler);
    }

    public static RequestHandle cancelPostGood(int pid, int gid, JsonHttpHandler<Resp> handler) throws UnsupportedEncodingException {
        JSONObject json = new JSONObject();
        json.put("pid", pid);
        json.put("gid", gid);
        return SignedHttpClient.create().post(AppRuntime.getAppContext(), "api/fans/group/post/good/cancel", json.toJSONString(), handler);
    }

    /**
     * 粉丝圈应援会申请
     * @param gid
     * @param name       真实姓名
     * @param phone      手机号
     * @param address    邮寄地址
     * @param cardNumber idcard号码
     * @param cardPhoto  身份证真实照片
     * @param reason     申请原因
     */
    public static RequestHandle applyGroupVerify(int gid, String name, String phone, String address, String cardNumber, String cardPhoto, String reason, JsonHttpHandler<Resp> jsonHttpHandler) {
        JSONObject json = new JSONObject();
        json.put("gid", gid);
        json.put("name", name);
        json.put("phone", phone);
        json.put("address", address);
        json.put("card_number", cardNumber);
        json.put("card_photo", cardPhoto);
        json.put("reason", reason);
        // Here the null return sits after the try block and is reached only when the exception is
        // caught.
        try {
            return SignedHttpClient.create().post(AppRuntime.getAppContext(), "api/fans/group/verify/apply", json.toJSONString(), jsonHttpHandler);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * 回复列表
     */
    public static RequestHandle getUserReplies(int count, long last_time, JsonHttpHandler<ReplyList> jsonHttpHandler){
        JSONObject params = new JSONObject();
        params.put("count", count);
        params.put("last_time", last_time);
        try {
            // A list query sent as a JSON POST body rather than as GET parameters.
            return SignedHttpClient.create().post(AppRuntime.getAppContext(), "api/fans/group/post/user/reply/list", params.toJSONString(), jsonHttpHandler);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return null;
    }

    public static RequestHandle notifyMedalToast(int gid, int mid){
        CommonParams params = new CommonParams();
        params.put("gid", gid);
        params.put("mid", mid);
        // The inline handler's onOk does nothing, so a successful call has no effect on the client
        // side.
        return SignedHttpClient.create().get("/api/fans/medal/group/toast/notify", params, new JsonHttpHandler<Resp>() {
            @Override
            public final void onOk(Resp jsonObject) {
            }
        });
    }
}
