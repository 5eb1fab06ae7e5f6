// Stand-in for the app's backend, which can't be had here: the message center — sending one-to-one
// (api/fans/message/send) and to a group's team (api/fans/message/group_send), fetching what was sent
// to the caller (api/fans/message/get, each message handed out once), the push client id binding
// (api/fans/message/push/bind), the push connection of the push SDK stand-in (igexin/poll, a long
// poll that hands out the pushes queued for a client id), the chat partner's profile
// (api/fans/profile/get) and the replies to the caller's posts (api/fans/group/post/user/reply/list).
package server;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.List;

public final class MineMessageEndpoints {
    /** Messages {mid, to_uid, from_uid, stype, sid, sname, simg, create_time, msg, fetched}. */
    public static final String MESSAGES = "messages";
    /** Push client ids {cid, uid}: one row a cid, the uid it was last bound to. */
    public static final String PUSH_CLIENTS = "push_clients";
    /** Pushes waiting for their client {cid, payload}. */
    public static final String PUSHES = "pushes";
    /** Replies to a user's posts {to_uid, fid, group, pid, gid, ffid, p_type, display_time, reply, replied, reply_type, create_time}. */
    public static final String REPLIES = "post_replies";

    private static final Object PUSH_LOCK = new Object();

    private MineMessageEndpoints() {
    }

    static void install(StubServer s) {
        s.route("api/fans/message/send", req -> send(s, req));
        s.route("api/fans/message/group_send", req -> groupSend(s, req));
        s.route("api/fans/message/get", req -> get(s, req));
        s.route("api/fans/message/push/bind", req -> bind(s, req));
        s.route("igexin/poll", req -> poll(s, req));
        s.route("api/fans/profile/get", req -> profile(s, req));
        s.route("api/fans/group/post/user/reply/list", req -> replies(s, req));
    }

    /** What user fromUid sending msg to toUid stores (and pushes); the send endpoint's work. */
    public static JSONObject deliver(StubServer s, long fromUid, long toUid, int stype, long sid, JSONObject msg) {
        JSONObject from = s.store().table(StartEndpoints.USERS).get(fromUid);
        JSONObject group = stype == 2 ? s.store().table(StartEndpoints.GROUPS).get(sid) : null;
        JSONObject body = new JSONObject(true);
        body.putAll(msg);
        JSONObject row = new JSONObject(true);
        row.put("to_uid", toUid);
        row.put("from_uid", fromUid);
        row.put("stype", stype);
        row.put("sid", sid);
        row.put("sname", group != null ? group.getString("group_name") : from.getString("nick"));
        row.put("simg", group != null ? group.getString("group_logo") : from.getString("photo_pic"));
        row.put("create_time", System.currentTimeMillis() / 1000);
        row.put("fetched", false);
        Store.Table messages = s.store().table(MESSAGES);
        synchronized (messages) {
            messages.insert("mid", row);
            body.put("msgid", row.getLongValue("mid"));
            row.put("msg", body);
        }
        JSONObject content = msg.getJSONObject("content");
        String text = content == null ? null : content.getString("desc");
        push(s, toUid, row.getString("sname") + ": " + (text != null ? text : "[新消息]"));
        return row;
    }

    /** Queues payload for every client id bound to uid and wakes their polls. */
    public static void push(StubServer s, long uid, String payload) {
        synchronized (PUSH_LOCK) {
            for (JSONObject c : s.store().table(PUSH_CLIENTS).find(c -> c.getLongValue("uid") == uid)) {
                JSONObject p = new JSONObject(true);
                p.put("cid", c.getString("cid"));
                p.put("payload", payload);
                s.store().table(PUSHES).insert(p);
            }
            PUSH_LOCK.notifyAll();
        }
    }

    private static Reply send(StubServer s, Request req) {
        long uid = StartEndpoints.signedInUid(s, req);
        if (uid == 0) {
            return Reply.error(604, "登录已过期，请重新登录");
        }
        JSONObject body = req.json();
        long to = body.getLongValue("to_uid");
        JSONObject msg = body.getJSONObject("msg");
        if (s.store().table(StartEndpoints.USERS).get(to) == null) {
            return Reply.error(602, "帐号不存在");
        }
        if (msg == null || msg.getJSONObject("content") == null) {
            return Reply.error(1102, "消息为空");
        }
        JSONObject row = deliver(s, uid, to, 1, uid, msg);
        JSONObject out = new JSONObject(true);
        out.put("time", row.getLongValue("create_time"));
        return Reply.ok(out);
    }

    /** To every member of the group but the sender (team_type 0 or -1: the whole group). */
    private static Reply groupSend(StubServer s, Request req) {
        long uid = StartEndpoints.signedInUid(s, req);
        if (uid == 0) {
            return Reply.error(604, "登录已过期，请重新登录");
        }
        JSONObject body = req.json();
        long gid = body.getLongValue("gid");
        JSONObject msg = body.getJSONObject("msg");
        if (s.store().table(StartEndpoints.GROUPS).get(gid) == null) {
            return Reply.error(703, "团不存在");
        }
        if (msg == null || msg.getJSONObject("content") == null) {
            return Reply.error(1102, "消息为空");
        }
        long time = System.currentTimeMillis() / 1000;
        for (JSONObject m : s.store().table(StartEndpoints.MEMBERS).find(m -> m.getLongValue("gid") == gid && m.getLongValue("uid") != uid)) {
            time = deliver(s, uid, m.getLongValue("uid"), 2, gid, msg).getLongValue("create_time");
        }
        JSONObject out = new JSONObject(true);
        out.put("time", time);
        return Reply.ok(out);
    }

    /** The caller's messages not fetched before, oldest first; they are fetched now. */
    private static Reply get(StubServer s, Request req) {
        long uid = StartEndpoints.signedInUid(s, req);
        JSONArray msgs = new JSONArray();
        if (uid != 0) {
            Store.Table table = s.store().table(MESSAGES);
            synchronized (table) {
                for (JSONObject row : table.find(m -> m.getLongValue("to_uid") == uid && !m.getBooleanValue("fetched"))) {
                    row.put("fetched", true);
                    JSONObject m = new JSONObject(true);
                    m.put("mid", row.getString("mid"));
                    for (String k : new String[]{"stype", "sid", "sname", "simg", "create_time", "msg"}) {
                        m.put(k, row.get(k));
                    }
                    m.put("shield", false);
                    msgs.add(m);
                }
            }
        }
        JSONObject out = new JSONObject(true);
        out.put("msgs", msgs);
        return Reply.ok(out);
    }

    /** Binds cid to the caller's uid (a temp uid too), replacing its earlier binding. */
    private static Reply bind(StubServer s, Request req) {
        String cid = req.param("cid", "");
        if (cid.isEmpty()) {
            return Reply.error(1104, "cid为空");
        }
        long uid = req.uid() > AccountEndpoints.TEMP_UID_BASE ? req.uid() : StartEndpoints.signedInUid(s, req);
        Store.Table table = s.store().table(PUSH_CLIENTS);
        synchronized (PUSH_LOCK) {
            JSONObject row = table.first(c -> cid.equals(c.getString("cid")));
            if (row == null) {
                row = new JSONObject(true);
                row.put("cid", cid);
                table.insert(row);
            }
            row.put("uid", uid);
        }
        return Reply.ok();
    }

    /** Waits up to five seconds for pushes to cid; returns and removes them as {payloads}. */
    private static Reply poll(StubServer s, Request req) throws InterruptedException {
        String cid = req.param("cid", "");
        long end = System.currentTimeMillis() + 5000;
        List<String> payloads = new ArrayList<>();
        synchronized (PUSH_LOCK) {
            while (true) {
                for (JSONObject p : s.store().table(PUSHES).find(p -> cid.equals(p.getString("cid")))) {
                    s.store().table(PUSHES).remove(p.getLongValue("id"));
                    payloads.add(p.getString("payload"));
                }
                long left = end - System.currentTimeMillis();
                if (!payloads.isEmpty() || left <= 0) {
                    break;
                }
                PUSH_LOCK.wait(left);
            }
        }
        JSONObject out = new JSONObject(true);
        out.put("payloads", payloads);
        return Reply.ok(out);
    }

    /** type 2: a group's name and logo; otherwise the user other_uid's nick and avatar. */
    private static Reply profile(StubServer s, Request req) {
        long id = req.longParam("other_uid", 0);
        JSONObject p = new JSONObject(true);
        if (req.intParam("type", 1) == 2) {
            JSONObject g = s.store().table(StartEndpoints.GROUPS).get(id);
            if (g == null) {
                return Reply.error(703, "团不存在");
            }
            p.put("uid", id);
            p.put("name", g.getString("group_name"));
            p.put("img", g.getString("group_logo"));
        } else {
            JSONObject u = s.store().table(StartEndpoints.USERS).get(id);
            if (u == null) {
                return Reply.error(602, "帐号不存在");
            }
            p.put("uid", id);
            p.put("name", u.getString("nick"));
            p.put("img", u.getString("photo_pic"));
        }
        JSONObject out = new JSONObject(true);
        out.put("profile", p);
        return Reply.ok(out);
    }

    /** The caller's replies newest first, count of them older than last_time (0: from the newest). */
    private static Reply replies(StubServer s, Request req) {
        long uid = StartEndpoints.signedInUid(s, req);
        if (uid == 0) {
            return Reply.error(604, "登录已过期，请重新登录");
        }
        JSONObject body = req.json();
        int count = body.getIntValue("count") > 0 ? body.getIntValue("count") : 20;
        long last = body.getLongValue("last_time");
        List<JSONObject> rows = s.store().table(REPLIES).find(r -> r.getLongValue("to_uid") == uid
                && (last == 0 || r.getLongValue("create_time") < last));
        rows.sort((a, b) -> Long.compare(b.getLongValue("create_time"), a.getLongValue("create_time")));
        JSONArray list = new JSONArray();
        list.addAll(rows.subList(0, Math.min(count, rows.size())));
        JSONObject out = new JSONObject(true);
        out.put("reply_list", list);
        out.put("response_count", list.size());
        out.put("rest_count", rows.size() - list.size());
        out.put("last_time", list.isEmpty() ? last : ((JSONObject) list.get(list.size() - 1)).getLongValue("create_time"));
        return Reply.ok(out);
    }
}
