// Stand-in for the app's backend, which can't be had here: the endpoints of the discover part's
// jobs — ranklists, hot posts, search and the star wall, joining a group from search results or
// recommendations, follows, music tracks, and the live hall with its rooms (status, audience,
// stream); the live chat relay is DiscoverLiveRelay. All of it reads and writes the Store.
package server;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.function.ToLongFunction;

public final class DiscoverEndpoints {
    /**
     * Live rooms {rid, title, image, city, star_id, create_time, start_time (seconds; later than
     * now: a trailer), alive (1 live / 0 ended), record_url (an ended live with one is a record)},
     * id key "rid".
     */
    public static final String LIVES = "discover_lives";
    /** Who is or was in a live room {rid, uid, nick, pic, online (1/0)}, written by the relay. */
    public static final String AUDIENCE = "discover_live_audience";
    /** Music tracks {id, title, media_url, duration, lyric}. */
    public static final String TRACKS = "discover_tracks";
    /** A like of a group {gid, time (seconds)}: the hot group ranklists count them by day/week/month. */
    public static final String GROUP_HITS = "discover_group_hits";
    /** Ranklist titles {path (the ranklist's path, e.g. "api/fans/ranklist/group/hot"), title}. */
    public static final String RANKLISTS = "discover_ranklists";
    /** Where a live's stream is served: this prefix plus its rid. */
    public static final String STREAM = "live/stream/";

    private static final int[] SORT_DAYS = {1, 7, 30};

    private DiscoverEndpoints() {
    }

    static void install(StubServer s) {
        s.route("api/fans/ranklist/group/hot", req -> groupRanklist(s, req, g -> members(s, g)));
        s.route("api/fans/ranklist/group/new", req -> groupRanklist(s, req, g -> g.getLongValue("gid")));
        s.route("api/fans/ranklist/group/fund", req -> fundRanklist(s, req));
        s.route("api/fans/ranklist/group", req -> hotGroupRanklist(s, req));
        s.route("api/fans/ranklist/star", req -> starRanklist(s, req));
        s.route("api/fans/ranklist/user", req -> userRanklist(s, req));
        s.route("api/fans/post/hot", req -> hotPosts(s, req));
        s.route("api/fans/group/post/user/group/list", req -> myGroupsPosts(s, req));
        s.route("api/fans/search/tips", req -> tips(s, req));
        s.route("api/fans/search/all", req -> searchAll(s, req));
        s.route("api/fans/search/group", req -> searchGroups(s, req));
        s.route("api/fans/search/post", req -> searchPosts(s, req));
        s.route("api/fans/star/wall", req -> starWall(s, req));
        s.route("api/fans/star/all", req -> starAll(s, req));
        s.route("api/fans/group/star", req -> starGroups(s, req));
        s.route("api/fans/group/mine/list", req -> userGroups(s, req));
        s.route("api/fans/track/info", req -> trackInfo(s, req));
        s.route("api/fans/live/hall", req -> liveHall(s));
        s.route("api/fans/live/status", req -> liveStatus(s, req));
        s.route("api/fans/live/user/getusers", req -> liveUsers(s, req));
        s.routePrefix(STREAM, req -> stream(s, req));
        try {
            s.setGateAddr(DiscoverLiveRelay.start(s));
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    // ---- ranklists

    private static long members(StubServer s, JSONObject g) {
        long gid = g.getLongValue("gid");
        return s.store().table(StartEndpoints.MEMBERS).find(m -> m.getLongValue("gid") == gid).size();
    }

    private static <T> List<T> page(List<T> all, Request req, int defCount) {
        int start = Math.max(0, req.intParam("start", 0));
        int count = req.intParam("count", defCount);
        return new ArrayList<>(all.subList(Math.min(start, all.size()), Math.min(all.size(), start + Math.max(0, count))));
    }

    private static List<JSONObject> sorted(List<JSONObject> rows, ToLongFunction<JSONObject> key) {
        rows.sort(Comparator.comparingLong(key).reversed());
        return rows;
    }

    private static JSONObject rankGroup(StubServer s, JSONObject g, long hot) {
        JSONObject r = new JSONObject(true);
        r.put("gid", g.getLongValue("gid"));
        r.put("group_name", g.getString("group_name"));
        r.put("group_logo", g.getString("group_logo"));
        r.put("member_count", members(s, g));
        r.put("hot", hot);
        return r;
    }

    /** A ranklist page with the title the store holds for the request's path. */
    private static Reply rankReply(StubServer s, Request req, List<?> all, List<?> page) {
        JSONObject t = s.store().table(RANKLISTS).first(r -> req.path.equals(r.getString("path")));
        JSONObject out = new JSONObject(true);
        out.put("all_cnt", all.size());
        out.put("title", t == null ? null : t.getString("title"));
        out.put("data", page);
        return Reply.ok(out);
    }

    /** Every group, ordered by key, highest first (hot: members; new: latest created). */
    private static Reply groupRanklist(StubServer s, Request req, ToLongFunction<JSONObject> key) {
        List<JSONObject> groups = sorted(s.store().table(StartEndpoints.GROUPS).all(), key);
        JSONArray rows = new JSONArray();
        for (JSONObject g : page(groups, req, 30)) {
            rows.add(rankGroup(s, g, key.applyAsLong(g)));
        }
        return rankReply(s, req, groups, rows);
    }

    private static Reply fundRanklist(StubServer s, Request req) {
        List<JSONObject> groups = sorted(s.store().table(StartEndpoints.GROUPS).all(), g -> g.getLongValue("group_fund"));
        JSONArray rows = new JSONArray();
        for (JSONObject g : page(groups, req, 30)) {
            JSONObject r = new JSONObject(true);
            r.put("gid", g.getLongValue("gid"));
            r.put("group_logo", g.getString("group_logo"));
            r.put("group_name", g.getString("group_name"));
            r.put("group_fund", g.getLongValue("group_fund"));
            rows.add(r);
        }
        return rankReply(s, req, groups, rows);
    }

    /** Stars of a region tab (0 = all; else the star's "region"). */
    private static boolean inRegion(JSONObject star, int region) {
        return star != null && (region == 0 || star.getIntValue("region") == region);
    }

    /** Groups of the region's stars by their likes in the last day (0), week (1) or month (2). */
    private static Reply hotGroupRanklist(StubServer s, Request req) {
        int region = req.intParam("ranklist_id", 0);
        int sort = req.intParam("sort_id", 0);
        long since = System.currentTimeMillis() / 1000 - SORT_DAYS[Math.max(0, Math.min(2, sort))] * 86400L;
        List<JSONObject> groups = s.store().table(StartEndpoints.GROUPS).find(g ->
                inRegion(s.store().table(StartEndpoints.STARS).get(g.getLongValue("star_id")), region));
        ToLongFunction<JSONObject> hits = g -> s.store().table(GROUP_HITS).find(h ->
                h.getLongValue("gid") == g.getLongValue("gid") && h.getLongValue("time") >= since).size();
        groups.removeIf(g -> hits.applyAsLong(g) == 0);
        sorted(groups, hits);
        JSONArray rows = new JSONArray();
        for (JSONObject g : page(groups, req, 30)) {
            rows.add(rankGroup(s, g, hits.applyAsLong(g)));
        }
        return rankReply(s, req, groups, rows);
    }

    /** Stars of the region tab by hot, each with its groups by members. */
    private static Reply starRanklist(StubServer s, Request req) {
        int region = req.intParam("ranklist_id", 0);
        List<JSONObject> stars = sorted(s.store().table(StartEndpoints.STARS).find(st -> inRegion(st, region)), st -> st.getLongValue("hot"));
        JSONArray rows = new JSONArray();
        for (JSONObject st : page(stars, req, 30)) {
            JSONObject r = new JSONObject(true);
            r.put("star_id", st.getLongValue("star_id"));
            r.put("name", st.getString("name"));
            r.put("hot", st.getLongValue("hot"));
            r.put("picture", st.getString("picture"));
            JSONArray hotGroups = new JSONArray();
            for (JSONObject g : sorted(starGroupRows(s, st.getLongValue("star_id")), g -> members(s, g))) {
                hotGroups.add(rankGroup(s, g, members(s, g)));
            }
            r.put("hot_groups", hotGroups);
            rows.add(r);
        }
        return rankReply(s, req, stars, rows);
    }

    /** Users by tips given (0), posts (1), gold (2) or charm (3). */
    private static Reply userRanklist(StubServer s, Request req) {
        int tab = req.intParam("ranklist_id", 0);
        ToLongFunction<JSONObject> val;
        switch (tab) {
            case 1:
                val = u -> s.store().table(StartEndpoints.POSTS).find(p -> p.getLongValue("uid") == u.getLongValue("uid")).size();
                break;
            case 2:
                val = u -> u.getLongValue("gold_num");
                break;
            case 3:
                val = u -> u.getLongValue("charm");
                break;
            default:
                val = u -> u.getLongValue("tip_total");
                break;
        }
        ToLongFunction<JSONObject> key = val;
        List<JSONObject> users = s.store().table(StartEndpoints.USERS).find(u -> key.applyAsLong(u) > 0);
        sorted(users, key);
        JSONArray rows = new JSONArray();
        for (JSONObject u : page(users, req, 30)) {
            JSONObject r = new JSONObject(true);
            r.put("uid", u.getLongValue("uid"));
            r.put("nick", u.getString("nick"));
            r.put("photo_pic", u.getString("photo_pic"));
            r.put("val", key.applyAsLong(u));
            rows.add(r);
        }
        return rankReply(s, req, users, rows);
    }

    // ---- posts

    private static long postId(JSONObject p) {
        return p.containsKey("postid") ? p.getLongValue("postid") : p.getLongValue("id");
    }

    private static JSONObject post(StubServer s, JSONObject p) {
        JSONObject r = new JSONObject(true);
        r.putAll(p);
        r.put("postid", postId(p));
        JSONObject g = s.store().table(StartEndpoints.GROUPS).get(p.getLongValue("gid"));
        if (g != null && r.get("group_name") == null) {
            r.put("group_name", g.getString("group_name"));
        }
        if (!(r.get("user") instanceof JSONObject)) {
            JSONObject u = s.store().table(StartEndpoints.USERS).get(p.getLongValue("uid"));
            if (u != null) {
                JSONObject user = new JSONObject(true);
                user.put("uid", u.getLongValue("uid"));
                user.put("nick", u.getString("nick"));
                user.put("photo_pic", u.getString("photo_pic"));
                r.put("user", user);
            }
        }
        return r;
    }

    private static JSONArray posts(StubServer s, List<JSONObject> rows) {
        JSONArray out = new JSONArray();
        for (JSONObject p : rows) {
            out.add(post(s, p));
        }
        return out;
    }

    /** Posts by their hot value, highest first. */
    private static Reply hotPosts(StubServer s, Request req) {
        List<JSONObject> all = sorted(s.store().table(StartEndpoints.POSTS).find(p -> p.getLongValue("hot") > 0), p -> p.getLongValue("hot"));
        JSONObject out = new JSONObject(true);
        out.put("node_name", "hot");
        out.put("node_cnt", all.size());
        out.put("node_page", posts(s, page(all, req, 30)));
        return Reply.ok(out);
    }

    /** Posts in the caller's groups, newest first, older than last_time (0: from the newest), count a page. */
    private static Reply myGroupsPosts(StubServer s, Request req) {
        long uid = StartEndpoints.signedInUid(s, req);
        if (uid == 0) {
            return Reply.error(1003, "请先登录");
        }
        Set<Long> gids = new HashSet<>();
        s.store().table(StartEndpoints.MEMBERS).find(m -> m.getLongValue("uid") == uid).forEach(m -> gids.add(m.getLongValue("gid")));
        long before = req.longParam("last_time", 0);
        List<JSONObject> all = sorted(s.store().table(StartEndpoints.POSTS).find(p -> gids.contains(p.getLongValue("gid"))
                && (before == 0 || p.getLongValue("date") < before)), p -> p.getLongValue("date"));
        List<JSONObject> page = all.subList(0, Math.min(all.size(), Math.max(0, req.intParam("count", 30))));
        JSONObject out = new JSONObject(true);
        out.put("uid", uid);
        out.put("last_time", page.isEmpty() ? before : page.get(page.size() - 1).getLongValue("date"));
        out.put("total", all.size());
        out.put("rest_count", all.size() - page.size());
        out.put("response_count", page.size());
        out.put("children", posts(s, page));
        return Reply.ok(out);
    }

    // ---- search

    private static boolean has(String text, String keyword) {
        return text != null && !keyword.isEmpty() && text.toLowerCase().contains(keyword.toLowerCase());
    }

    private static String keyword(Request req) {
        return req.param("keyword", "").trim();
    }

    /** A group as BasicGroupInfo/ExpandGroupInFo reads it, with is_join for the caller. */
    private static JSONObject group(StubServer s, JSONObject g, long uid) {
        long gid = g.getLongValue("gid");
        JSONObject r = new JSONObject(true);
        r.putAll(g);
        r.put("member_count", String.valueOf(members(s, g)));
        r.put("post_count", String.valueOf(s.store().table(StartEndpoints.POSTS).find(p -> p.getLongValue("gid") == gid).size()));
        r.put("is_join", uid != 0 && s.store().table(StartEndpoints.MEMBERS).first(m ->
                m.getLongValue("gid") == gid && m.getLongValue("uid") == uid) != null ? 1 : 0);
        JSONObject star = s.store().table(StartEndpoints.STARS).get(g.getLongValue("star_id"));
        if (star != null) {
            r.put("star_name", star.getString("name"));
            r.put("star_img", star.getString("picture"));
        }
        return r;
    }

    private static JSONArray groups(StubServer s, List<JSONObject> rows, long uid) {
        JSONArray out = new JSONArray();
        for (JSONObject g : rows) {
            out.add(group(s, g, uid));
        }
        return out;
    }

    private static List<JSONObject> groupsNamed(StubServer s, String kw) {
        return s.store().table(StartEndpoints.GROUPS).find(g -> has(g.getString("group_name"), kw));
    }

    private static List<JSONObject> starsNamed(StubServer s, String kw) {
        return s.store().table(StartEndpoints.STARS).find(st -> has(st.getString("name"), kw));
    }

    /** A star as search.pojo.Star reads it, with its group count and its live if one is on. */
    private static JSONObject star(StubServer s, JSONObject st) {
        long id = st.getLongValue("star_id");
        JSONObject r = new JSONObject(true);
        r.putAll(st);
        r.put("groupnum", starGroupRows(s, id).size());
        JSONObject live = starLive(s, id);
        if (live != null) {
            r.put("star_video", live);
        }
        return r;
    }

    /** The star's live that is on (StarLive: live 1 on air, 2 a trailer not started; live_time its start, seconds), or null. */
    static JSONObject starLive(StubServer s, long starId) {
        JSONObject l = starId == 0 ? null : s.store().table(LIVES).first(x -> x.getLongValue("star_id") == starId && x.getIntValue("alive") == 1);
        if (l == null) {
            return null;
        }
        JSONObject r = liveRow(s, l);
        r.put("live", l.getLongValue("start_time") > now() ? 2 : 1);
        r.put("live_time", l.getLongValue("start_time"));
        return r;
    }

    /** Star and group names holding the keyword, stars first, at most ten. */
    private static Reply tips(StubServer s, Request req) {
        String kw = keyword(req);
        JSONArray tips = new JSONArray();
        for (JSONObject st : starsNamed(s, kw)) {
            tips.add(st.getString("name"));
        }
        for (JSONObject g : groupsNamed(s, kw)) {
            tips.add(g.getString("group_name"));
        }
        JSONObject out = new JSONObject(true);
        out.put("tips", new JSONArray(new ArrayList<>(tips.subList(0, Math.min(10, tips.size())))));
        return Reply.ok(out);
    }

    private static Reply searchAll(StubServer s, Request req) {
        String kw = keyword(req);
        long uid = StartEndpoints.signedInUid(s, req);
        JSONArray stars = new JSONArray();
        for (JSONObject st : starsNamed(s, kw)) {
            stars.add(star(s, st));
        }
        List<JSONObject> groups = groupsNamed(s, kw);
        JSONObject out = new JSONObject(true);
        out.put("stars", stars);
        out.put("groups", groups(s, groups.subList(0, Math.min(3, groups.size())), uid));
        out.put("total_groups", groups.size());
        return Reply.ok(out);
    }

    private static Reply searchGroups(StubServer s, Request req) {
        JSONObject out = new JSONObject(true);
        out.put("groups", groups(s, page(groupsNamed(s, keyword(req)), req, 10), StartEndpoints.signedInUid(s, req)));
        return Reply.ok(out);
    }

    private static Reply searchPosts(StubServer s, Request req) {
        String kw = keyword(req);
        List<JSONObject> all = s.store().table(StartEndpoints.POSTS).find(p -> has(p.getString("title"), kw) || has(p.getString("content"), kw));
        JSONObject out = new JSONObject(true);
        out.put("posts", posts(s, page(all, req, 10)));
        return Reply.ok(out);
    }

    /** Tab 0: every star; tab n: the stars whose "wall" is n; by hot, highest first. */
    private static Reply starWall(StubServer s, Request req) {
        int type = req.intParam("type", 0);
        List<JSONObject> stars = sorted(s.store().table(StartEndpoints.STARS).find(st -> type == 0 || st.getIntValue("wall") == type), st -> st.getLongValue("hot"));
        JSONArray rows = new JSONArray();
        for (JSONObject st : page(stars, req, 21)) {
            rows.add(star(s, st));
        }
        JSONObject out = new JSONObject(true);
        out.put("stars", rows);
        return Reply.ok(out);
    }

    private static List<JSONObject> starGroupRows(StubServer s, long starId) {
        return s.store().table(StartEndpoints.GROUPS).find(g -> starId != 0 && g.getLongValue("star_id") == starId);
    }

    /** The star (by id, else by name), its groups and the posts in them. */
    private static Reply starAll(StubServer s, Request req) {
        long id = req.longParam("star_id", 0);
        String name = req.param("star_name", "");
        JSONObject st = id != 0 ? s.store().table(StartEndpoints.STARS).get(id)
                : s.store().table(StartEndpoints.STARS).first(x -> name.equals(x.getString("name")));
        if (st == null) {
            return Reply.error(2001, "明星不存在");
        }
        List<JSONObject> groups = starGroupRows(s, st.getLongValue("star_id"));
        Set<Long> gids = new HashSet<>();
        groups.forEach(g -> gids.add(g.getLongValue("gid")));
        List<JSONObject> posts = s.store().table(StartEndpoints.POSTS).find(p -> gids.contains(p.getLongValue("gid")));
        JSONObject out = new JSONObject(true);
        out.put("star", star(s, st));
        out.put("groups", groups(s, groups.subList(0, Math.min(3, groups.size())), StartEndpoints.signedInUid(s, req)));
        out.put("total_groups", groups.size());
        out.put("posts", posts(s, posts.subList(0, Math.min(3, posts.size()))));
        out.put("total_posts", posts.size());
        return Reply.ok(out);
    }

    private static Reply starGroups(StubServer s, Request req) {
        JSONObject out = new JSONObject(true);
        out.put("groups", groups(s, page(starGroupRows(s, req.longParam("star_id", 0)), req, 10), StartEndpoints.signedInUid(s, req)));
        return Reply.ok(out);
    }

    /** The groups other_uid is a member of. */
    private static Reply userGroups(StubServer s, Request req) {
        long other = req.longParam("other_uid", 0);
        List<JSONObject> rows = new ArrayList<>();
        for (JSONObject m : s.store().table(StartEndpoints.MEMBERS).find(m -> m.getLongValue("uid") == other)) {
            JSONObject g = s.store().table(StartEndpoints.GROUPS).get(m.getLongValue("gid"));
            if (g != null) {
                JSONObject row = new JSONObject(true);
                row.putAll(g);
                row.put("user_level", m.getIntValue("user_level"));
                rows.add(row);
            }
        }
        JSONObject out = new JSONObject(true);
        out.put("groups", groups(s, page(rows, req, 10), StartEndpoints.signedInUid(s, req)));
        return Reply.ok(out);
    }

    // ---- follows

    // ---- music

    private static Reply trackInfo(StubServer s, Request req) {
        // an unknown id answers without "tracks", which the player takes as not playable
        JSONObject t = s.store().table(TRACKS).get(req.longParam("id", 0));
        JSONObject out = new JSONObject(true);
        if (t != null) {
            out.put("tracks", t);
        }
        return Reply.ok(out);
    }

    // ---- live

    private static long now() {
        return System.currentTimeMillis() / 1000;
    }

    private static List<JSONObject> audience(StubServer s, String rid, boolean onlineOnly) {
        return s.store().table(AUDIENCE).find(a -> rid.equals(a.getString("rid")) && (!onlineOnly || a.getIntValue("online") == 1));
    }

    /** How many users have watched the live (each once). */
    private static long watchers(StubServer s, String rid) {
        return audience(s, rid, false).stream().map(a -> a.getLongValue("uid")).distinct().count();
    }

    /** A live as the hall, a star's live and the room read it. */
    static JSONObject liveRow(StubServer s, JSONObject l) {
        String rid = l.getString("rid");
        JSONObject r = new JSONObject(true);
        r.put("rid", rid);
        r.put("title", l.getString("title"));
        r.put("image", l.getString("image"));
        r.put("city", l.getString("city"));
        r.put("create_time", l.getLongValue("create_time"));
        r.put("watch_users", watchers(s, rid));
        r.put("online_users", audience(s, rid, true).size());
        long countdown = l.getLongValue("start_time") - now();
        r.put("type", countdown > 0 ? 1 : 0);
        r.put("countdown", Math.max(0, countdown));
        r.put("stream_addr", s.getBaseUrl() + STREAM + rid);
        if (l.getString("record_url") != null) {
            r.put("record_url", l.getString("record_url"));
        }
        JSONObject st = s.store().table(StartEndpoints.STARS).get(l.getLongValue("star_id"));
        if (st != null) {
            JSONObject star = new JSONObject(true);
            star.put("star_id", st.getLongValue("star_id"));
            star.put("name", st.getString("name"));
            star.put("picture", st.getString("picture"));
            star.put("hot", st.getLongValue("hot"));
            r.put("star", star);
        }
        return r;
    }

    /** Lives on now and announced ones (trailers), and ended lives with a record. */
    private static Reply liveHall(StubServer s) {
        JSONArray lives = new JSONArray();
        JSONArray records = new JSONArray();
        for (JSONObject l : s.store().table(LIVES).all()) {
            if (l.getIntValue("alive") == 1) {
                lives.add(liveRow(s, l));
            } else if (l.getString("record_url") != null) {
                records.add(liveRow(s, l));
            }
        }
        JSONObject out = new JSONObject(true);
        out.put("lives", lives);
        out.put("records", records);
        return Reply.ok(out);
    }

    private static Reply liveStatus(StubServer s, Request req) {
        JSONObject l = s.store().table(LIVES).get(req.longParam("rid", 0));
        if (l == null) {
            return Reply.error(2005, "直播不存在");
        }
        JSONObject out = new JSONObject(true);
        out.put("alive", l.getIntValue("alive"));
        out.put("watch_users", watchers(s, l.getString("rid")));
        return Reply.ok(out);
    }

    /** Who is in the room now, latest first, paged. */
    private static Reply liveUsers(StubServer s, Request req) {
        String rid = req.param("rid", "");
        List<JSONObject> online = audience(s, rid, true);
        java.util.Collections.reverse(online);
        JSONArray users = new JSONArray();
        int sort = req.intParam("start", 0);
        for (JSONObject a : page(online, req, 20)) {
            JSONObject u = new JSONObject(true);
            u.put("uid", a.getLongValue("uid"));
            u.put("nick", a.getString("nick"));
            u.put("pic", a.getString("pic"));
            u.put("sort", sort++);
            users.add(u);
        }
        JSONObject out = new JSONObject(true);
        out.put("rid", rid);
        out.put("users", users);
        out.put("count", users.size());
        out.put("total", online.size());
        return Reply.ok(out);
    }

    /** A live's stream while it is on (bytes for the player stand-in); 404 once it ended. */
    private static Reply stream(StubServer s, Request req) {
        long rid;
        try {
            rid = Long.parseLong(req.path.substring(STREAM.length()));
        } catch (NumberFormatException e) {
            return Reply.status(404, "no such stream");
        }
        JSONObject l = s.store().table(LIVES).get(rid);
        if (l == null || l.getIntValue("alive") != 1 || l.getLongValue("start_time") > now()) {
            return Reply.status(404, "stream off");
        }
        // Unlike a real FLV live stream, which carries FLV-framed audio and video, this body is a
        // single line of UTF-8 text holding the rid and the current time in milliseconds, sent
        // under the video/x-flv type.
        return Reply.bytes("video/x-flv", ("FLV live " + rid + " " + System.currentTimeMillis()).getBytes(StandardCharsets.UTF_8));
    }
}
