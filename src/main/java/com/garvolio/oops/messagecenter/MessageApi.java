package com.garvolio.oops.messagecenter;

import com.alibaba.fastjson.JSONObject;
import com.garvolio.infrastructure.app.AppRuntime;
import com.garvolio.infrastructure.cache.PreferenceWrapper;
import com.garvolio.infrastructure.errors.CommonParams;
import com.garvolio.infrastructure.errors.JsonHttpHandler;
import com.garvolio.infrastructure.errors.SignedHttpClient;
import com.garvolio.oops.common.pojo.Resp;
import com.loopj.android.http.RequestHandle;

import java.io.UnsupportedEncodingException;

/**
 * 消息接口。message/* 由 SignedHttpClient 解析到 message_url。
 */
public final class MessageApi {

    /**
     * 拉取发给当前用户的新消息（MessageGet）。
     */
    public static RequestHandle getMessages(JsonHttpHandler<?> handler) {
        CommonParams params = new CommonParams();
        return SignedHttpClient.create().get("api/fans/message/get", params, handler);
    }

    /**
     * 单聊：发给用户uid。
     */
    public static RequestHandle sendMessage(int uid, JSONObject message, JsonHttpHandler<?> handler) {
        JSONObject body = new JSONObject();
        body.put("to_uid", uid);
        body.put("msg", message);
        try {
            return SignedHttpClient.create().post(AppRuntime.getAppContext(), "api/fans/message/send",
                    body.toJSONString(), handler);
        } catch (UnsupportedEncodingException e) {
            handler.onFailure(0, null, e.getMessage(), e);
            return null;
        }
    }

    /**
     * 团消息：发给团gid中的团队teamType（0为全团）。
     */
    public static RequestHandle sendGroupMessage(int gid, int teamType, JSONObject message, JsonHttpHandler<?> handler) {
        JSONObject body = new JSONObject();
        body.put("gid", gid);
        body.put("team_type", teamType);
        body.put("msg", message);
        try {
            return SignedHttpClient.create().post(AppRuntime.getAppContext(), "api/fans/message/group_send",
                    body.toJSONString(), handler);
        } catch (UnsupportedEncodingException e) {
            handler.onFailure(0, null, e.getMessage(), e);
            return null;
        }
    }

    /**
     * 上传推送的ClientID，服务端据此把消息推给当前uid。
     */
    public static RequestHandle uploadPushClientId(String cid) {
        CommonParams params = new CommonParams();
        params.put("cid", cid);
        return SignedHttpClient.create().get("api/fans/message/push/bind", params, new JsonHttpHandler<Resp>() {
            @Override
            public void onOk(Resp resp) {
            }

            @Override
            public void onProcessFinish(boolean success) {
                // A failed bind is forgotten, so the next time the id comes it is bound again.
                if (!success) {
                    PreferenceWrapper.getInstance().putString("message_push_client_id_uploaded", "");
                }
            }
        });
    }
}
