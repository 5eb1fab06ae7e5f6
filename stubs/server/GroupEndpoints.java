// Stand-in for the app's backend, which can't be had here: the endpoints of the group part's jobs —
// the group home (face, join, quit, check-in, its post list from StartEndpoints.POSTS, its activity
// list of activity posts and PosterFundEndpoints' funds and goods), the intro, member and team lists
// and the invitation rankings. The group's owner is its admin_uid. Albums are GroupAlbumEndpoints',
// management GroupManageEndpoints'. Groups and memberships live in StartEndpoints' GROUPS and MEMBERS.
package server;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;

public final class GroupEndpoints {
    /** Teams of a group {gid, team_name, team_logo, team_type, isDefault, power{TeamPower}, members[uid]}, id key "team_id". */
    public static final String TEAMS = "group_teams";
    /** Blacklisted users {gid, uid}. */
    public static final String BLACKLIST = "group_blacklist";
    /** Every manage power of GroupManagePower; the owner holds them all. */
    static final List<String> MANAGE_POWERS = Arrays.asList("manage_tools", "manage_set", "send_all", "use_crawl",
            "property_manage", "report_manage", "set_post_prefix", "raise_fund", "set_group_info", "set_group_level",
            "set_team", "member_manage", "remove_member", "set_black", "black_manage", "edit_photo", "new_user_post",
            "public_property", "publish_activity", "verify_group", "detach_group", "transfer_group");
    /** Every power a team can be given (TeamPower). */
    static final List<String> TEAM_POWERS = Arrays.asList("write_post", "remove_member", "set_team", "set_black",
            "top_post", "del_post", "set_post_prefix", "set_group_info", "grab_gift", "raise_fund", "use_crawl", "use_push",
            "send_all", "publish_activity", "property_manage", "report_manage", "detach_group", "transfer_group",
            "edit_itinerary", "edit_photo");
    private static final String INVITE_ALPHABET = "UEuLNVOryQhpitDaJBdcvTxfYCWHZSbImwnPeKoFsXlkMzjARq";

    private GroupEndpoints() {
    }

    static void install(StubServer s) {
        s.route("api/fans/group/face", req -> face(s, req, true));
        s.route("api/fans/group/face/header", req -> face(s, req, false));
        s.route("api/fans/group/face/body", req -> faceBody(s, req));
        s.route("api/fans/group/post/list", req -> Reply.ok(postPage(s, req)));
        s.route("api/fans/raise/fund/activity/new/list_v3", req -> activities(s, req));
        s.route("api/fans/group/join", req -> join(s, req));
        s.route("api/fans/group/quit", req -> quit(s, req));
        s.route("api/fans/task/checkin", req -> checkIn(s, req));
        s.route("api/fans/group/basic/face", req -> basicFace(s, req));
        s.route("api/fans/group/member/list", req -> members(s, req));
        s.route("api/fans/group/team/query", req -> teams(s, req));
        s.route("api/fans/group/activity/invitation/rank/list", req -> inviteRank(s, req));
        s.route("api/fans/group/activity/invitation/user/list", req -> invitedUsers(s, req));
        s.route("api/fans/group/post/video/list/v2", req -> videos(s, req));
        s.route("api/fans/group/post/itinerary/future", req -> itineraries(s, req, true));
        s.route("api/fans/group/post/itinerary/history", req -> itineraries(s, req, false));
        s.route("api/fans/group/search/post", req -> search(s, req, null));
        s.route("api/fans/group/search/video", req -> search(s, req, "video"));
        s.route("api/fans/group/search/itinerary", req -> search(s, req, "itinerary"));
        s.route("api/fans/group/search/activity", req -> search(s, req, "activity"));
        GroupAlbumEndpoints.install(s);
        GroupManageEndpoints.install(s);
    }

    // ---- rows ----

    public static JSONObject group(StubServer s, long gid) {
        return s.store().table(StartEndpoints.GROUPS).get(gid);
    }

    /** The membership row of uid in gid, or null. */
    public static JSONObject member(StubServer s, long gid, long uid) {
        return s.store().table(StartEndpoints.MEMBERS).first(m -> m.getLongValue("gid") == gid && m.getLongValue("uid") == uid);
    }

    static List<JSONObject> members(StubServer s, long gid) {
        return s.store().table(StartEndpoints.MEMBERS).find(m -> m.getLongValue("gid") == gid);
    }

    /** The group id a request names: "gid", or the blanked "" key some calls send it under. */
    static long gid(Request req) {
        long gid = req.longParam("gid", 0);
        if (gid == 0) {
            gid = req.longParam("", 0);
        }
        if (gid == 0 && "POST".equals(req.method) && !req.isForm()) {
            JSONObject body = req.json();
            gid = body.containsKey("gid") ? body.getLongValue("gid") : body.getLongValue("");
        }
        return gid;
    }

    /** A JSON body field, else the query/form param. */
    static String field(Request req, String key) {
        if ("POST".equals(req.method) && !req.isForm()) {
            JSONObject body = req.json();
            if (body.containsKey(key)) {
                return body.getString(key);
            }
        }
        return req.param(key);
    }

    static long longField(Request req, String key, long def) {
        try {
            return Long.parseLong(field(req, key).trim());
        } catch (Exception e) {
            return def;
        }
    }

    static JSONObject user(StubServer s, long uid) {
        return s.store().table(StartEndpoints.USERS).get(uid);
    }

    static boolean isOwner(StubServer s, long gid, long uid) {
        JSONObject g = group(s, gid);
        return g != null && uid != 0 && g.getLongValue("admin_uid") == uid;
    }

    /** The team uid is in within gid, or null. */
    static JSONObject teamOf(StubServer s, long gid, long uid) {
        return s.store().table(TEAMS).first(t -> t.getLongValue("gid") == gid && t.getJSONArray("members") != null
                && t.getJSONArray("members").contains(uid));
    }

    /** Whether uid may use one power (a GroupManagePower or TeamPower name) in gid: the owner may all, a team member what the team has. */
    static boolean can(StubServer s, long gid, long uid, String power) {
        if (isOwner(s, gid, uid)) {
            return true;
        }
        JSONObject team = teamOf(s, gid, uid);
        if (team == null || member(s, gid, uid) == null) {
            return false;
        }
        JSONObject p = team.getJSONObject("power");
        return p != null && p.getIntValue(power) == 1;
    }

    /** GroupPower {manage, post, user} of uid in gid. */
    static JSONObject power(StubServer s, long gid, long uid) {
        JSONObject g = group(s, gid);
        JSONObject m = member(s, gid, uid);
        boolean owner = isOwner(s, gid, uid);
        JSONObject team = teamOf(s, gid, uid);
        JSONObject tp = team == null || m == null ? new JSONObject() : team.getJSONObject("power");
        JSONObject manage = new JSONObject(true);
        boolean any = false;
        for (String k : MANAGE_POWERS) {
            int v = owner || tp.getIntValue(k) == 1 ? 1 : 0;
            manage.put(k, v);
            any |= v == 1;
        }
        if (!owner) {
            int set = tp.getIntValue("set_group_info") | tp.getIntValue("set_team") | tp.getIntValue("remove_member") | tp.getIntValue("set_black");
            manage.put("manage_set", set);
            manage.put("member_manage", tp.getIntValue("remove_member") | tp.getIntValue("set_black"));
            manage.put("black_manage", tp.getIntValue("set_black"));
            any |= set == 1;
        }
        manage.put("manage_tools", any ? 1 : 0);
        JSONObject post = new JSONObject(true);
        boolean blocked = m != null && g != null && blockedByDelay(g, m);
        post.put("write_post", m != null && !blocked ? 1 : 0);
        for (String k : new String[]{"add_activity", "add_itinerary", "del_post", "edit_photo", "notify_member", "top_post", "edit_post"}) {
            String tk = k.equals("add_itinerary") ? "edit_itinerary" : k.equals("notify_member") ? "send_all"
                    : k.equals("add_activity") ? "publish_activity" : k.equals("edit_post") ? "del_post" : k;
            post.put(k, owner || tp.getIntValue(tk) == 1 ? 1 : 0);
        }
        JSONObject user = new JSONObject(true);
        user.put("is_join", m != null ? 1 : 0);
        user.put("is_admin", owner || team != null ? 1 : 0);
        user.put("is_black_user", s.store().table(BLACKLIST).first(b -> b.getLongValue("gid") == gid && b.getLongValue("uid") == uid) != null ? 1 : 0);
        user.put("new_user_post", blocked ? 0 : 1);
        user.put("new_user_post_limit", g == null ? "0" : String.valueOf(g.getFloatValue("new_user_post_limit")));
        int pd = g == null ? 0 : g.getIntValue("photo_download");
        user.put("photo_download", pd != -1 && m != null && (pd == 0 || m.getIntValue("user_level") >= pd) ? 1 : 0);
        user.put("grab_gift", m != null ? 1 : 0);
        JSONObject out = new JSONObject(true);
        out.put("manage", manage);
        out.put("post", post);
        out.put("user", user);
        return out;
    }

    /** A member who joined less than the group's posting delay (hours) ago may not post yet. */
    static boolean blockedByDelay(JSONObject g, JSONObject m) {
        float hours = g.getFloatValue("new_user_post_limit");
        return hours > 0 && System.currentTimeMillis() - m.getLongValue("join_time") < hours * 3600_000L;
    }

    /** BasicGroupInfo of the group as uid sees it. */
    static JSONObject basic(StubServer s, JSONObject g, long uid) {
        long gid = g.getLongValue("gid");
        JSONObject b = new JSONObject(true);
        b.putAll(g);
        b.put("member_count", String.valueOf(members(s, gid).size()));
        b.put("post_count", String.valueOf(s.store().table(StartEndpoints.POSTS).find(p -> p.getLongValue("gid") == gid).size()));
        b.put("level", Math.max(1, g.getIntValue("level")));
        b.put("is_join", member(s, gid, uid) != null ? 1 : 0);
        b.put("is_can_quit", isOwner(s, gid, uid) ? 0 : 1);
        b.put("is_verify", GroupManageEndpoints.verifyState(s, gid));
        return b;
    }

    static String today() {
        return LocalDate.now().toString();
    }

    /** GroupStat {is_join, member_stat} of uid in gid. */
    static JSONObject stat(StubServer s, long gid, long uid) {
        JSONObject m = member(s, gid, uid);
        JSONObject out = new JSONObject(true);
        out.put("is_join", m != null ? 1 : 0);
        if (m != null) {
            JSONObject ms = new JSONObject(true);
            ms.put("level", m.getIntValue("user_level"));
            ms.put("title", levelTitle(s, gid, m.getIntValue("user_level")));
            ms.put("contribution", String.valueOf(m.getIntValue("contribution")));
            ms.put("activity", String.valueOf(m.getIntValue("contribution")));
            ms.put("next_lv_contribution", nextLevelContribution(m.getIntValue("user_level")));
            ms.put("is_sign", today().equals(m.getString("sign_date")) ? 1 : 0);
            ms.put("sign_day", m.getIntValue("sign_day"));
            out.put("member_stat", ms);
        }
        return out;
    }

    /** The contribution the level after level needs. */
    static String nextLevelContribution(int level) {
        return String.valueOf((level + 1) * 100);
    }

    static String levelTitle(StubServer s, long gid, int level) {
        JSONObject g = group(s, gid);
        JSONArray titles = g == null ? null : g.getJSONArray("level_titles");
        if (titles != null) {
            for (Object o : titles) {
                JSONObject t = (JSONObject) o;
                if (t.getIntValue("level") == level) {
                    return t.getString("title");
                }
            }
        }
        return "Lv" + level;
    }

    // ---- home ----

    private static Reply face(StubServer s, Request req, boolean body) {
        long gid = gid(req);
        JSONObject g = group(s, gid);
        if (g == null) {
            return Reply.error(703, "团不存在");
        }
        long uid = StartEndpoints.signedInUid(s, req);
        JSONObject out = new JSONObject(true);
        JSONObject info = new JSONObject(true);
        info.put("group_basic", basic(s, g, uid));
        out.put("group_info", info);
        out.put("group_stat", stat(s, gid, uid));
        out.put("group_power", power(s, gid, uid));
        List<JSONObject> funds = PosterFundEndpoints.shownFunds(s, gid);
        JSONObject fundRaise = new JSONObject(true);
        fundRaise.put("gid", gid);
        fundRaise.put("total", funds.size());
        fundRaise.put("last_time", funds.isEmpty() ? 0 : funds.get(funds.size() - 1).getLongValue("create_time"));
        fundRaise.put("raises", funds);
        out.put("fund_raise", fundRaise);
        // the group row's Mark and GroupMedal when it holds them; its star's live (StarLive)
        if (g.get("mark") != null) {
            out.put("mark", g.get("mark"));
        }
        if (g.get("medal") != null) {
            out.put("medal_toast", g.get("medal"));
        }
        JSONObject live = DiscoverEndpoints.starLive(s, g.getLongValue("star_id"));
        if (live != null) {
            out.put("star_video", live);
        }
        if (body) {
            out.put("top_post", topPosts(s, gid));
            out.put("post_list", postPage(s, req));
        }
        return Reply.ok(out);
    }

    private static Reply faceBody(StubServer s, Request req) {
        long gid = gid(req);
        if (group(s, gid) == null) {
            return Reply.error(703, "团不存在");
        }
        JSONObject out = new JSONObject(true);
        out.put("top_post", topPosts(s, gid));
        out.put("post_list", postPage(s, req));
        return Reply.ok(out);
    }

    /** The group's posts, newest first. */
    static List<JSONObject> groupPosts(StubServer s, long gid) {
        List<JSONObject> posts = s.store().table(StartEndpoints.POSTS).find(p -> p.getLongValue("gid") == gid);
        posts.sort(Comparator.comparingLong((JSONObject p) -> p.getLongValue("date")).reversed());
        return posts;
    }

    /** A post row as the Post pojo reads it (pid from the row's id key). */
    static JSONObject postOf(JSONObject row) {
        JSONObject p = new JSONObject(true);
        p.putAll(row);
        if (!p.containsKey("pid")) {
            p.put("pid", row.getLongValue("id"));
        }
        return p;
    }

    private static JSONObject topPosts(StubServer s, long gid) {
        JSONArray children = new JSONArray();
        for (JSONObject p : groupPosts(s, gid)) {
            JSONObject stat = p.getJSONObject("stat");
            if (p.getIntValue("is_top") == 1 || (stat != null && stat.getIntValue("is_top") == 1)) {
                JSONObject t = new JSONObject(true);
                t.put("gid", gid);
                t.put("pid", postOf(p).getLongValue("pid"));
                t.put("p_type", p.getIntValue("p_type"));
                t.put("title", p.getString("title"));
                t.put("is_top", 1);
                t.put("good", stat == null ? 0 : stat.getIntValue("good"));
                children.add(t);
            }
        }
        JSONObject out = new JSONObject(true);
        out.put("gid", gid);
        out.put("total", children.size());
        out.put("response_count", children.size());
        out.put("children", children);
        return out;
    }

    /** A page of the group's posts older than last_time (0: the newest), count long; list_type 3 keeps votes only. */
    static JSONObject postPage(StubServer s, Request req) {
        long gid = gid(req);
        long last = req.longParam("last_time", 0);
        int count = req.intParam("count", 20);
        int type = req.intParam("list_type", 0);
        List<JSONObject> all = new ArrayList<>();
        for (JSONObject p : groupPosts(s, gid)) {
            if ((last == 0 || p.getLongValue("date") < last) && (type != 3 || p.get("vote") != null)) {
                all.add(p);
            }
        }
        JSONArray children = new JSONArray();
        for (JSONObject p : all.subList(0, Math.min(count, all.size()))) {
            children.add(postOf(p));
        }
        JSONObject out = new JSONObject(true);
        out.put("gid", gid);
        out.put("total", all.size());
        out.put("response_count", children.size());
        out.put("rest_count", all.size() - children.size());
        out.put("last_time", children.isEmpty() ? last : ((JSONObject) children.get(children.size() - 1)).getLongValue("date"));
        out.put("children", children);
        return out;
    }

    /**
     * The group's activity posts (type 0), funds (1) and goods (5) out of review, newest first by
     * their time (seconds), those before last_time, at most count.
     */
    private static Reply activities(StubServer s, Request req) {
        long gid = gid(req);
        long last = req.longParam("last_time", 0);
        int count = req.intParam("count", 20);
        List<JSONObject> all = new ArrayList<>();
        for (JSONObject p : groupPosts(s, gid)) {
            if (p.get("activity") != null) {
                all.add(activityModel(0, "activity", p.getJSONObject("activity"), p.getLongValue("date")));
            }
        }
        for (JSONObject f : PosterFundEndpoints.shownFunds(s, gid)) {
            all.add(activityModel(1, "raise", f, f.getLongValue("create_time")));
        }
        for (JSONObject g : PosterFundEndpoints.shownGoods(s, gid)) {
            all.add(activityModel(5, "goods", g, g.getLongValue("create_time")));
        }
        all.removeIf(m -> last != 0 && m.getLongValue("time") >= last);
        all.sort(Comparator.comparingLong((JSONObject m) -> -m.getLongValue("time")));
        JSONArray children = new JSONArray();
        for (JSONObject m : all.subList(0, Math.min(count, all.size()))) {
            JSONObject model = new JSONObject(true);
            model.putAll(m);
            model.remove("time");
            children.add(model);
        }
        JSONObject out = new JSONObject(true);
        out.put("gid", gid);
        out.put("rest_count", all.size() - children.size());
        out.put("response_count", children.size());
        out.put("last_time", children.isEmpty() ? last : all.get(children.size() - 1).getLongValue("time"));
        out.put("children", children);
        return Reply.ok(out);
    }

    private static JSONObject activityModel(int type, String key, JSONObject payload, long time) {
        JSONObject m = new JSONObject(true);
        m.put("type", type);
        m.put(key, payload);
        m.put("time", time);
        return m;
    }

    /** "gidGuid" under the app's substitution cipher, as JoinGroupLinkHandler reads a join code; null if not one. */
    static long[] decodeInvite(String code) {
        if (code == null) {
            return null;
        }
        String[] parts = code.split("G");
        if (parts.length != 2) {
            return null;
        }
        long[] out = new long[2];
        for (int i = 0; i < 2; i++) {
            StringBuilder digits = new StringBuilder();
            for (char c : parts[i].toCharArray()) {
                int at = INVITE_ALPHABET.indexOf(c);
                if (at < 0) {
                    return null;
                }
                digits.append(at / 5);
            }
            out[i] = digits.length() == 0 ? 0 : Long.parseLong(digits.toString());
        }
        return out;
    }

    private static Reply join(StubServer s, Request req) {
        long uid = StartEndpoints.signedInUid(s, req);
        if (uid == 0) {
            return Reply.error(604, "登录已过期，请重新登录");
        }
        long gid = gid(req);
        if (group(s, gid) == null) {
            return Reply.error(703, "团不存在");
        }
        if (s.store().table(BLACKLIST).first(b -> b.getLongValue("gid") == gid && b.getLongValue("uid") == uid) != null) {
            return Reply.error(1103, "你已被该圈子拉黑");
        }
        Store.Table table = s.store().table(StartEndpoints.MEMBERS);
        synchronized (table) {
            if (member(s, gid, uid) != null) {
                return Reply.error(704, "已经加入该团");
            }
            JSONObject m = new JSONObject(true);
            m.put("gid", gid);
            m.put("uid", uid);
            m.put("sign_day", 0);
            m.put("is_sign", 0);
            m.put("contribution", "0");
            m.put("user_level", 1);
            m.put("join_time", System.currentTimeMillis());
            long[] invite = decodeInvite(field(req, "invite_code"));
            if (invite != null && invite[0] == gid && invite[1] != uid && member(s, gid, invite[1]) != null) {
                m.put("inv_uid", invite[1]);
                m.put("inv_time", System.currentTimeMillis());
            }
            table.insert(m);
        }
        JSONObject reward = new JSONObject(true);
        reward.put("gold", 0);
        reward.put("experience", 0);
        JSONObject out = new JSONObject(true);
        out.put("group_stat", stat(s, gid, uid));
        out.put("reward", reward);
        return Reply.ok(out);
    }

    private static Reply quit(StubServer s, Request req) {
        long uid = StartEndpoints.signedInUid(s, req);
        long gid = gid(req);
        JSONObject m = member(s, gid, uid);
        if (m == null) {
            return Reply.error(706, "没有加入该团");
        }
        if (isOwner(s, gid, uid)) {
            return Reply.error(1105, "圈主不能退出圈子");
        }
        s.store().table(StartEndpoints.MEMBERS).remove(m.getLongValue("id"));
        for (JSONObject t : s.store().table(TEAMS).find(t -> t.getLongValue("gid") == gid)) {
            t.getJSONArray("members").remove(uid);
        }
        return Reply.ok();
    }

    /** Once a day: sign_day counts on (kept only from yesterday), 10 contribution and 5 gold. */
    private static Reply checkIn(StubServer s, Request req) {
        long uid = StartEndpoints.signedInUid(s, req);
        long gid = gid(req);
        JSONObject m = member(s, gid, uid);
        if (m == null) {
            return Reply.error(706, "没有加入该团");
        }
        synchronized (m) {
            if (today().equals(m.getString("sign_date"))) {
                return Reply.error(1106, "今天已经签到过了");
            }
            boolean streak = LocalDate.now().minusDays(1).toString().equals(m.getString("sign_date"));
            m.put("sign_day", streak ? m.getIntValue("sign_day") + 1 : 1);
            m.put("sign_date", today());
            m.put("is_sign", 1);
            m.put("contribution", String.valueOf(m.getIntValue("contribution") + 10));
        }
        JSONObject u = user(s, uid);
        u.put("gold_num", u.getIntValue("gold_num") + 5);
        List<JSONObject> all = members(s, gid);
        int notYet = 0;
        for (JSONObject o : all) {
            if (!today().equals(o.getString("sign_date"))) {
                notYet++;
            }
        }
        JSONObject reward = new JSONObject(true);
        reward.put("gold", 5);
        reward.put("experience", 10);
        JSONObject out = new JSONObject(true);
        out.put("reward", reward);
        // GroupCheckIn.beatUsers (JSON beat_users): the members not yet signed in today, "击败了N位团员"
        out.put("beat_users", notYet);
        out.put("group_stat", stat(s, gid, uid));
        return Reply.ok(out);
    }

    // ---- intro, members, teams ----

    /** Member pojo of a membership row. */
    static JSONObject memberOf(StubServer s, JSONObject m) {
        long uid = m.getLongValue("uid");
        long gid = m.getLongValue("gid");
        JSONObject u = user(s, uid);
        JSONObject out = new JSONObject(true);
        out.put("uid", uid);
        out.put("nick", u == null ? "" : u.getString("nick"));
        out.put("photo_pic", u == null ? "" : u.getString("photo_pic"));
        out.put("contribution", String.valueOf(m.getIntValue("contribution")));
        out.put("activity", String.valueOf(m.getIntValue("contribution")));
        out.put("level", m.getIntValue("user_level"));
        out.put("sign_day", m.getIntValue("sign_day"));
        JSONObject team = teamOf(s, gid, uid);
        boolean owner = isOwner(s, gid, uid);
        out.put("is_admin", owner || team != null ? 1 : 0);
        out.put("team_name", owner ? "圈主" : team == null ? "" : team.getString("team_name"));
        out.put("team_type", owner ? "1" : team == null ? "" : String.valueOf(team.getIntValue("team_type")));
        return out;
    }

    /** The group, its admins (owner and team members) and its members. */
    private static Reply basicFace(StubServer s, Request req) {
        long gid = gid(req);
        JSONObject g = group(s, gid);
        if (g == null) {
            return Reply.error(703, "团不存在");
        }
        JSONArray admins = new JSONArray();
        JSONArray all = new JSONArray();
        for (JSONObject m : members(s, gid)) {
            JSONObject mem = memberOf(s, m);
            all.add(mem);
            if (mem.getIntValue("is_admin") == 1) {
                admins.add(mem);
            }
        }
        JSONObject out = new JSONObject(true);
        out.put("group_basic", basic(s, g, StartEndpoints.signedInUid(s, req)));
        out.put("manage_list", admins);
        out.put("member_list", all);
        out.put("member_all_cnt", all.size());
        out.put("manage_all_cnt", admins.size());
        return Reply.ok(out);
    }

    static <T> List<T> page(List<T> all, int start, int count) {
        int from = Math.min(Math.max(0, start), all.size());
        return new ArrayList<>(all.subList(from, Math.min(all.size(), from + Math.max(0, count))));
    }

    private static Reply members(StubServer s, Request req) {
        long gid = gid(req);
        List<JSONObject> all = members(s, gid);
        JSONArray list = new JSONArray();
        for (JSONObject m : page(all, req.intParam("start", 0), req.intParam("count", 20))) {
            list.add(memberOf(s, m));
        }
        JSONObject out = new JSONObject(true);
        out.put("member_list", list);
        out.put("member_all_cnt", all.size());
        return Reply.ok(out);
    }

    /** The group's default team (GroupTeam.team_name "默认", no powers until edited), kept from its first team list on. */
    static JSONObject defaultTeam(StubServer s, long gid) {
        Store.Table teams = s.store().table(TEAMS);
        synchronized (teams) {
            JSONObject t = teams.first(x -> x.getLongValue("gid") == gid && x.getIntValue("isDefault") == 1);
            if (t == null) {
                t = new JSONObject(true);
                t.put("gid", gid);
                t.put("isDefault", 1);
                t.put("team_logo", "");
                t.put("team_name", "默认");
                t.put("team_type", 1);
                t.put("power", new JSONObject());
                t.put("members", new JSONArray());
                teams.insert("team_id", t);
            }
            return t;
        }
    }

    /** GroupTeam of a team row, with its members. */
    static JSONObject teamOut(StubServer s, JSONObject t) {
        JSONObject out = new JSONObject(true);
        for (String k : new String[]{"team_id", "gid", "team_logo", "team_name", "team_type"}) {
            out.put(k, t.get(k));
        }
        out.put("is_default", t.getIntValue("isDefault"));
        JSONObject power = new JSONObject(true);
        JSONObject p = t.getJSONObject("power");
        for (String k : TEAM_POWERS) {
            power.put(k, p == null ? 0 : p.getIntValue(k));
        }
        out.put("power", power);
        JSONArray list = new JSONArray();
        for (Object uid : t.getJSONArray("members")) {
            JSONObject m = member(s, t.getLongValue("gid"), ((Number) uid).longValue());
            if (m != null) {
                list.add(memberOf(s, m));
            }
        }
        out.put("team_member_cnt", list.size());
        out.put("member_list", list);
        return out;
    }

    /**
     * With team_id: that team (GroupTeamQuery), team_id 0 standing for the whole admin team (the
     * owner and every team's members); without: all the group's teams (GroupTeamListQuery).
     */
    private static Reply teams(StubServer s, Request req) {
        long gid = gid(req);
        long teamId = req.longParam("team_id", 0);
        JSONObject out = new JSONObject(true);
        if (req.param("team_id") != null && teamId == 0) {
            JSONObject admins = new JSONObject(true);
            admins.put("team_id", 0);
            admins.put("gid", gid);
            admins.put("team_name", "管理团队");
            JSONArray uids = new JSONArray();
            for (JSONObject m : members(s, gid)) {
                if (isOwner(s, gid, m.getLongValue("uid")) || teamOf(s, gid, m.getLongValue("uid")) != null) {
                    uids.add(m.getLongValue("uid"));
                }
            }
            admins.put("members", uids);
            out.put("group_team", teamOut(s, admins));
        } else if (teamId != 0) {
            JSONObject t = s.store().table(TEAMS).get(teamId);
            if (t == null || t.getLongValue("gid") != gid) {
                return Reply.error(1110, "团队不存在");
            }
            out.put("group_team", teamOut(s, t));
        } else {
            JSONArray list = new JSONArray();
            if (group(s, gid) != null) {
                list.add(teamOut(s, defaultTeam(s, gid)));
            }
            for (JSONObject t : s.store().table(TEAMS).find(t -> t.getLongValue("gid") == gid && t.getIntValue("isDefault") != 1)) {
                list.add(teamOut(s, t));
            }
            out.put("group_team", list);
        }
        return Reply.ok(out);
    }

    // ---- invitations ----

    private static JSONObject inviteInfo(StubServer s, long gid, long uid, int count) {
        JSONObject u = user(s, uid);
        JSONObject out = new JSONObject(true);
        out.put("uid", uid);
        out.put("gid", gid);
        out.put("name", u == null ? "" : u.getString("nick"));
        out.put("img", u == null ? "" : u.getString("photo_pic"));
        out.put("inv_count", count);
        return out;
    }

    /** Members ranked by how many joined through their invite link, most first. */
    private static Reply inviteRank(StubServer s, Request req) {
        long gid = gid(req);
        List<JSONObject> ranked = new ArrayList<>();
        for (JSONObject m : members(s, gid)) {
            long uid = m.getLongValue("uid");
            int n = s.store().table(StartEndpoints.MEMBERS).find(o -> o.getLongValue("gid") == gid && o.getLongValue("inv_uid") == uid).size();
            if (n > 0) {
                ranked.add(inviteInfo(s, gid, uid, n));
            }
        }
        ranked.sort(Comparator.comparingInt((JSONObject o) -> o.getIntValue("inv_count")).reversed());
        JSONObject out = new JSONObject(true);
        out.put("total", ranked.size());
        out.put("children", page(ranked, req.intParam("start", 0), req.intParam("count", 30)));
        return Reply.ok(out);
    }

    /** The members inv_uid invited, latest first, older than last_time. */
    private static Reply invitedUsers(StubServer s, Request req) {
        long gid = gid(req);
        long inviter = req.longParam("inv_uid", 0);
        long last = req.longParam("last_time", 0);
        List<JSONObject> all = s.store().table(StartEndpoints.MEMBERS).find(o -> o.getLongValue("gid") == gid
                && o.getLongValue("inv_uid") == inviter);
        List<JSONObject> rows = new ArrayList<>(all);
        rows.removeIf(o -> last != 0 && o.getLongValue("inv_time") >= last);
        rows.sort(Comparator.comparingLong((JSONObject o) -> o.getLongValue("inv_time")).reversed());
        List<JSONObject> shown = page(rows, 0, req.intParam("count", 30));
        JSONArray children = new JSONArray();
        for (JSONObject m : shown) {
            children.add(inviteInfo(s, gid, m.getLongValue("uid"), 0));
        }
        JSONObject out = new JSONObject(true);
        out.put("total", all.size());
        out.put("last_time", shown.isEmpty() ? last : shown.get(shown.size() - 1).getLongValue("inv_time"));
        out.put("children", children);
        return Reply.ok(out);
    }

    // ---- videos, itineraries, search ----

    private static JSONObject videoPart(JSONObject p) {
        JSONObject v = new JSONObject(true);
        v.putAll(p.getJSONObject("video"));
        v.put("gid", p.getLongValue("gid"));
        v.put("pid", postOf(p).getLongValue("pid"));
        v.put("title", p.getString("title"));
        JSONObject part = new JSONObject(true);
        part.put("video", v);
        part.put("stat", p.getJSONObject("stat") == null ? new JSONObject() : p.getJSONObject("stat"));
        return part;
    }

    /** The group's video posts older than last_time, newest first. */
    private static Reply videos(StubServer s, Request req) {
        long gid = gid(req);
        long last = req.longParam("last_time", 0);
        List<JSONObject> all = new ArrayList<>();
        for (JSONObject p : groupPosts(s, gid)) {
            if (p.get("video") != null && (last == 0 || p.getLongValue("date") < last)) {
                all.add(p);
            }
        }
        List<JSONObject> shown = page(all, 0, req.intParam("count", 20));
        JSONArray list = new JSONArray();
        for (JSONObject p : shown) {
            list.add(videoPart(p));
        }
        JSONObject out = new JSONObject(true);
        out.put("gid", gid);
        out.put("total", all.size());
        out.put("response_count", shown.size());
        out.put("rest_count", all.size() - shown.size());
        out.put("last_time", shown.isEmpty() ? last : shown.get(shown.size() - 1).getLongValue("date"));
        out.put("list", list);
        return Reply.ok(out);
    }

    private static JSONObject itineraryOf(JSONObject p) {
        JSONObject it = new JSONObject(true);
        it.putAll(p.getJSONObject("itinerary"));
        it.put("gid", p.getLongValue("gid"));
        it.put("pid", postOf(p).getLongValue("pid"));
        return it;
    }

    /**
     * Itinerary posts by their itinerary_time (seconds): future ones soonest first, past ones
     * latest first, paged by last_time (an itinerary_time), grouped by month (yyyy-MM).
     */
    private static Reply itineraries(StubServer s, Request req, boolean future) {
        long gid = gid(req);
        long last = req.longParam("last_time", 0);
        long now = System.currentTimeMillis() / 1000;
        List<JSONObject> all = new ArrayList<>();
        for (JSONObject p : groupPosts(s, gid)) {
            JSONObject it = p.getJSONObject("itinerary");
            if (it == null) {
                continue;
            }
            long t = it.getLongValue("itinerary_time");
            if (future ? t >= now && (last == 0 || t > last) : t < now && (last == 0 || t < last)) {
                all.add(p);
            }
        }
        Comparator<JSONObject> byTime = Comparator.comparingLong(p -> p.getJSONObject("itinerary").getLongValue("itinerary_time"));
        all.sort(future ? byTime : byTime.reversed());
        List<JSONObject> shown = page(all, 0, req.intParam("count", 30));
        JSONArray parts = new JSONArray();
        JSONObject part = null;
        for (JSONObject p : shown) {
            String month = java.time.Instant.ofEpochSecond(p.getJSONObject("itinerary").getLongValue("itinerary_time"))
                    .atZone(java.time.ZoneId.systemDefault()).toLocalDate().toString().substring(0, 7);
            if (part == null || !month.equals(part.getString("month"))) {
                part = new JSONObject(true);
                part.put("month", month);
                part.put("itinerary_month", new JSONArray());
                parts.add(part);
            }
            part.getJSONArray("itinerary_month").add(itineraryOf(p));
        }
        JSONObject out = new JSONObject(true);
        out.put("gid", gid);
        out.put("response_count", shown.size());
        out.put("rest_count", all.size() - shown.size());
        out.put("last_time", shown.isEmpty() ? last : shown.get(shown.size() - 1).getJSONObject("itinerary").getLongValue("itinerary_time"));
        out.put("list", parts);
        return Reply.ok(out);
    }

    /** Posts of the group whose title or content (or carried kind's title) holds the keyword; kind: null for all posts. */
    private static Reply search(StubServer s, Request req, String kind) {
        long gid = gid(req);
        String keyword = req.param("keyword", "").trim().toLowerCase();
        if (keyword.isEmpty()) {
            return Reply.error(1120, "请输入关键字");
        }
        List<JSONObject> hits = new ArrayList<>();
        for (JSONObject p : groupPosts(s, gid)) {
            JSONObject carried = kind == null ? null : p.getJSONObject(kind);
            if (kind != null && carried == null) {
                continue;
            }
            String text = (p.getString("title") + " " + p.getString("content") + " "
                    + (carried == null ? "" : carried.getString("activity".equals(kind) ? "activity_title" : "itinerary".equals(kind) ? "itinerary_title" : "videoTitle"))).toLowerCase();
            if (text.contains(keyword)) {
                hits.add(p);
            }
        }
        List<JSONObject> shown = page(hits, req.intParam("start", 0), req.intParam("count", 20));
        JSONArray list = new JSONArray();
        for (JSONObject p : shown) {
            if (kind == null) {
                list.add(postOf(p));
            } else if ("video".equals(kind)) {
                list.add(videoPart(p));
            } else if ("itinerary".equals(kind)) {
                list.add(itineraryOf(p));
            } else {
                JSONObject model = new JSONObject(true);
                model.put("type", 0);
                model.put("activity", p.getJSONObject("activity"));
                list.add(model);
            }
        }
        JSONObject out = new JSONObject(true);
        out.put("total", hits.size());
        out.put(kind == null ? "posts" : "list", list);
        return Reply.ok(out);
    }
}
