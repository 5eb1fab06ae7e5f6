package com.garvolio.oops.messagecenter;

import android.content.Context;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.garvolio.infrastructure.cache.PreferenceWrapper;
import com.garvolio.infrastructure.errors.JsonHttpHandler;
import com.garvolio.infrastructure.runtime.event.EventBus;
import com.garvolio.infrastructure.util.StringUtils;
import com.garvolio.infrastructure.voice.RecordInfo;
import com.garvolio.oops.account.AccountManager;
import com.garvolio.oops.common.DbSessionHolder;
import com.garvolio.oops.common.ToastBuilder;
import com.garvolio.oops.common.pojo.Resp;
import com.garvolio.oops.messagecenter.model.Message;
import com.garvolio.oops.messagecenter.model.MsgModel;
import com.garvolio.oops.messagecenter.model.MsgModelDao;
import com.garvolio.oops.messagecenter.pojo.MsgInfo;
import com.garvolio.oops.messagecenter.sync.MessageSyncer;
import com.garvolio.oops.postandnews.pojo.Post;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * 消息中心：本地消息库（greenDAO MsgModel）的会话查询、未读计数、消息构造，以及推送ClientID。
 * 消息体是MsgInfo的JSON：{type, content{title, desc, img, link, duration, format}}，
 * type 0文本 1图片 2语音 3帖子 4系统。
 */
public final class MessageManager {

    public static final int MSG_TYPE_TEXT = 0;
    public static final int MSG_TYPE_PHOTO = 1;
    public static final int MSG_TYPE_VOICE = 2;
    public static final int MSG_TYPE_POST = 3;

    private static volatile MessageManager instance;

    /** 本地库中收到的未读消息条数（缓存），由syncUnreadCache更新。 */
    private static volatile long unreadCount;

    private MessageManager() {
        // 消息同步器监听80004（推送到达/刷新消息中心）
        MessageSyncer.getInstance();
    }

    public static MessageManager getInstance() {
        if (instance == null) {
            synchronized (MessageManager.class) {
                if (instance == null) {
                    instance = new MessageManager();
                }
            }
        }
        return instance;
    }

    private static MsgModelDao dao() {
        return DbSessionHolder.getSession().getMsgModelDao();
    }

    private static boolean sameSource(MsgModel model, int stype, int sid) {
        return model.getStype() == stype && model.getSid() == sid;
    }

    // ---------------------------------------------------------------- refresh and read state

    /**
     * 刷新消息中心：从服务端同步消息，完成后发出80005。
     */
    public static void refreshMessageCenter() {
        getInstance();
        EventBus.getInstance().post(80004, null);
    }

    /**
     * 会话列表：每个来源(stype, sid)一行，取其最新一条消息，按时间倒序。
     */
    public final ArrayList<Message> queryMessages() {
        List<MsgModel> all = dao().loadAll();
        Map<String, Message> sessions = new LinkedHashMap<>();
        for (MsgModel model : all) {
            String key = model.getStype() + "-" + model.getSid();
            Message message = sessions.get(key);
            if (message == null) {
                message = new Message();
                message.stype = model.getStype();
                message.sid = model.getSid();
                sessions.put(key, message);
            }
            if (message.msg == null || model.getCreate_time() >= message.create_time) {
                message.create_time = model.getCreate_time();
                message.msg = JSON.parseObject(model.getMsg(), MsgInfo.class);
                if (StringUtils.isNotBlank(model.getSname())) {
                    message.sname = model.getSname();
                }
                if (StringUtils.isNotBlank(model.getSimage())) {
                    message.simg = model.getSimage();
                }
            }
            if (model.getIs_receiver() && model.getUnread()) {
                message.unread_count++;
            }
        }
        ArrayList<Message> messages = new ArrayList<>(sessions.values());
        Collections.sort(messages, new Comparator<Message>() {
            @Override
            public int compare(Message lhs, Message rhs) {
                return Long.compare(rhs.create_time, lhs.create_time);
            }
        });
        return messages;
    }

    /**
     * 离开会话列表时：收到的消息全部标记为已读。
     */
    public final void markMessagesRead() {
        List<MsgModel> changed = new ArrayList<>();
        for (MsgModel model : dao().loadAll()) {
            if (model.getIs_receiver() && model.getUnread()) {
                model.setUnread(false);
                changed.add(model);
            }
        }
        if (!changed.isEmpty()) {
            dao().updateInTx(changed);
            syncUnreadCache();
            EventBus.getInstance().post(80003, null);
        }
    }

    /**
     * 打开一个会话：该来源的消息全部标记为已读。
     */
    public final void markRead(int stype, int sid) {
        List<MsgModel> changed = new ArrayList<>();
        for (MsgModel model : dao().loadAll()) {
            if (sameSource(model, stype, sid) && model.getUnread()) {
                model.setUnread(false);
                changed.add(model);
            }
        }
        if (!changed.isEmpty()) {
            dao().updateInTx(changed);
        }
        syncUnreadCache();
    }

    /**
     * 按本地库重算未读条数缓存。
     */
    public final void syncUnreadCache() {
        long count = 0;
        for (MsgModel model : dao().loadAll()) {
            if (model.getIs_receiver() && model.getUnread()) {
                count++;
            }
        }
        unreadCount = count;
    }

    /**
     * 重算全部未读条数，通知80003（未读数变化）。
     */
    public static void refreshAllUnread() {
        getInstance().syncUnreadCache();
        EventBus.getInstance().post(80003, null);
    }

    /**
     * 未读消息总数：先按本地库（同步器可能刚写入新消息）更新缓存。
     */
    public static long getTotalUnreadCount() {
        getInstance().syncUnreadCache();
        return unreadCount;
    }

    // ---------------------------------------------------------------- message lists

    /**
     * 一个来源的全部消息，按时间先后。
     */
    public final List<MsgModel> listMessagesBySinfo(int stype, int sid) {
        List<MsgModel> list = new ArrayList<>();
        for (MsgModel model : dao().loadAll()) {
            if (sameSource(model, stype, sid)) {
                list.add(model);
            }
        }
        Collections.sort(list, new Comparator<MsgModel>() {
            @Override
            public int compare(MsgModel lhs, MsgModel rhs) {
                return Long.compare(lhs.getCreate_time(), rhs.getCreate_time());
            }
        });
        return list;
    }

    /**
     * 保存自己发出的一条消息（已读）。
     */
    public final void insertMessage(int stype, int sid, String sname, String simage, long time, JSONObject msg) {
        dao().insert(buildMsgModelWithTime(stype, sid, sname, simage, time, msg));
    }

    /**
     * 删除一个来源的全部消息。
     */
    public final void deleteMessages(int stype, int sid) {
        List<MsgModel> removed = new ArrayList<>();
        for (MsgModel model : dao().loadAll()) {
            if (sameSource(model, stype, sid)) {
                removed.add(model);
            }
        }
        if (!removed.isEmpty()) {
            dao().deleteInTx(removed);
        }
        syncUnreadCache();
    }

    // ---------------------------------------------------------------- builders

    private static JSONObject buildMsg(int type, JSONObject content) {
        JSONObject msg = new JSONObject();
        msg.put("type", type);
        msg.put("content", content);
        return msg;
    }

    public final JSONObject buildTextMsg(String text) {
        JSONObject content = new JSONObject();
        content.put("desc", text);
        return buildMsg(MSG_TYPE_TEXT, content);
    }

    public final JSONObject buildPhotoMsg(String imageUrl) {
        JSONObject content = new JSONObject();
        content.put("img", imageUrl);
        return buildMsg(MSG_TYPE_PHOTO, content);
    }

    public final JSONObject buildVoiceMsg(String url, RecordInfo recordInfo) {
        JSONObject content = new JSONObject();
        content.put("link", url);
        if (recordInfo != null) {
            content.put("duration", recordInfo.durationSeconds);
            content.put("format", recordInfo.format);
        }
        return buildMsg(MSG_TYPE_VOICE, content);
    }

    /**
     * 自己发出的消息，时间取当前时间。
     */
    public final MsgModel buildMsgModel(int stype, int sid, String sname, String simage, JSONObject msg) {
        return buildMsgModelWithTime(stype, sid, sname, simage, System.currentTimeMillis() / 1000, msg);
    }

    /**
     * 自己发出的消息（is_receiver为false，已读），time为秒。
     */
    public final MsgModel buildMsgModelWithTime(int stype, int sid, String sname, String simage, long time, JSONObject msg) {
        MsgModel model = new MsgModel();
        model.setStype(stype);
        model.setSid(sid);
        model.setSname(sname);
        model.setSimage(simage);
        model.setShield(false);
        model.setMsg(msg == null ? null : msg.toJSONString());
        model.setCreate_time((int) time);
        model.setIs_receiver(false);
        model.setUnread(false);
        return model;
    }

    // ---------------------------------------------------------------- share

    /**
     * 通知团成员：把帖子作为帖子消息（type 3）发到帖子所在的团（团队0，全团）。
     */
    public final void sharePostToGroup(final Context context, Post post) {
        if (post == null) {
            return;
        }
        JSONObject content = new JSONObject();
        content.put("title", StringUtils.isBlank(post.title) ? post.content : post.title);
        content.put("desc", post.content);
        if (post.pic != null && !post.pic.isEmpty()) {
            content.put("img", post.pic.get(0));
        }
        content.put("link", "oops://post=" + post.pid + "&gid=" + post.gid);
        MessageApi.sendGroupMessage(post.gid, 0, buildMsg(MSG_TYPE_POST, content), new JsonHttpHandler<Resp>() {
            @Override
            public void onOk(Resp resp) {
                if (context != null) {
                    ToastBuilder.with(context).setText("已通知团成员").show();
                }
            }
        });
    }

    // ---------------------------------------------------------------- push

    /**
     * 收到推送ClientID时：与上次为当前uid上传的不同才需要上传。记下cid与uid。
     */
    public final synchronized boolean shouldUploadClientId(String cid) {
        if (StringUtils.isBlank(cid)) {
            return false;
        }
        String key = cid + "@" + AccountManager.getInstance().getUid();
        String last = PreferenceWrapper.getInstance().getString("message_push_client_id_uploaded", "");
        PreferenceWrapper.getInstance().putString("message_push_client_id", cid);
        if (key.equals(last)) {
            return false;
        }
        PreferenceWrapper.getInstance().putString("message_push_client_id_uploaded", key);
        return true;
    }

    /**
     * uid变化后（如拿到临时uid）：把已知的ClientID为新uid再上传一次。
     */
    public final void registerPushClientId() {
        String cid = PreferenceWrapper.getInstance().getString("message_push_client_id", "");
        if (shouldUploadClientId(cid)) {
            MessageApi.uploadPushClientId(cid);
        }
    }
}
