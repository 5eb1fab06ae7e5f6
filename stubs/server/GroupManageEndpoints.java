// Stand-in for the app's backend, which can't be had here: a group's management — its info
// (basic/get, basic/set: a new name waits for review), level titles, teams (team/set), members
// (blacklist, removal), posting delay, photo permission, public property, verification request,
// SMS codes for transfer and dissolve (code/get, code/check, transfer, detach), crawl sources,
// reported posts and post prefixes. Each call checks the caller's power as GroupEndpoints.can
// reads it from the owner and the teams.
package server;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.List;

public final class GroupManageEndpoints {
    /** SMS codes sent {gid, uid, mobile, intent, code}: one per user, group and intent, used up by its step. */
    public static final String CODES = "group_codes";
    /** Crawl sources {gid, url}. */
    public static final String CRAWLS = "group_crawls";
    /** Verification requests {gid, uid, name, phone, address, card_number, card_photo ("a,b,c"), reason, is_check (0 waiting, 1 passed, 2 refused)}. */
    public static final String VERIFIES = "group_verifies";

    private static final SecureRandom RANDOM = new SecureRandom();

    private GroupManageEndpoints() {
    }

    static void install(StubServer s) {
        s.route("api/fans/group/basic/get", req -> basicGet(s, req));
        s.route("api/fans/group/basic/set", req -> basicSet(s, req));
        s.route("api/fans/group/member_level/query", req -> levels(s, req));
        s.route("api/fans/group/member_level/set", req -> setLevels(s, req));
        s.route("api/fans/group/team/set", req -> setTeam(s, req));
        s.route("api/fans/group/blacklist/query", req -> blacklist(s, req));
        s.route("api/fans/group/blacklist/set", req -> setBlacklist(s, req));
        s.route("api/fans/group/member/delete", req -> removeMembers(s, req));
        s.route("api/fans/search/user", req -> searchUsers(s, req));
        s.route("api/fans/group/new_user_post/query", req -> value(s, req, "new_user_post_limit", null));
        s.route("api/fans/group/new_user_post/set", req -> setValue(s, req, "new_user_post_limit", "set_group_info"));
        s.route("api/fans/group/photo/power/query", req -> photoPower(s, req));
        s.route("api/fans/group/photo/power/set", req -> setValue(s, req, "photo_download", "edit_photo"));
        s.route("api/fans/group/public_property/query", req -> value(s, req, "public_property", null));
        s.route("api/fans/group/public_property/set", req -> setValue(s, req, "public_property", "property_manage"));
        s.route("api/fans/group/verify/info", req -> verifyInfo(s, req));
        s.route("api/fans/group/verify/apply", req -> verifyApply(s, req));
        s.route("api/fans/group/code/get", req -> sendCode(s, req));
        s.route("api/fans/group/code/check", req -> checkCode(s, req));
        s.route("api/fans/group/transfer", req -> transfer(s, req));
        s.route("api/fans/group/detach", req -> detach(s, req));
        s.route("api/fans/group/crawl/get", req -> crawls(s, req));
        s.route("api/fans/group/crawl/set", req -> setCrawl(s, req));
        s.route("api/fans/group/post/report/list", req -> reports(s, req));
        s.route("api/fans/group/prefix/get", req -> prefixes(s, req));
        s.route("api/fans/group/prefix/set", req -> setPrefixes(s, req));
    }

    /** The code last sent to uid for gid and intent (AccountApi.AccountIntent code), or null: what the SMS says. */
    public static String sentCode(StubServer s, long gid, long uid, int intent) {
        JSONObject row = s.store().table(CODES).first(c -> c.getLongValue("gid") == gid && c.getLongValue("uid") == uid && c.getIntValue("intent") == intent);
        return row == null ? null : row.getString("code");
    }

    private static Reply denied() {
        return Reply.error(1130, "没有权限");
    }

    private static Reply noGroup() {
        return Reply.error(703, "团不存在");
    }

    // ---- info ----

    private static Reply basicGet(StubServer s, Request req) {
        long gid = GroupEndpoints.gid(req);
        JSONObject g = GroupEndpoints.group(s, gid);
        if (g == null) {
            return noGroup();
        }
        JSONObject out = new JSONObject(true);
        out.put("gid", gid);
        out.put("group_name", g.getString("group_name"));
        out.put("modify_name", g.getString("modify_name"));
        out.put("group_logo", g.getString("group_logo"));
        out.put("group_ticker", g.getString("group_ticker"));
        out.put("group_color", g.getString("group_color"));
        out.put("group_desc", g.getString("group_desc"));
        return Reply.ok(out);
    }

    /** A changed name waits for review as modify_name; logo, ticker, colour and intro change at once. */
    private static Reply basicSet(StubServer s, Request req) {
        long uid = StartEndpoints.signedInUid(s, req);
        long gid = GroupEndpoints.gid(req);
        JSONObject g = GroupEndpoints.group(s, gid);
        if (g == null) {
            return noGroup();
        }
        if (!GroupEndpoints.can(s, gid, uid, "set_group_info")) {
            return denied();
        }
        JSONObject body = req.json();
        if (body.containsKey("name")) {
            String name = body.getString("name");
            if (name == null || name.trim().isEmpty()) {
                return Reply.error(1131, "团名不能为空");
            }
            if (!name.equals(g.getString("group_name"))) {
                g.put("modify_name", name);
            }
        }
        String[][] fields = {{"logo", "group_logo"}, {"color", "group_color"}, {"ticker", "group_ticker"}, {"desc", "group_desc"}};
        for (String[] f : fields) {
            if (body.containsKey(f[0])) {
                g.put(f[1], body.getString(f[0]));
            }
        }
        return Reply.ok();
    }

    // ---- level titles ----

    private static Reply levels(StubServer s, Request req) {
        long gid = GroupEndpoints.gid(req);
        if (GroupEndpoints.group(s, gid) == null) {
            return noGroup();
        }
        JSONArray list = new JSONArray();
        for (int level = 1; level <= 10; level++) {
            JSONObject l = new JSONObject(true);
            l.put("level", level);
            l.put("contribution", level * 100);
            l.put("title", GroupEndpoints.levelTitle(s, gid, level));
            list.add(l);
        }
        JSONObject out = new JSONObject(true);
        out.put("member_level", list);
        return Reply.ok(out);
    }

    private static Reply setLevels(StubServer s, Request req) {
        long uid = StartEndpoints.signedInUid(s, req);
        long gid = GroupEndpoints.gid(req);
        JSONObject g = GroupEndpoints.group(s, gid);
        if (g == null) {
            return noGroup();
        }
        if (!GroupEndpoints.can(s, gid, uid, "set_group_info")) {
            return denied();
        }
        Object raw = req.json().get("member_level");
        JSONArray levels = raw instanceof JSONArray ? (JSONArray) raw : raw instanceof String ? JSON.parseArray((String) raw) : new JSONArray();
        JSONArray titles = new JSONArray();
        for (Object o : levels) {
            JSONObject l = o instanceof JSONObject ? (JSONObject) o : JSON.parseObject(String.valueOf(o));
            String title = l.getString("title");
            if (title == null || title.trim().isEmpty()) {
                return Reply.error(1132, "头衔不能为空");
            }
            JSONObject t = new JSONObject(true);
            t.put("level", l.getIntValue("level"));
            t.put("title", title);
            titles.add(t);
        }
        g.put("level_titles", titles);
        return Reply.ok();
    }

    // ---- teams ----

    private static List<Long> ids(String csv) {
        List<Long> out = new ArrayList<>();
        if (csv != null) {
            for (String id : csv.split(",")) {
                if (!id.trim().isEmpty()) {
                    out.add(Long.parseLong(id.trim()));
                }
            }
        }
        return out;
    }

    /** Creates (team_id 0) or edits a team: name, powers, members added (member_list) and removed (del_member). */
    private static Reply setTeam(StubServer s, Request req) {
        long uid = StartEndpoints.signedInUid(s, req);
        JSONObject body = req.json();
        long gid = body.getLongValue("gid");
        if (GroupEndpoints.group(s, gid) == null) {
            return noGroup();
        }
        if (!GroupEndpoints.can(s, gid, uid, "set_team")) {
            return denied();
        }
        JSONObject t = body.getJSONObject("group_team");
        String name = t.getString("team_name");
        if (name == null || name.trim().isEmpty()) {
            return Reply.error(1133, "团队名称不能为空");
        }
        Store.Table teams = s.store().table(GroupEndpoints.TEAMS);
        JSONObject team = t.getLongValue("team_id") == 0 ? null : teams.get(t.getLongValue("team_id"));
        if (team == null) {
            team = new JSONObject(true);
            team.put("gid", gid);
            team.put("isDefault", 0);
            team.put("team_logo", "");
            team.put("members", new JSONArray());
            teams.insert("team_id", team);
        } else if (team.getLongValue("gid") != gid) {
            return Reply.error(1110, "团队不存在");
        }
        team.put("team_name", name);
        team.put("team_type", t.getIntValue("team_type"));
        Object power = t.get("power");
        team.put("power", power instanceof JSONObject ? power : power instanceof String ? JSON.parseObject((String) power) : new JSONObject());
        JSONArray members = team.getJSONArray("members");
        for (long id : ids(t.getString("del_member"))) {
            members.remove(id);
        }
        for (long id : ids(t.getString("member_list"))) {
            if (GroupEndpoints.member(s, gid, id) != null && !members.contains(id)) {
                JSONObject other = GroupEndpoints.teamOf(s, gid, id);
                if (other != null) {
                    other.getJSONArray("members").remove(id);
                }
                members.add(id);
            }
        }
        return Reply.ok();
    }

    // ---- members, blacklist ----

    private static Reply blacklist(StubServer s, Request req) {
        long gid = GroupEndpoints.gid(req);
        List<JSONObject> rows = s.store().table(GroupEndpoints.BLACKLIST).find(b -> b.getLongValue("gid") == gid);
        JSONArray list = new JSONArray();
        for (JSONObject b : GroupEndpoints.page(rows, req.intParam("start", 0), req.intParam("count", 20))) {
            JSONObject u = GroupEndpoints.user(s, b.getLongValue("uid"));
            JSONObject o = new JSONObject(true);
            o.put("uid", b.getString("uid"));
            o.put("name", u == null ? "" : u.getString("nick"));
            o.put("pic", u == null ? "" : u.getString("photo_pic"));
            o.put("contribution", b.getString("contribution"));
            o.put("activity", b.getString("contribution"));
            o.put("level", b.getIntValue("level"));
            list.add(o);
        }
        JSONObject out = new JSONObject(true);
        out.put("black_list", list);
        out.put("black_all_cnt", rows.size());
        return Reply.ok(out);
    }

    /** Removes the members named (not the owner), with their team places. */
    private static void drop(StubServer s, long gid, long id) {
        JSONObject m = GroupEndpoints.member(s, gid, id);
        if (m != null) {
            s.store().table(StartEndpoints.MEMBERS).remove(m.getLongValue("id"));
        }
        JSONObject team = GroupEndpoints.teamOf(s, gid, id);
        if (team != null) {
            team.getJSONArray("members").remove(id);
        }
    }

    /** action add: the members named by black_id leave the group and may not join again. */
    private static Reply setBlacklist(StubServer s, Request req) {
        long uid = StartEndpoints.signedInUid(s, req);
        JSONObject body = req.json();
        long gid = body.getLongValue("gid");
        if (!GroupEndpoints.can(s, gid, uid, "set_black")) {
            return denied();
        }
        List<Long> ids = ids(body.getString("black_id"));
        if (ids.isEmpty() || ids.contains(uid) || ids.stream().anyMatch(id -> GroupEndpoints.isOwner(s, gid, id))) {
            return Reply.error(1134, "不能拉黑该用户");
        }
        for (long id : ids) {
            JSONObject m = GroupEndpoints.member(s, gid, id);
            JSONObject b = new JSONObject(true);
            b.put("gid", gid);
            b.put("uid", id);
            b.put("contribution", m == null ? "0" : String.valueOf(m.getIntValue("contribution")));
            b.put("level", m == null ? 1 : m.getIntValue("user_level"));
            s.store().table(GroupEndpoints.BLACKLIST).insert(b);
            drop(s, gid, id);
        }
        return Reply.ok();
    }

    private static Reply removeMembers(StubServer s, Request req) {
        long uid = StartEndpoints.signedInUid(s, req);
        JSONObject body = req.json();
        long gid = body.getLongValue("gid");
        if (!GroupEndpoints.can(s, gid, uid, "remove_member")) {
            return denied();
        }
        List<Long> ids = ids(body.getString("member_id"));
        if (ids.isEmpty() || ids.contains(uid) || ids.stream().anyMatch(id -> GroupEndpoints.isOwner(s, gid, id))) {
            return Reply.error(1135, "不能移除该用户");
        }
        for (long id : ids) {
            drop(s, gid, id);
        }
        return Reply.ok();
    }

    /**
     * Users whose nick holds the keyword; with a group id (sent under the blanked "" key by
     * SearchApi.searchUser) only that group's members, as a MemberQuery.
     */
    private static Reply searchUsers(StubServer s, Request req) {
        String keyword = req.param("keyword", "").trim().toLowerCase();
        long gid = req.longParam("", req.longParam("gid", 0));
        JSONArray hits = new JSONArray();
        for (JSONObject u : s.store().table(StartEndpoints.USERS).all()) {
            String nick = u.getString("nick");
            if (keyword.isEmpty() || nick == null || !nick.toLowerCase().contains(keyword)) {
                continue;
            }
            JSONObject m = gid == 0 ? null : GroupEndpoints.member(s, gid, u.getLongValue("uid"));
            if (gid != 0 && m == null) {
                continue;
            }
            if (m != null) {
                hits.add(GroupEndpoints.memberOf(s, m));
            } else {
                JSONObject o = new JSONObject(true);
                o.put("uid", u.getLongValue("uid"));
                o.put("nick", nick);
                o.put("photo_pic", u.getString("photo_pic"));
                hits.add(o);
            }
        }
        JSONObject out = new JSONObject(true);
        out.put("member_list", GroupEndpoints.page(hits, req.intParam("start", 0), req.intParam("count", 10)));
        out.put("member_all_cnt", hits.size());
        return Reply.ok(out);
    }

    // ---- settings kept on the group row ----

    private static Reply value(StubServer s, Request req, String key, String unused) {
        long gid = GroupEndpoints.gid(req);
        JSONObject g = GroupEndpoints.group(s, gid);
        if (g == null) {
            return noGroup();
        }
        JSONObject out = new JSONObject(true);
        out.put(key, g.containsKey(key) ? g.get(key) : 0);
        return Reply.ok(out);
    }

    private static Reply photoPower(StubServer s, Request req) {
        long gid = GroupEndpoints.gid(req);
        JSONObject g = GroupEndpoints.group(s, gid);
        if (g == null) {
            return noGroup();
        }
        JSONObject out = new JSONObject(true);
        out.put("photo_download", g.getIntValue("photo_download"));
        out.put("is_official_watermark", g.getIntValue("is_official_watermark"));
        out.put("photo_watermark_pic", g.getString("photo_watermark_pic"));
        out.put("photo_watermark_text", g.getString("photo_watermark_text"));
        return Reply.ok(out);
    }

    private static Reply setValue(StubServer s, Request req, String key, String power) {
        long uid = StartEndpoints.signedInUid(s, req);
        JSONObject body = req.json();
        long gid = body.getLongValue("gid");
        JSONObject g = GroupEndpoints.group(s, gid);
        if (g == null) {
            return noGroup();
        }
        if (!GroupEndpoints.can(s, gid, uid, power)) {
            return denied();
        }
        if (!body.containsKey(key)) {
            return Reply.error(402, "无效的参数");
        }
        g.put(key, body.get(key));
        return Reply.ok();
    }

    // ---- verification ----

    private static Reply verifyInfo(StubServer s, Request req) {
        long gid = GroupEndpoints.gid(req);
        JSONObject v = s.store().table(VERIFIES).first(r -> r.getLongValue("gid") == gid);
        if (v == null) {
            return Reply.error(1137, "尚未申请认证");
        }
        JSONObject out = new JSONObject(true);
        out.putAll(v);
        out.put("card_photo", JSON.parseArray("[\"" + String.valueOf(v.getString("card_photo")).replace(",", "\",\"") + "\"]"));
        out.put("is_verify", verifyState(s, gid));
        return Reply.ok(out);
    }

    /**
     * The group's verification state as BasicGroupInfo.is_verify and GroupVerifyInfo read it (0 none,
     * 1 verified, 2 in review, 3 refused): from its stored request's is_check (0 waiting, 1 passed,
     * 2 refused); with no request, what the group row holds.
     */
    static int verifyState(StubServer s, long gid) {
        JSONObject v = s.store().table(VERIFIES).first(r -> r.getLongValue("gid") == gid);
        if (v == null) {
            JSONObject g = GroupEndpoints.group(s, gid);
            return g == null ? 0 : g.getIntValue("is_verify");
        }
        int check = v.getIntValue("is_check");
        return check == 1 ? 1 : check == 2 ? 3 : 2;
    }

    private static Reply verifyApply(StubServer s, Request req) {
        long uid = StartEndpoints.signedInUid(s, req);
        JSONObject body = req.json();
        long gid = body.getLongValue("gid");
        if (!GroupEndpoints.can(s, gid, uid, "verify_group")) {
            return denied();
        }
        for (String k : new String[]{"name", "phone", "address", "card_number", "card_photo"}) {
            if (body.getString(k) == null || body.getString(k).trim().isEmpty()) {
                return Reply.error(1138, "请填写完整的认证信息");
            }
        }
        Store.Table table = s.store().table(VERIFIES);
        JSONObject old = table.first(r -> r.getLongValue("gid") == gid);
        if (old != null) {
            table.remove(old.getLongValue("id"));
        }
        JSONObject v = new JSONObject(true);
        v.put("gid", gid);
        v.put("uid", uid);
        for (String k : new String[]{"name", "phone", "address", "card_number", "card_photo", "reason"}) {
            v.put(k, body.getString(k));
        }
        v.put("is_check", 0);
        table.insert(v);
        return Reply.ok();
    }

    // ---- SMS code, transfer, dissolve ----

    /** Sends a fresh 6-digit code to the caller's mobile for the intent, if the caller may do what it is for. */
    private static Reply sendCode(StubServer s, Request req) {
        long uid = StartEndpoints.signedInUid(s, req);
        long gid = GroupEndpoints.gid(req);
        int intent = req.intParam("intent", -1);
        if (gid == 0) {
            // no group yet: the code for creating one
            return PostsEndpoints.sendGroupCode(s, req);
        }
        if (GroupEndpoints.group(s, gid) == null) {
            return noGroup();
        }
        if (!GroupEndpoints.isOwner(s, gid, uid)) {
            return denied();
        }
        JSONObject u = GroupEndpoints.user(s, uid);
        Store.Table table = s.store().table(CODES);
        synchronized (table) {
            JSONObject old = table.first(c -> c.getLongValue("gid") == gid && c.getLongValue("uid") == uid && c.getIntValue("intent") == intent);
            if (old != null) {
                table.remove(old.getLongValue("id"));
            }
            JSONObject row = new JSONObject(true);
            row.put("gid", gid);
            row.put("uid", uid);
            row.put("mobile", u.getString("mobile"));
            row.put("intent", intent);
            row.put("code", String.format("%06d", RANDOM.nextInt(1000000)));
            table.insert(row);
        }
        return Reply.ok();
    }

    /** The code row the caller was sent for gid holding code (any intent), or null. */
    private static JSONObject codeRow(StubServer s, long gid, long uid, String code) {
        return s.store().table(CODES).first(c -> c.getLongValue("gid") == gid && c.getLongValue("uid") == uid && c.getString("code").equals(code));
    }

    /** Checks a transfer code; it stays valid for the transfer that follows (checked marks it). */
    private static Reply checkCode(StubServer s, Request req) {
        long uid = StartEndpoints.signedInUid(s, req);
        long gid = GroupEndpoints.gid(req);
        JSONObject row = codeRow(s, gid, uid, String.valueOf(GroupEndpoints.field(req, "code")));
        if (row == null) {
            return Reply.error(702, "验证码错误");
        }
        row.put("checked", 1);
        return Reply.ok();
    }

    /** The owner hands the group to to_user, an admin (team member), after a checked code; the code is used up. */
    private static Reply transfer(StubServer s, Request req) {
        long uid = StartEndpoints.signedInUid(s, req);
        JSONObject body = req.json();
        long gid = body.getLongValue("gid");
        long to = body.getLongValue("to_user");
        JSONObject g = GroupEndpoints.group(s, gid);
        if (g == null) {
            return noGroup();
        }
        if (!GroupEndpoints.isOwner(s, gid, uid)) {
            return denied();
        }
        JSONObject code = s.store().table(CODES).first(c -> c.getLongValue("gid") == gid && c.getLongValue("uid") == uid && c.getIntValue("checked") == 1);
        if (code == null) {
            return Reply.error(702, "验证码错误");
        }
        if (to == uid || GroupEndpoints.member(s, gid, to) == null || GroupEndpoints.teamOf(s, gid, to) == null) {
            return Reply.error(1140, "只能转让给管理员");
        }
        s.store().table(CODES).remove(code.getLongValue("id"));
        JSONObject team = GroupEndpoints.teamOf(s, gid, to);
        team.getJSONArray("members").remove(to);
        g.put("admin_uid", to);
        return Reply.ok();
    }

    /** The owner dissolves the group with the code sent for it: the group, its members and teams go. */
    private static Reply detach(StubServer s, Request req) {
        long uid = StartEndpoints.signedInUid(s, req);
        long gid = GroupEndpoints.gid(req);
        if (GroupEndpoints.group(s, gid) == null) {
            return noGroup();
        }
        if (!GroupEndpoints.isOwner(s, gid, uid)) {
            return denied();
        }
        JSONObject code = codeRow(s, gid, uid, String.valueOf(GroupEndpoints.field(req, "code")));
        if (code == null) {
            return Reply.error(702, "验证码错误");
        }
        s.store().table(CODES).remove(code.getLongValue("id"));
        for (JSONObject m : GroupEndpoints.members(s, gid)) {
            s.store().table(StartEndpoints.MEMBERS).remove(m.getLongValue("id"));
        }
        for (JSONObject t : s.store().table(GroupEndpoints.TEAMS).find(t -> t.getLongValue("gid") == gid)) {
            s.store().table(GroupEndpoints.TEAMS).remove(t.getLongValue("team_id"));
        }
        s.store().table(StartEndpoints.GROUPS).remove(gid);
        return Reply.ok();
    }

    // ---- crawl sources ----

    private static Reply crawls(StubServer s, Request req) {
        long gid = GroupEndpoints.gid(req);
        if (gid == 0) {
            gid = req.json().getLongValue("gid");
        }
        long g = gid;
        JSONArray list = new JSONArray();
        for (JSONObject c : s.store().table(CRAWLS).find(c -> c.getLongValue("gid") == g)) {
            JSONObject o = new JSONObject(true);
            o.put("id", c.getLongValue("id"));
            o.put("url", c.getString("url"));
            list.add(o);
        }
        JSONObject out = new JSONObject(true);
        out.put("crawl_urls", list);
        return Reply.ok(out);
    }

    /** action bind (url) or unbind (url_id). */
    private static Reply setCrawl(StubServer s, Request req) {
        long uid = StartEndpoints.signedInUid(s, req);
        JSONObject body = req.json();
        long gid = body.getLongValue("gid");
        if (!GroupEndpoints.can(s, gid, uid, "use_crawl")) {
            return denied();
        }
        String url = body.getString("url");
        if ("bind".equals(body.getString("action"))) {
            if (url == null || !url.matches("https?://\\S+")) {
                return Reply.error(1141, "网址格式不正确");
            }
            JSONObject c = new JSONObject(true);
            c.put("gid", gid);
            c.put("url", url);
            s.store().table(CRAWLS).insert(c);
        } else {
            JSONObject c = s.store().table(CRAWLS).get(body.getLongValue("url_id"));
            if (c == null || c.getLongValue("gid") != gid) {
                return Reply.error(1142, "网址不存在");
            }
            s.store().table(CRAWLS).remove(c.getLongValue("id"));
        }
        return Reply.ok();
    }

    // ---- reported posts, prefixes ----

    /** The group's posts that were reported (stat.report_count > 0), as a GroupPostList. */
    private static Reply reports(StubServer s, Request req) {
        long uid = StartEndpoints.signedInUid(s, req);
        long gid = GroupEndpoints.gid(req);
        if (!GroupEndpoints.can(s, gid, uid, "report_manage")) {
            return denied();
        }
        List<JSONObject> all = new ArrayList<>();
        for (JSONObject p : GroupEndpoints.groupPosts(s, gid)) {
            JSONObject stat = p.getJSONObject("stat");
            if (stat != null && stat.getIntValue("report_count") > 0) {
                all.add(p);
            }
        }
        JSONArray children = new JSONArray();
        for (JSONObject p : GroupEndpoints.page(all, req.intParam("start", 0), req.intParam("count", 20))) {
            children.add(GroupEndpoints.postOf(p));
        }
        JSONObject out = new JSONObject(true);
        out.put("gid", gid);
        out.put("total", all.size());
        out.put("response_count", children.size());
        out.put("rest_count", Math.max(0, all.size() - req.intParam("start", 0) - children.size()));
        out.put("children", children);
        return Reply.ok(out);
    }

    private static Reply prefixes(StubServer s, Request req) {
        long gid = GroupEndpoints.gid(req);
        JSONObject g = GroupEndpoints.group(s, gid);
        if (g == null) {
            return noGroup();
        }
        JSONObject out = new JSONObject(true);
        out.put("prefixs", g.getJSONArray("prefixs") == null ? new JSONArray() : g.getJSONArray("prefixs"));
        return Reply.ok(out);
    }

    private static Reply setPrefixes(StubServer s, Request req) {
        long uid = StartEndpoints.signedInUid(s, req);
        JSONObject body = req.json();
        long gid = body.getLongValue("gid");
        JSONObject g = GroupEndpoints.group(s, gid);
        if (g == null) {
            return noGroup();
        }
        if (!GroupEndpoints.can(s, gid, uid, "set_post_prefix")) {
            return denied();
        }
        JSONArray list = body.getJSONArray("prefixs");
        for (Object p : list) {
            if (p == null || String.valueOf(p).trim().isEmpty()) {
                return Reply.error(1143, "前缀不能为空");
            }
        }
        g.put("prefixs", list);
        return Reply.ok();
    }
}
