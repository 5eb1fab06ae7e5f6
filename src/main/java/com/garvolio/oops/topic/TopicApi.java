/*
 * Static wrappers around SignedHttpClient for the topic endpoints, with each result delivered to a
 * typed JsonHttpHandler. Following a topic, unfollowing it, loading topic detail and searching
 * build a JSON object and post it as a string body with a Context. The followed-topic list and the
 * hot-topic list send CommonParams through get instead. Every method returns the RequestHandle so
 * callers can cancel the request. In the post methods, an UnsupportedEncodingException is only
 * printed, and the method then returns null.
 */
package com.garvolio.oops.topic;

import android.content.Context;

import com.alibaba.fastjson.JSONObject;
import com.garvolio.infrastructure.errors.CommonParams;
import com.garvolio.infrastructure.errors.JsonHttpHandler;
import com.garvolio.infrastructure.errors.SignedHttpClient;
import com.garvolio.oops.common.pojo.Resp;
import com.garvolio.oops.group.pojo.HotTopicListGet;
import com.garvolio.oops.topic.pojo.TopicAttentionList;
import com.garvolio.oops.topic.pojo.TopicDetailGet;
import com.garvolio.oops.topic.pojo.TopicSearchListGet;
import com.loopj.android.http.RequestHandle;

import java.io.UnsupportedEncodingException;

public final class TopicApi {

    /**
     * 关注话题
     */
    public static RequestHandle addTopicAttention(Context context,
                                                  String name,
                                                  JsonHttpHandler<Resp> handler) {
        // The topic is identified by its name under topic_name, not by an id.
        JSONObject params = new JSONObject();
        params.put("topic_name", name);
        // Stays null if post throws, so callers must null-check the handle before cancelling.
        RequestHandle requestHandle = null;
        try {
            requestHandle = SignedHttpClient.create().post(context, "api/fans/group/post/topic/attention/set",
                    params.toJSONString(), handler);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return requestHandle;
    }

    /**
     * 取消关注话题
     */
    public static RequestHandle cancelTopicAttention(Context context,
                                                     String topicName,
                                                     JsonHttpHandler<Resp> handle) {
        // Uses the same topic_name key as addTopicAttention, so following and unfollowing address
        // a topic the same way.
        JSONObject params = new JSONObject();
        params.put("topic_name", topicName);
        RequestHandle requestHandle = null;
        try {
            requestHandle = SignedHttpClient.create().post(context, "api/fans/group/post/topic/attention/cancel",
                    params.toJSONString(), handle);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return requestHandle;
    }

    /**
     * 关注的话题列表
     */
    public static RequestHandle getAttentionTopics(long lastTime,
                                                   JsonHttpHandler<TopicAttentionList> handle) {
        // The page size is fixed at 30, and lastTime is passed unchanged as last_time.
        CommonParams params = new CommonParams();
        params.put("count", 30);
        params.put("last_time", lastTime);
        // Sends the parameters through get with CommonParams rather than as a JSON body.
        return SignedHttpClient.create().get("api/fans/group/post/topic/attention/list", params, handle);
    }

    /**
     * 话题详情
     */
    public static RequestHandle getTopicDetail(Context context,
                                               String topicName,
                                               int count,
                                               long lastTime,
                                               JsonHttpHandler<TopicDetailGet> handle) {
        // Unlike the followed-topic list, the page size and last_time both come from the caller
        // here.
        JSONObject params = new JSONObject();
        params.put("topic_name", topicName);
        params.put("count", count);
        params.put("last_time", lastTime);
        // Null is returned if posting the body throws.
        RequestHandle requestHandle = null;
        try {
            requestHandle = SignedHttpClient.create().post(context, "api/fans/group/post/topic/list", params.toJSONString(), handle);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return requestHandle;
    }

    /**
     * 话题搜索
     */
    public static RequestHandle searchTopics(Context context,
                                             String keyword,
                                             JsonHttpHandler<TopicSearchListGet> handler) {
        JSONObject params = new JSONObject();
        params.put("keyword", keyword);
        // Always requests start 0 and count 30, so a search returns a single first page with no
        // way to request more.
        params.put("start", 0);
        params.put("count", 30);
        RequestHandle requestHandle = null;
        try {
            requestHandle = SignedHttpClient.create().post(context, "api/fans/group/post/topic/search/list", params.toJSONString(), handler);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return requestHandle;
    }

    /**
     * 热门话题列表
     */
    public static RequestHandle getHotTopics(JsonHttpHandler<HotTopicListGet> handler) {
        // Sends an empty CommonParams, so the request carries no filter or paging values.
        CommonParams params = new CommonParams();
        return SignedHttpClient.create().get("api/fans/group/post/topic/top/list", params, handler);
    }

}
