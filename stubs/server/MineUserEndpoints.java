// Stand-in for the app's backend, which can't be had here: the mine pages — following a user
// (api/fans/user/attention/add, /cancel, /status, /list on StartEndpoints' FOLLOWS table), a user's
// groups (api/fans/group/mine/list on MEMBERS) and posts (api/fans/group/post/user/list on POSTS),
// and binding a mobile number to the signed-in account (api/fans/account/bind_by_mobile).
package server;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.List;

public final class MineUserEndpoints {
    private MineUserEndpoints() {
    }

    static void install(StubServer s) {
        s.route("api/fans/user/attention/add", req -> follow(s, req, true));
        s.route("api/fans/user/attention/cancel", req -> follow(s, req, false));
        s.route("api/fans/user/attention/status", req -> status(s, req));
        s.route("api/fans/user/attention/list", req -> follows(s, req));
        s.route("api/fans/group/post/user/list", req -> posts(s, req));
        s.route("api/fans/account/bind_by_mobile", req -> bindMobile(s, req));
    }

    private static JSONObject followRow(StubServer s, long uid, long other) {
        return s.store().table(StartEndpoints.FOLLOWS).first(f -> f.getLongValue("uid") == uid && f.getLongValue("attention_uid") == other);
    }

    /** Adds (once) or removes the caller's follow of attention_uid; following oneself is refused. */
    private static Reply follow(StubServer s, Request req, boolean add) {
        long uid = StartEndpoints.signedInUid(s, req);
        if (uid == 0) {
            return Reply.error(604, "登录已过期，请重新登录");
        }
        long other = req.json().getLongValue("attention_uid");
        if (s.store().table(StartEndpoints.USERS).get(other) == null) {
            return Reply.error(602, "帐号不存在");
        }
        if (other == uid) {
            return Reply.error(1201, "不能关注自己");
        }
        Store.Table table = s.store().table(StartEndpoints.FOLLOWS);
        synchronized (table) {
            JSONObject row = followRow(s, uid, other);
            if (add && row == null) {
                row = new JSONObject(true);
                row.put("uid", uid);
                row.put("attention_uid", other);
                row.put("time", System.currentTimeMillis());
                table.insert(row);
            } else if (!add && row != null) {
                table.remove(row.getLongValue("id"));
            }
        }
        return Reply.ok();
    }

    /** status 1 when the caller follows attention_uid, else 0. */
    private static Reply status(StubServer s, Request req) {
        long uid = StartEndpoints.signedInUid(s, req);
        JSONObject out = new JSONObject(true);
        out.put("status", uid != 0 && followRow(s, uid, req.longParam("attention_uid", 0)) != null ? 1 : 0);
        return Reply.ok(out);
    }

    /** Whom other_uid (or the caller) follows, newest first, count older than last_time (0: from the newest). */
    private static Reply follows(StubServer s, Request req) {
        long uid = req.longParam("other_uid", StartEndpoints.signedInUid(s, req));
        long last = req.longParam("last_time", 0);
        int count = req.intParam("count", 20);
        List<JSONObject> rows = s.store().table(StartEndpoints.FOLLOWS).find(f -> f.getLongValue("uid") == uid
                && (last == 0 || f.getLongValue("time") < last));
        rows.sort((a, b) -> Long.compare(b.getLongValue("time"), a.getLongValue("time")));
        JSONArray users = new JSONArray();
        long lastTime = last;
        for (JSONObject f : rows.subList(0, Math.min(count, rows.size()))) {
            JSONObject u = s.store().table(StartEndpoints.USERS).get(f.getLongValue("attention_uid"));
            JSONObject a = new JSONObject(true);
            a.put("uid", f.getLongValue("attention_uid"));
            a.put("name", u == null ? "" : u.getString("nick"));
            a.put("img", u == null ? "" : u.getString("photo_pic"));
            a.put("sex", u == null ? 0 : u.getIntValue("sex"));
            users.add(a);
            lastTime = f.getLongValue("time");
        }
        JSONObject out = new JSONObject(true);
        out.put("userList", users);
        out.put("total", rows.size());
        out.put("lastTime", lastTime);
        return Reply.ok(out);
    }

    private static long postTime(JSONObject p) {
        return p.containsKey("create_time") ? p.getLongValue("create_time") : p.getLongValue("date");
    }

    /** other_uid's posts newest first, count of them older than last_time (0: from the newest). */
    private static Reply posts(StubServer s, Request req) {
        long uid = req.longParam("other_uid", StartEndpoints.signedInUid(s, req));
        long last = req.longParam("last_time", 0);
        int count = req.intParam("count", 20);
        List<JSONObject> rows = s.store().table(StartEndpoints.POSTS).find(p -> p.getLongValue("uid") == uid
                && (last == 0 || postTime(p) < last));
        rows.sort((a, b) -> Long.compare(postTime(b), postTime(a)));
        JSONArray children = new JSONArray();
        long lastTime = last;
        for (JSONObject p : rows.subList(0, Math.min(count, rows.size()))) {
            JSONObject post = new JSONObject(true);
            post.putAll(p);
            if (!post.containsKey("pid")) {
                post.put("pid", p.getLongValue("id"));
            }
            JSONObject g = s.store().table(StartEndpoints.GROUPS).get(p.getLongValue("gid"));
            if (g != null && !post.containsKey("group_name")) {
                post.put("group_name", g.getString("group_name"));
            }
            children.add(post);
            lastTime = postTime(p);
        }
        JSONObject out = new JSONObject(true);
        out.put("children", children);
        out.put("total", rows.size());
        out.put("response_count", children.size());
        out.put("rest_count", rows.size() - children.size());
        out.put("last_time", lastTime);
        return Reply.ok(out);
    }

    /** captcha must be one sent for binding (intent 1); its mobile becomes the caller's, the crypt kept as sent. */
    private static Reply bindMobile(StubServer s, Request req) {
        long uid = StartEndpoints.signedInUid(s, req);
        if (uid == 0) {
            return Reply.error(604, "登录已过期，请重新登录");
        }
        JSONObject body = req.json();
        String captcha = body.getString("captcha");
        Store.Table captchas = s.store().table(AccountEndpoints.CAPTCHAS);
        synchronized (captchas) {
            JSONObject sent = captchas.first(c -> c.getIntValue("intent") == 1 && c.getString("captcha").equals(captcha));
            if (sent == null) {
                return Reply.error(607, "验证码错误");
            }
            String mobile = sent.getString("mobile");
            if (s.store().table(StartEndpoints.USERS).first(u -> mobile.equals(u.getString("mobile")) && u.getLongValue("uid") != uid) != null) {
                return Reply.error(608, "手机号已绑定");
            }
            captchas.remove(sent.getLongValue("id"));
            JSONObject user = s.store().table(StartEndpoints.USERS).get(uid);
            user.put("mobile", mobile);
            user.put("crypt", body.getString("crypt"));
        }
        return Reply.ok();
    }
}
