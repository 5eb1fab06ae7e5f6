// Stand-in for the app's backend, which can't be had here: the endpoints of the posts part's jobs —
// the composer (post create/modify, video info, track search, album create), a post's detail with
// its floors, replies, praise, rewards, votes and reports, the post actions of a group (delete,
// pin, good, prefixes, my groups, join), topics, the group cards and group creation with its SMS code.
package server;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.net.URI;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class PostsEndpoints {
    /**
     * Floors of a post {fid, pid, gid, floor, uid, content, pic, audio_dict, user, display_time, date}, id key "fid".
     * Floor numbers go on from the post (floor 1), so the first reply is floor 2.
     */
    public static final String FLOORS = "post_floors";
    /** Replies to a floor {ffid, fid, pid, gid, floor, content, create_id, create_name, create_icon, follow_id, follow_name, audio_dict}, id key "ffid". */
    public static final String REPLIES = "post_replies";
    /** Praises {pid, uid}; rewards {pid, gid, uid, money}; reports {pid, gid, fid, uid, reason}. */
    public static final String PRAISES = "post_praises";
    public static final String REWARDS = "post_rewards";
    public static final String REPORTS = "post_reports";
    /** Votes {vote_id, gid, pid, vote_title, vote_type, vote_end_time, items[{item_id, item_content}]}, id key "vote_id"; ballots {vote_id, uid, item_id}. */
    public static final String VOTES = "votes";
    public static final String BALLOTS = "vote_ballots";
    /** Tracks the music search finds {id, title, artist, album_name, picture}, id key "id" (the discover part's table). */
    public static final String TRACKS = "discover_tracks";
    /** Photo albums {albums_id, group_id, uid, title, content}, id key "albums_id". */
    /** Topics {topic_id, topic_name, topic_desc, topic_pic, topic_read_num}, id key "topic_id"; follows {uid, topic_name}. */
    public static final String TOPICS = "topics";
    public static final String TOPIC_FOLLOWS = "topic_follows";
    /** Post title prefixes of a group {gid, prefix}. */
    /** Card order of a user {uid, order: "gid,gid,..."}. */
    public static final String CARD_ORDERS = "group_card_orders";

    private static final Pattern TOPIC = Pattern.compile("#([^\\s#]{1,31})#");
    private static final SecureRandom RANDOM = new SecureRandom();

    private PostsEndpoints() {
    }

    static void install(StubServer s) {
        s.route("api/fans/group/post/create", req -> createPost(s, req));
        s.route("api/fans/group/post/modify", req -> modifyPost(s, req));
        s.route("api/fans/group/post/get", req -> getPost(s, req));
        s.route("api/fans/group/fpost/create", req -> createFloor(s, req));
        s.route("api/fans/group/fpost/delete", req -> deleteFloor(s, req));
        s.route("api/fans/group/ffpost/create", req -> createReply(s, req));
        s.route("api/fans/group/ffpost/delete", req -> deleteReply(s, req));
        s.route("api/fans/group/post/praise/set", req -> praise(s, req));
        s.route("api/fans/group/post/reward", req -> reward(s, req));
        s.route("api/fans/group/post/reward/user/list", req -> rewardList(s, req));
        s.route("api/fans/group/post/report/set", req -> report(s, req, false));
        s.route("api/fans/group/fpost/report/set", req -> report(s, req, true));
        s.route("api/fans/group/post/delete", req -> deletePost(s, req));
        s.route("api/fans/group/post/top/set", req -> flag(s, req, "is_top", 1));
        s.route("api/fans/group/post/top/cancel", req -> flag(s, req, "is_top", 0));
        s.route("api/fans/group/post/good/set", req -> flag(s, req, "good", 1));
        s.route("api/fans/group/post/good/cancel", req -> flag(s, req, "good", 0));
        s.route("api/fans/group/post/video/info", req -> videoInfo(s, req));
        s.route("api/fans/vote/get", req -> getVote(s, req));
        s.route("api/fans/vote/set", req -> setVote(s, req));
        s.route("api/fans/search/track", req -> searchTrack(s, req));
        s.route("api/fans/group/post/topic/top/list", req -> hotTopics(s));
        s.route("api/fans/group/post/topic/list", req -> topicPosts(s, req));
        s.route("api/fans/group/post/topic/search/list", req -> searchTopics(s, req));
        s.route("api/fans/group/post/topic/attention/set", req -> followTopic(s, req, true));
        s.route("api/fans/group/post/topic/attention/cancel", req -> followTopic(s, req, false));
        s.route("api/fans/group/post/topic/attention/list", req -> followedTopics(s, req));
        s.route("api/fans/group/card/get", req -> cards(s, req));
        s.route("api/fans/group/card/set", req -> setCards(s, req));
        s.route("api/fans/group/create", req -> createGroup(s, req));
        s.route("api/fans/wcs/upload/token", req -> uploadToken(s, req));
        s.route(STORAGE_UPLOAD, req -> storageUpload(s, req));
    }

    /** Where the storage SDK stand-in (WcsUploader) sends micro videos: set it as its upload URL. */
    public static final String STORAGE_UPLOAD = "wcs/upload";
    /** Upload tokens handed out {uid, token, used}. */
    public static final String UPLOAD_TOKENS = "storage_tokens";

    /** A one-use token for the storage upload, to a signed-in user. */
    private static Reply uploadToken(StubServer s, Request req) {
        long uid = StartEndpoints.signedInUid(s, req);
        if (uid == 0) {
            return Reply.error(1003, "请先登录");
        }
        JSONObject row = new JSONObject(true);
        row.put("uid", uid);
        row.put("token", new java.math.BigInteger(96, RANDOM).toString(16));
        row.put("used", false);
        t(s, UPLOAD_TOKENS).insert(row);
        JSONObject out = new JSONObject(true);
        out.put("token", row.getString("token"));
        return Reply.ok(out);
    }

    /**
     * The storage service: a multipart POST of "token" and "file"; the file is kept and the reply
     * (the service's own, no envelope) names its URL under "name".
     */
    private static Reply storageUpload(StubServer s, Request req) {
        String ct = req.headers.getFirst("Content-Type");
        int at = ct == null ? -1 : ct.indexOf("boundary=");
        if (at < 0) {
            return Reply.status(400, "multipart expected");
        }
        byte[] boundary = ("--" + ct.substring(at + 9).trim()).getBytes(java.nio.charset.StandardCharsets.ISO_8859_1);
        String token = null;
        byte[] file = null;
        String fileName = "";
        String body = new String(req.body, java.nio.charset.StandardCharsets.ISO_8859_1);
        String sep = new String(boundary, java.nio.charset.StandardCharsets.ISO_8859_1);
        for (String part : body.split(Pattern.quote(sep))) {
            int head = part.indexOf("\r\n\r\n");
            if (head < 0) {
                continue;
            }
            String headers = part.substring(0, head);
            String content = part.substring(head + 4, Math.max(head + 4, part.length() - 2));
            if (headers.contains("name=\"token\"")) {
                token = content;
            } else if (headers.contains("name=\"file\"")) {
                file = content.getBytes(java.nio.charset.StandardCharsets.ISO_8859_1);
                Matcher m = Pattern.compile("filename=\"([^\"]*)\"").matcher(headers);
                fileName = m.find() ? m.group(1) : "";
            }
        }
        String tk = token;
        Store.Table tokens = t(s, UPLOAD_TOKENS);
        synchronized (tokens) {
            JSONObject row = tk == null ? null : tokens.first(x -> tk.equals(x.getString("token")) && !x.getBooleanValue("used"));
            if (row == null || file == null) {
                return Reply.status(401, "bad token or no file");
            }
            row.put("used", true);
        }
        String ext = fileName.contains(".") ? fileName.substring(fileName.lastIndexOf('.')) : "";
        String path = "video/" + tk + ext;
        s.store().putFile(path, file, "video/mp4");
        JSONObject out = new JSONObject(true);
        out.put("name", s.fileUrl(path));
        return Reply.json(out);
    }

    // ---- helpers -----------------------------------------------------------------------------

    private static Store.Table t(StubServer s, String name) {
        return s.store().table(name);
    }

    /** Query/form params, or the JSON body's fields when the request has one. */
    private static JSONObject in(Request req) {
        JSONObject o = new JSONObject(true);
        o.putAll(req.params);
        if (req.isJson()) {
            o.putAll(req.json());
        }
        return o;
    }

    private static JSONObject member(StubServer s, long gid, long uid) {
        return t(s, StartEndpoints.MEMBERS).first(m -> m.getLongValue("gid") == gid && m.getLongValue("uid") == uid);
    }

    /** The author fields the app's post pojos read (mine.pojo.User / UserInfoInPost). */
    private static JSONObject author(StubServer s, long uid) {
        JSONObject u = t(s, StartEndpoints.USERS).get(uid);
        JSONObject out = new JSONObject(true);
        out.put("uid", uid);
        out.put("nick", u == null ? "" : u.getString("nick"));
        out.put("photo_pic", u == null ? "" : u.getString("photo_pic"));
        out.put("create_id", uid);
        out.put("create_name", u == null ? "" : u.getString("nick"));
        out.put("create_icon", u == null ? "" : u.getString("photo_pic"));
        out.put("create_time", System.currentTimeMillis() / 1000);
        return out;
    }

    private static String displayTime(long seconds) {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date(seconds * 1000));
    }

    private static JSONObject post(StubServer s, long pid) {
        return t(s, StartEndpoints.POSTS).get(pid);
    }

    private static JSONObject copy(JSONObject o) {
        return (JSONObject) JSONObject.parse(o.toJSONString());
    }

    private static List<String> strings(Object o) {
        List<String> out = new ArrayList<>();
        if (o instanceof java.util.Collection) {
            for (Object x : (java.util.Collection<?>) o) {
                if (x != null && !String.valueOf(x).trim().isEmpty()) {
                    out.add(String.valueOf(x));
                }
            }
        }
        return out;
    }

    private static boolean blank(String s) {
        return s == null || s.trim().isEmpty();
    }

    private static Set<String> topicsIn(JSONObject post) {
        Set<String> out = new LinkedHashSet<>();
        for (String text : new String[]{post.getString("title"), post.getString("content")}) {
            if (text != null) {
                Matcher m = TOPIC.matcher(text);
                while (m.find()) {
                    out.add(m.group(1));
                }
            }
        }
        return out;
    }

    // ---- posts -------------------------------------------------------------------------------

    /**
     * A post into a group the caller belongs to: a title; a vote needs a title and two options;
     * a post type's attachment fields become the nested objects the app's Post reads.
     */
    private static Reply createPost(StubServer s, Request req) {
        long uid = StartEndpoints.signedInUid(s, req);
        if (uid == 0) {
            return Reply.error(1003, "请先登录");
        }
        JSONObject b = req.json();
        long gid = b.getLongValue("gid");
        JSONObject group = t(s, StartEndpoints.GROUPS).get(gid);
        if (group == null) {
            return Reply.error(703, "团不存在");
        }
        if (member(s, gid, uid) == null) {
            return Reply.error(807, "请先加入该团");
        }
        if (blank(b.getString("title"))) {
            return Reply.error(402, "标题不能为空");
        }
        List<String> items = strings(b.get("vote_items"));
        if (b.getIntValue("p_type") == 5 && (items.size() < 2 || blank(b.getString("vote_title")))) {
            return Reply.error(402, "投票需要标题和至少两个选项");
        }
        for (String f : strings(b.get("luck_floor"))) {
            if (!f.matches("\\d+") || Long.parseLong(f) < 2) {
                return Reply.error(402, "幸运楼层不正确: " + f);
            }
        }
        long now = System.currentTimeMillis() / 1000;
        JSONObject row = new JSONObject(true);
        row.put("gid", gid);
        row.put("group_name", group.getString("group_name"));
        row.put("uid", uid);
        row.put("date", now);
        row.put("display_time", displayTime(now));
        row.put("last_time", now);
        row.put("user", author(s, uid));
        JSONObject stat = new JSONObject(true);
        for (String k : new String[]{"good", "share", "freply", "hot", "praise", "reply", "reward", "click", "is_top"}) {
            stat.put(k, 0);
        }
        stat.put("update_time", now);
        row.put("stat", stat);
        row.put("luck_floor", strings(b.get("luck_floor")));
        row.put("luck_floor_user", new JSONArray());
        row.put("from_site", b.getString("from_site"));
        applyFields(s, row, b);
        Store.Table posts = t(s, StartEndpoints.POSTS);
        posts.insert("pid", row);
        row.put("postid", row.getLongValue("pid"));
        if (b.getIntValue("p_type") == 5) {
            JSONObject vote = new JSONObject(true);
            vote.put("gid", gid);
            vote.put("pid", row.getLongValue("pid"));
            vote.put("vote_title", b.getString("vote_title"));
            // 0 single, 1 several (AddVoteFragment, VoteDetailFragment); the end time in milliseconds, 0 for none.
            vote.put("vote_type", b.getIntValue("vote_type") == 1 ? 1 : 0);
            vote.put("vote_end_time", b.getLongValue("vote_end_time"));
            JSONArray opts = new JSONArray();
            for (int i = 0; i < items.size(); i++) {
                JSONObject it = new JSONObject(true);
                it.put("item_id", i + 1);
                it.put("item_content", items.get(i));
                opts.add(it);
            }
            vote.put("items", opts);
            t(s, VOTES).insert("vote_id", vote);
            row.put("vote", voteView(s, vote, uid));
        }
        if (b.get("itinerary_title") != null) {
            JSONObject it = new JSONObject(true);
            it.put("pid", row.getLongValue("pid"));
            it.put("gid", gid);
            it.put("itinerary_id", row.getLongValue("pid"));
            for (String k : new String[]{"itinerary_title", "itinerary_location", "itinerary_type", "itinerary_sdk_location", "itinerary_lal"}) {
                it.put(k, b.getString(k));
            }
            it.put("itinerary_time", b.getLongValue("itinerary_time"));
            row.put("itinerary", it);
        }
        JSONObject out = new JSONObject(true);
        out.put("pid", row.getLongValue("pid"));
        out.put("activity_id", b.getIntValue("activity_id"));
        return Reply.ok(out);
    }

    /** Title, content, type, tags, pictures, music, web video, poster and micro video from a create/modify body. */
    private static void applyFields(StubServer s, JSONObject row, JSONObject b) {
        row.put("title", b.getString("title"));
        row.put("content", b.getString("content"));
        row.put("p_type", b.getIntValue("p_type"));
        row.put("p_tag", strings(b.get("p_tag")));
        row.put("pic", strings(b.get("pic")));
        row.remove("song");
        row.put("song_id", b.getIntValue("song_id"));
        if (b.getIntValue("song_id") != 0) {
            JSONObject song = new JSONObject(true);
            for (String k : new String[]{"song_id", "song_name", "song_singer", "song_pic", "song_album"}) {
                song.put(k, b.get(k));
            }
            row.put("song", song);
        }
        row.remove("video");
        if (b.get("video") != null) {
            Object v = b.get("video");
            row.put("video", v instanceof JSONObject ? v : videoOf(String.valueOf(v)));
        }
        row.remove("poster");
        if (b.getIntValue("poster_id") != 0) {
            JSONObject poster = new JSONObject(true);
            poster.put("poster_id", b.getIntValue("poster_id"));
            row.put("poster", poster);
        }
        row.remove("s_video");
        if (!blank(b.getString("s_video_url"))) {
            JSONObject sv = new JSONObject(true);
            sv.put("s_video_url", b.getString("s_video_url"));
            sv.put("s_video_pic", b.getString("s_video_pic"));
            sv.put("s_video_duration", b.getLongValue("s_video_duration"));
            sv.put("pid", row.getLongValue("pid"));
            sv.put("gid", row.getLongValue("gid"));
            row.put("s_video", sv);
        }
    }

    /** The author (or an admin) changes the title, content and attachments; modify records who and when. */
    private static Reply modifyPost(StubServer s, Request req) {
        long uid = StartEndpoints.signedInUid(s, req);
        JSONObject b = req.json();
        JSONObject row = post(s, b.getLongValue("pid"));
        if (row == null) {
            return Reply.error(803, "帖子已删除");
        }
        boolean admin = GroupEndpoints.can(s, row.getLongValue("gid"), uid, "del_post");
        if (uid == 0 || row.getLongValue("uid") != uid && !admin) {
            return Reply.error(1130, "没有权限");
        }
        if (blank(b.getString("title"))) {
            return Reply.error(402, "标题不能为空");
        }
        synchronized (t(s, StartEndpoints.POSTS)) {
            int type = (row.getString("title").equals(b.getString("title")) ? 0 : 1)
                    | (String.valueOf(row.getString("content")).equals(String.valueOf(b.getString("content"))) ? 0 : 2);
            b.put("pid", row.getLongValue("pid"));
            applyFields(s, row, b);
            long now = System.currentTimeMillis() / 1000;
            JSONObject modify = new JSONObject(true);
            modify.put("type", type);
            modify.put("modify_id", uid);
            modify.put("modify_name", author(s, uid).getString("create_name"));
            modify.put("modify_time", now);
            row.put("modify", modify);
            row.put("is_user_modify_in_period", row.getLongValue("uid") == uid ? 1 : 0);
            row.put("is_admin_modify_in_period", admin && row.getLongValue("uid") != uid ? 1 : 0);
            row.put("modify_display_time", displayTime(now));
            row.getJSONObject("stat").put("update_time", now);
        }
        JSONObject out = new JSONObject(true);
        out.put("pid", row.getLongValue("pid"));
        return Reply.ok(out);
    }

    /**
     * A post and a page of its floors: sort 0 from the oldest (floors after last_floor), sort 1
     * from the newest (floors before last_floor, or the newest when it is 0). Counts a click.
     */
    private static Reply getPost(StubServer s, Request req) {
        long uid = StartEndpoints.signedInUid(s, req);
        long pid = req.longParam("pid", 0);
        JSONObject row = post(s, pid);
        if (row == null) {
            return Reply.error(803, "帖子已删除");
        }
        long gid = row.getLongValue("gid");
        int lastFloor = req.intParam("last_floor", 0);
        int count = Math.max(1, req.intParam("count", 30));
        boolean desc = req.intParam("sort", 0) == 1;
        List<JSONObject> floors = t(s, FLOORS).find(f -> f.getLongValue("pid") == pid);
        floors.sort((a, c) -> desc ? c.getIntValue("floor") - a.getIntValue("floor") : a.getIntValue("floor") - c.getIntValue("floor"));
        List<JSONObject> after = new ArrayList<>();
        for (JSONObject f : floors) {
            int n = f.getIntValue("floor");
            if (lastFloor == 0 || (desc ? n < lastFloor : n > lastFloor)) {
                after.add(f);
            }
        }
        List<JSONObject> page = after.subList(0, Math.min(count, after.size()));
        JSONArray children = new JSONArray();
        for (JSONObject f : page) {
            children.add(floorView(s, f));
        }
        JSONObject p;
        synchronized (t(s, StartEndpoints.POSTS)) {
            JSONObject stat = row.getJSONObject("stat");
            stat.put("click", stat.getIntValue("click") + 1);
            p = copy(row);
        }
        if (p.get("vote") != null) {
            JSONObject vote = t(s, VOTES).get(p.getJSONObject("vote").getLongValue("vote_id"));
            p.put("vote", voteView(s, vote, uid));
        }
        p.put("reward_user_list", rewardUsers(s, pid, 0, 10));
        JSONObject out = new JSONObject(true);
        out.put("post", p);
        out.put("pid", pid);
        out.put("gid", gid);
        out.put("total", floors.size());
        out.put("response_count", page.size());
        out.put("rest_count", after.size() - page.size());
        out.put("last_floor", page.isEmpty() ? lastFloor : page.get(page.size() - 1).getIntValue("floor"));
        out.put("last_time", row.getLongValue("last_time"));
        out.put("children", children);
        out.put("group_power", GroupEndpoints.power(s, gid, uid));
        return Reply.ok(out);
    }

    private static JSONObject floorView(StubServer s, JSONObject f) {
        JSONObject g = copy(f);
        List<JSONObject> rs = t(s, REPLIES).find(r -> r.getLongValue("fid") == f.getLongValue("fid"));
        g.put("gengen", rs);
        g.put("total", rs.size());
        return g;
    }

    /** A floor (text, photos, voice) of a group member; a lucky floor number records its user on the post. */
    private static Reply createFloor(StubServer s, Request req) {
        long uid = StartEndpoints.signedInUid(s, req);
        if (uid == 0) {
            return Reply.error(1003, "请先登录");
        }
        JSONObject b = req.json();
        JSONObject row = post(s, b.getLongValue("pid"));
        if (row == null) {
            return Reply.error(803, "帖子已删除");
        }
        long gid = row.getLongValue("gid");
        if (member(s, gid, uid) == null) {
            return Reply.error(807, "请先加入该团");
        }
        List<String> pic = strings(b.get("pic"));
        String audio = b.getString("audio_url");
        if (blank(b.getString("content")) && pic.isEmpty() && blank(audio)) {
            return Reply.error(402, "内容不能为空");
        }
        long now = System.currentTimeMillis() / 1000;
        JSONObject f = new JSONObject(true);
        f.put("pid", row.getLongValue("pid"));
        f.put("gid", gid);
        f.put("uid", uid);
        f.put("content", b.getString("content"));
        f.put("pic", pic);
        if (!blank(audio)) {
            JSONObject a = new JSONObject(true);
            a.put("audio_url", audio);
            a.put("audio_duration", b.getIntValue("audio_duration"));
            f.put("audio_dict", a);
        }
        f.put("user", author(s, uid));
        f.put("date", now);
        f.put("display_time", displayTime(now));
        Store.Table posts = t(s, StartEndpoints.POSTS);
        synchronized (posts) {
            // Floor numbers are never reused: the post keeps the highest one given.
            int floor = Math.max(row.getIntValue("max_floor"), 1) + 1;
            row.put("max_floor", floor);
            f.put("floor", floor);
            t(s, FLOORS).insert("fid", f);
            JSONObject stat = row.getJSONObject("stat");
            stat.put("reply", stat.getIntValue("reply") + 1);
            stat.put("update_time", now);
            row.put("last_time", now);
            if (strings(row.get("luck_floor")).contains(String.valueOf(floor))) {
                JSONObject lucky = new JSONObject(true);
                lucky.put("user", author(s, uid));
                lucky.put("fid", f.getLongValue("fid"));
                lucky.put("floor", floor);
                row.getJSONArray("luck_floor_user").add(lucky);
            }
        }
        JSONObject out = new JSONObject(true);
        out.put("gen", floorView(s, f));
        return Reply.ok(out);
    }

    /** The floor's author or one with the group power del_post removes a floor and its replies. */
    private static Reply deleteFloor(StubServer s, Request req) {
        long uid = StartEndpoints.signedInUid(s, req);
        JSONObject b = req.json();
        JSONObject f = t(s, FLOORS).get(b.getLongValue("fid"));
        if (f == null || f.getLongValue("pid") != b.getLongValue("pid")) {
            return Reply.error(804, "跟帖不存在");
        }
        if (uid == 0 || f.getLongValue("uid") != uid && !GroupEndpoints.can(s, f.getLongValue("gid"), uid, "del_post")) {
            return Reply.error(1130, "没有权限");
        }
        t(s, FLOORS).remove(f.getLongValue("fid"));
        for (JSONObject r : t(s, REPLIES).find(r -> r.getLongValue("fid") == f.getLongValue("fid"))) {
            t(s, REPLIES).remove(r.getLongValue("ffid"));
        }
        JSONObject row = post(s, f.getLongValue("pid"));
        if (row != null) {
            synchronized (t(s, StartEndpoints.POSTS)) {
                JSONObject stat = row.getJSONObject("stat");
                stat.put("reply", Math.max(0, stat.getIntValue("reply") - 1));
            }
        }
        return Reply.ok();
    }

    /** A reply (text or voice) under floor fid, to follow_id's reply when given. */
    private static Reply createReply(StubServer s, Request req) {
        long uid = StartEndpoints.signedInUid(s, req);
        if (uid == 0) {
            return Reply.error(1003, "请先登录");
        }
        JSONObject b = req.json();
        JSONObject f = t(s, FLOORS).get(b.getLongValue("fid"));
        if (f == null) {
            return Reply.error(804, "跟帖不存在");
        }
        if (member(s, f.getLongValue("gid"), uid) == null) {
            return Reply.error(807, "请先加入该团");
        }
        String audio = b.getString("audio_url");
        if (blank(b.getString("content")) && blank(audio)) {
            return Reply.error(402, "内容不能为空");
        }
        JSONObject me = author(s, uid);
        JSONObject r = new JSONObject(true);
        r.put("fid", f.getLongValue("fid"));
        r.put("pid", f.getLongValue("pid"));
        r.put("gid", f.getLongValue("gid"));
        r.put("floor", f.getIntValue("floor"));
        r.put("content", b.getString("content"));
        r.put("create_id", uid);
        r.put("create_name", me.getString("create_name"));
        r.put("create_icon", me.getString("create_icon"));
        long followId = b.getLongValue("follow_id");
        JSONObject target = followId == 0 ? null : t(s, REPLIES).get(followId);
        long followUid = target != null ? target.getLongValue("create_id") : followId;
        r.put("follow_id", followUid);
        r.put("follow_name", followUid == 0 ? "" : author(s, followUid).getString("create_name"));
        if (!blank(audio)) {
            JSONObject a = new JSONObject(true);
            a.put("audio_url", audio);
            a.put("audio_duration", b.getIntValue("audio_duration"));
            r.put("audio_dict", a);
        }
        t(s, REPLIES).insert("ffid", r);
        JSONObject out = new JSONObject(true);
        out.put("gengen", r);
        return Reply.ok(out);
    }

    private static Reply deleteReply(StubServer s, Request req) {
        long uid = StartEndpoints.signedInUid(s, req);
        JSONObject b = in(req);
        JSONObject r = t(s, REPLIES).get(b.getLongValue("ffid"));
        if (r == null) {
            return Reply.error(804, "回复不存在");
        }
        if (uid == 0 || r.getLongValue("create_id") != uid && !GroupEndpoints.can(s, r.getLongValue("gid"), uid, "del_post")) {
            return Reply.error(1130, "没有权限");
        }
        t(s, REPLIES).remove(r.getLongValue("ffid"));
        return Reply.ok();
    }

    /** One praise per user and post. */
    private static Reply praise(StubServer s, Request req) {
        long uid = StartEndpoints.signedInUid(s, req);
        if (uid == 0) {
            return Reply.error(1003, "请先登录");
        }
        JSONObject b = req.json();
        long pid = b.getLongValue("pid");
        JSONObject row = post(s, pid);
        if (row == null) {
            return Reply.error(803, "帖子已删除");
        }
        Store.Table praises = t(s, PRAISES);
        synchronized (praises) {
            if (praises.first(p -> p.getLongValue("pid") == pid && p.getLongValue("uid") == uid) != null) {
                return Reply.error(821, "已经赞过了");
            }
            JSONObject p = new JSONObject(true);
            p.put("pid", pid);
            p.put("uid", uid);
            praises.insert(p);
        }
        synchronized (t(s, StartEndpoints.POSTS)) {
            JSONObject stat = row.getJSONObject("stat");
            stat.put("praise", stat.getIntValue("praise") + 1);
        }
        return Reply.ok();
    }

    /** Moves money coins from the caller's gold to the post's author. */
    private static Reply reward(StubServer s, Request req) {
        long uid = StartEndpoints.signedInUid(s, req);
        if (uid == 0) {
            return Reply.error(1003, "请先登录");
        }
        JSONObject b = req.json();
        long pid = b.getLongValue("pid");
        int money = b.getIntValue("money");
        JSONObject row = post(s, pid);
        if (row == null) {
            return Reply.error(803, "帖子已删除");
        }
        if (money <= 0) {
            return Reply.error(402, "打赏金币数不正确");
        }
        Store.Table users = t(s, StartEndpoints.USERS);
        synchronized (users) {
            JSONObject me = users.get(uid);
            if (me.getIntValue("gold_num") < money) {
                return Reply.error(805, "用户余额不足");
            }
            me.put("gold_num", me.getIntValue("gold_num") - money);
            JSONObject to = users.get(row.getLongValue("uid"));
            if (to != null) {
                to.put("gold_num", to.getIntValue("gold_num") + money);
            }
        }
        JSONObject r = new JSONObject(true);
        r.put("pid", pid);
        r.put("gid", row.getLongValue("gid"));
        r.put("uid", uid);
        r.put("money", money);
        t(s, REWARDS).insert(r);
        synchronized (t(s, StartEndpoints.POSTS)) {
            JSONObject stat = row.getJSONObject("stat");
            stat.put("reward", stat.getIntValue("reward") + money);
        }
        return Reply.ok();
    }

    /** Users who rewarded pid, the most coins first, with their sums. */
    private static JSONObject rewardUsers(StubServer s, long pid, int start, int count) {
        List<JSONObject> byUser = new ArrayList<>();
        for (JSONObject r : t(s, REWARDS).find(r -> r.getLongValue("pid") == pid)) {
            JSONObject u = null;
            for (JSONObject x : byUser) {
                if (x.getLongValue("uid") == r.getLongValue("uid")) {
                    u = x;
                }
            }
            if (u == null) {
                JSONObject a = author(s, r.getLongValue("uid"));
                u = new JSONObject(true);
                u.put("uid", r.getLongValue("uid"));
                u.put("name", a.getString("nick"));
                u.put("img", a.getString("photo_pic"));
                u.put("reward_count", 0);
                byUser.add(u);
            }
            u.put("reward_count", u.getIntValue("reward_count") + r.getIntValue("money"));
        }
        byUser.sort((a, c) -> c.getIntValue("reward_count") - a.getIntValue("reward_count"));
        int from = Math.min(Math.max(0, start), byUser.size());
        int to = Math.min(from + Math.max(1, count), byUser.size());
        JSONObject out = new JSONObject(true);
        out.put("children", new ArrayList<>(byUser.subList(from, to)));
        out.put("response_count", to - from);
        out.put("total", byUser.size());
        out.put("rest_count", byUser.size() - to);
        return out;
    }

    private static Reply rewardList(StubServer s, Request req) {
        long pid = req.longParam("pid", 0);
        if (post(s, pid) == null) {
            return Reply.error(803, "帖子已删除");
        }
        return Reply.ok(rewardUsers(s, pid, req.intParam("start", 0), req.intParam("count", 30)));
    }

    /** A report of a post or floor with one of the app's reasons (1..7), once per user. */
    private static Reply report(StubServer s, Request req, boolean floor) {
        long uid = StartEndpoints.signedInUid(s, req);
        if (uid == 0) {
            return Reply.error(1003, "请先登录");
        }
        JSONObject b = req.json();
        long pid = b.getLongValue("pid");
        long fid = floor ? b.getLongValue("fid") : 0;
        int reason = b.getIntValue("reason");
        JSONObject row = post(s, pid);
        if (row == null || floor && t(s, FLOORS).get(fid) == null) {
            return Reply.error(804, "举报的内容不存在");
        }
        if (reason < 1 || reason > 7) {
            return Reply.error(402, "举报原因不正确");
        }
        Store.Table reports = t(s, REPORTS);
        synchronized (reports) {
            if (reports.first(r -> r.getLongValue("pid") == pid && r.getLongValue("fid") == fid && r.getLongValue("uid") == uid) != null) {
                return Reply.error(821, "已经举报过了");
            }
            JSONObject r = new JSONObject(true);
            r.put("pid", pid);
            r.put("gid", row.getLongValue("gid"));
            r.put("fid", fid);
            r.put("uid", uid);
            r.put("reason", reason);
            reports.insert(r);
        }
        if (!floor) {
            synchronized (t(s, StartEndpoints.POSTS)) {
                JSONObject stat = row.getJSONObject("stat");
                stat.put("report_count", stat.getIntValue("report_count") + 1);
                stat.put("report_reason", reason);
            }
        }
        return Reply.ok();
    }

    /** The author or one with the group power del_post deletes a post with its floors and replies. */
    private static Reply deletePost(StubServer s, Request req) {
        long uid = StartEndpoints.signedInUid(s, req);
        JSONObject b = in(req);
        JSONObject row = post(s, b.getLongValue("pid"));
        if (row == null || row.getLongValue("gid") != b.getLongValue("gid")) {
            return Reply.error(803, "帖子已删除");
        }
        if (uid == 0 || row.getLongValue("uid") != uid && !GroupEndpoints.can(s, row.getLongValue("gid"), uid, "del_post")) {
            return Reply.error(1130, "没有权限");
        }
        long pid = row.getLongValue("pid");
        t(s, StartEndpoints.POSTS).remove(pid);
        for (JSONObject f : t(s, FLOORS).find(f -> f.getLongValue("pid") == pid)) {
            t(s, FLOORS).remove(f.getLongValue("fid"));
        }
        for (JSONObject r : t(s, REPLIES).find(r -> r.getLongValue("pid") == pid)) {
            t(s, REPLIES).remove(r.getLongValue("ffid"));
        }
        return Reply.ok();
    }

    /** One with the group power top_post sets stat.is_top or stat.good of a post. */
    private static Reply flag(StubServer s, Request req, String key, int value) {
        long uid = StartEndpoints.signedInUid(s, req);
        JSONObject b = req.json();
        JSONObject row = post(s, b.getLongValue("pid"));
        if (row == null || row.getLongValue("gid") != b.getLongValue("gid")) {
            return Reply.error(803, "帖子已删除");
        }
        if (!GroupEndpoints.can(s, row.getLongValue("gid"), uid, "top_post")) {
            return Reply.error(1130, "没有权限");
        }
        synchronized (t(s, StartEndpoints.POSTS)) {
            row.getJSONObject("stat").put(key, value);
        }
        return Reply.ok();
    }

    /** A web video link as the post's video: its URL, its site and a title from the link itself. */
    private static JSONObject videoOf(String url) {
        JSONObject v = new JSONObject(true);
        v.put("video_url", url);
        String host;
        String path;
        try {
            URI u = new URI(url.trim());
            host = u.getHost();
            path = u.getPath();
        } catch (Exception e) {
            return null;
        }
        if (host == null || !url.trim().matches("(?i)https?://.*")) {
            return null;
        }
        String name = path == null ? "" : path.replaceAll(".*/", "").replaceAll("\\.[A-Za-z0-9]+$", "");
        v.put("video_title", name.isEmpty() ? host : name);
        v.put("title", name.isEmpty() ? host : name);
        v.put("video_source_id", name);
        v.put("video_site_type", host.hashCode() & 0xff);
        v.put("create_time", System.currentTimeMillis() / 1000);
        return v;
    }

    private static Reply videoInfo(StubServer s, Request req) {
        JSONObject v = videoOf(String.valueOf(req.json().getString("video")));
        if (v == null) {
            return Reply.error(802, "视频url解析错误");
        }
        JSONObject out = new JSONObject(true);
        out.put("video", v);
        return Reply.ok(out);
    }

    // ---- votes -------------------------------------------------------------------------------

    private static JSONObject voteView(StubServer s, JSONObject vote, long uid) {
        long id = vote.getLongValue("vote_id");
        List<JSONObject> ballots = t(s, BALLOTS).find(x -> x.getLongValue("vote_id") == id);
        Set<Long> voters = new LinkedHashSet<>();
        for (JSONObject x : ballots) {
            voters.add(x.getLongValue("uid"));
        }
        JSONObject v = new JSONObject(true);
        for (String k : new String[]{"gid", "pid", "vote_id", "vote_title", "vote_type", "vote_end_time"}) {
            v.put(k, vote.get(k));
        }
        long end = vote.getLongValue("vote_end_time");
        v.put("vote_end_display_time", end > 0 ? displayTime(end / 1000) : "");
        v.put("is_end", end > 0 && end < System.currentTimeMillis() ? 1 : 0);
        v.put("is_vote", voters.contains(uid) ? 1 : 0);
        v.put("vote_num", voters.size());
        v.put("vote_user_num", ballots.size());
        JSONArray items = new JSONArray();
        for (Object o : vote.getJSONArray("items")) {
            JSONObject it = copy((JSONObject) o);
            int n = 0;
            for (JSONObject x : ballots) {
                if (x.getIntValue("item_id") == it.getIntValue("item_id")) {
                    n++;
                }
            }
            it.put("support_item_num", n);
            it.put("percent", ballots.isEmpty() ? 0f : (float) n * 100 / ballots.size());
            items.add(it);
        }
        v.put("vote_items", items);
        v.put("item_count", items.size());
        return v;
    }

    private static Reply getVote(StubServer s, Request req) {
        JSONObject vote = t(s, VOTES).get(req.longParam("vote_id", 0));
        if (vote == null) {
            return Reply.error(811, "投票不存在");
        }
        return Reply.ok(voteView(s, vote, StartEndpoints.signedInUid(s, req)));
    }

    /** One ballot per user: one item for a single-choice vote, one or more for a multiple one, before its end. */
    private static Reply setVote(StubServer s, Request req) {
        long uid = StartEndpoints.signedInUid(s, req);
        if (uid == 0) {
            return Reply.error(1003, "请先登录");
        }
        JSONObject b = req.json();
        JSONObject vote = t(s, VOTES).get(b.getLongValue("vote_id"));
        if (vote == null) {
            return Reply.error(811, "投票不存在");
        }
        List<String> chosen = strings(b.get("item_id_list"));
        int items = vote.getJSONArray("items").size();
        if (chosen.isEmpty() || vote.getIntValue("vote_type") == 0 && chosen.size() > 1) {
            return Reply.error(812, "只能选择一项");
        }
        long end = vote.getLongValue("vote_end_time");
        if (end > 0 && end < System.currentTimeMillis()) {
            return Reply.error(813, "投票已结束");
        }
        Store.Table ballots = t(s, BALLOTS);
        synchronized (ballots) {
            if (ballots.first(x -> x.getLongValue("vote_id") == vote.getLongValue("vote_id") && x.getLongValue("uid") == uid) != null) {
                return Reply.error(821, "已经投过票了");
            }
            for (String id : chosen) {
                int item = Integer.parseInt(id);
                if (item < 1 || item > items) {
                    return Reply.error(812, "选项不存在");
                }
            }
            for (String id : new LinkedHashSet<>(chosen)) {
                JSONObject x = new JSONObject(true);
                x.put("vote_id", vote.getLongValue("vote_id"));
                x.put("uid", uid);
                x.put("item_id", Integer.parseInt(id));
                ballots.insert(x);
            }
        }
        JSONObject view = voteView(s, vote, uid);
        JSONObject row = post(s, vote.getLongValue("pid"));
        if (row != null) {
            synchronized (t(s, StartEndpoints.POSTS)) {
                row.put("vote", view);
            }
        }
        return Reply.ok(view);
    }

    // ---- music, albums -----------------------------------------------------------------------

    /** Tracks whose title, artist or album holds the keyword, paged by start/count. */
    private static Reply searchTrack(StubServer s, Request req) {
        String kw = req.param("keyword", "").trim().toLowerCase();
        List<JSONObject> hits = t(s, TRACKS).find(x -> !kw.isEmpty() && (x.getString("title") + " " + x.getString("artist") + " " + x.getString("album_name")).toLowerCase().contains(kw));
        int start = Math.min(Math.max(0, req.intParam("start", 0)), hits.size());
        int end = Math.min(start + Math.max(1, req.intParam("count", 30)), hits.size());
        JSONObject out = new JSONObject(true);
        out.put("total_tracks", hits.size());
        out.put("tracks", new ArrayList<>(hits.subList(start, end)));
        return Reply.ok(out);
    }

    // ---- group post actions ------------------------------------------------------------------

    // ---- topics ------------------------------------------------------------------------------

    /** A topic's row, made on first use from its name. */
    private static JSONObject topic(StubServer s, String name) {
        Store.Table topics = t(s, TOPICS);
        synchronized (topics) {
            JSONObject tp = topics.first(x -> name.equals(x.getString("topic_name")));
            if (tp == null) {
                tp = new JSONObject(true);
                tp.put("topic_name", name);
                tp.put("topic_desc", "");
                tp.put("topic_read_num", 0);
                topics.insert("topic_id", tp);
            }
            return tp;
        }
    }

    private static List<JSONObject> postsOf(StubServer s, String name) {
        List<JSONObject> out = t(s, StartEndpoints.POSTS).find(p -> topicsIn(p).contains(name));
        out.sort((a, c) -> Long.compare(c.getLongValue("pid"), a.getLongValue("pid")));
        return out;
    }

    private static JSONObject topicView(StubServer s, JSONObject tp) {
        String name = tp.getString("topic_name");
        JSONObject v = copy(tp);
        v.put("post_count", postsOf(s, name).size());
        v.put("topic_attention_num", t(s, TOPIC_FOLLOWS).find(f -> name.equals(f.getString("topic_name"))).size());
        return v;
    }

    /** Every topic named in a post, the most posts first. */
    private static List<JSONObject> allTopics(StubServer s) {
        Set<String> names = new LinkedHashSet<>();
        for (JSONObject tp : t(s, TOPICS).all()) {
            names.add(tp.getString("topic_name"));
        }
        for (JSONObject p : t(s, StartEndpoints.POSTS).all()) {
            names.addAll(topicsIn(p));
        }
        List<JSONObject> out = new ArrayList<>();
        for (String n : names) {
            out.add(topicView(s, topic(s, n)));
        }
        out.sort((a, c) -> c.getIntValue("post_count") - a.getIntValue("post_count"));
        return out;
    }

    private static Reply hotTopics(StubServer s) {
        List<JSONObject> all = allTopics(s);
        all.removeIf(x -> x.getIntValue("post_count") == 0);
        JSONObject out = new JSONObject(true);
        out.put("total", all.size());
        out.put("response_count", all.size());
        out.put("children", all);
        return Reply.ok(out);
    }

    /** The topic and its posts, newest first, older than last_time (0 = from the newest); counts a read. */
    private static Reply topicPosts(StubServer s, Request req) {
        JSONObject b = req.json();
        String name = b.getString("topic_name");
        long uid = StartEndpoints.signedInUid(s, req);
        if (blank(name)) {
            return Reply.error(815, "话题不能为空");
        }
        long last = b.getLongValue("last_time");
        int count = Math.max(1, b.getIntValue("count"));
        List<JSONObject> posts = postsOf(s, name);
        List<JSONObject> after = new ArrayList<>();
        for (JSONObject p : posts) {
            if (last == 0 || p.getLongValue("pid") < last) {
                after.add(p);
            }
        }
        List<JSONObject> page = new ArrayList<>(after.subList(0, Math.min(count, after.size())));
        // topic_null: 0 no such topic, 1 a topic without posts, 2 a topic with posts.
        boolean known = !posts.isEmpty() || t(s, TOPICS).first(x -> name.equals(x.getString("topic_name"))) != null;
        JSONObject tp;
        if (known) {
            tp = topic(s, name);
            synchronized (t(s, TOPICS)) {
                tp.put("topic_read_num", tp.getIntValue("topic_read_num") + 1);
            }
        } else {
            tp = new JSONObject(true);
            tp.put("topic_name", name);
        }
        JSONObject out = new JSONObject(true);
        out.put("topic_null", !known ? 0 : posts.isEmpty() ? 1 : 2);
        out.put("children", page);
        out.put("attention", t(s, TOPIC_FOLLOWS).first(f -> f.getLongValue("uid") == uid && name.equals(f.getString("topic_name"))) != null ? 1 : 0);
        out.put("response_count", page.size());
        out.put("rest_count", after.size() - page.size());
        // Pages go by post id: the oldest post of the page is where the next page starts.
        out.put("last_time", page.isEmpty() ? last : page.get(page.size() - 1).getLongValue("pid"));
        out.put("total", posts.size());
        out.put("topic", known ? topicView(s, tp) : tp);
        return Reply.ok(out);
    }

    private static Reply searchTopics(StubServer s, Request req) {
        JSONObject b = req.json();
        String kw = String.valueOf(b.getString("keyword")).trim().toLowerCase();
        List<JSONObject> hits = new ArrayList<>();
        for (JSONObject tp : allTopics(s)) {
            if (!kw.isEmpty() && tp.getString("topic_name").toLowerCase().contains(kw)) {
                hits.add(tp);
            }
        }
        int start = Math.min(Math.max(0, b.getIntValue("start")), hits.size());
        int end = Math.min(start + Math.max(1, b.getIntValue("count")), hits.size());
        JSONObject out = new JSONObject(true);
        out.put("total", hits.size());
        out.put("response_count", end - start);
        out.put("children", new ArrayList<>(hits.subList(start, end)));
        return Reply.ok(out);
    }

    private static Reply followTopic(StubServer s, Request req, boolean follow) {
        long uid = StartEndpoints.signedInUid(s, req);
        if (uid == 0) {
            return Reply.error(1003, "请先登录");
        }
        String name = req.json().getString("topic_name");
        if (blank(name)) {
            return Reply.error(815, "话题不能为空");
        }
        Store.Table follows = t(s, TOPIC_FOLLOWS);
        synchronized (follows) {
            JSONObject f = follows.first(x -> x.getLongValue("uid") == uid && name.equals(x.getString("topic_name")));
            if (follow == (f != null)) {
                return Reply.error(821, follow ? "已经关注了" : "尚未关注");
            }
            if (follow) {
                if (postsOf(s, name).isEmpty() && t(s, TOPICS).first(x -> name.equals(x.getString("topic_name"))) == null) {
                    return Reply.error(815, "话题不存在");
                }
                topic(s, name);
                JSONObject row = new JSONObject(true);
                row.put("uid", uid);
                row.put("topic_name", name);
                row.put("time", System.currentTimeMillis());
                follows.insert(row);
            } else {
                follows.remove(f.getLongValue("id"));
            }
        }
        return Reply.ok();
    }

    /** The caller's followed topics, newest follow first, paged by the follow id in last_time. */
    private static Reply followedTopics(StubServer s, Request req) {
        long uid = StartEndpoints.signedInUid(s, req);
        long last = req.longParam("last_time", 0);
        List<JSONObject> fs = t(s, TOPIC_FOLLOWS).find(f -> f.getLongValue("uid") == uid && (last == 0 || f.getLongValue("id") < last));
        fs.sort((a, c) -> Long.compare(c.getLongValue("id"), a.getLongValue("id")));
        int count = Math.max(1, req.intParam("count", 30));
        List<JSONObject> page = fs.subList(0, Math.min(count, fs.size()));
        JSONArray children = new JSONArray();
        for (JSONObject f : page) {
            children.add(topicView(s, topic(s, f.getString("topic_name"))));
        }
        JSONObject out = new JSONObject(true);
        out.put("total", fs.size());
        out.put("response_count", page.size());
        out.put("rest_count", fs.size() - page.size());
        out.put("last_time", page.isEmpty() ? last : page.get(page.size() - 1).getLongValue("id"));
        out.put("children", children);
        return Reply.ok(out);
    }

    // ---- group cards and group creation ------------------------------------------------------

    /** The caller's groups as cards, in the order last saved (groups joined since go last). */
    private static Reply cards(StubServer s, Request req) {
        long uid = StartEndpoints.signedInUid(s, req);
        if (uid == 0) {
            return Reply.error(1003, "请先登录");
        }
        List<JSONObject> cards = new ArrayList<>();
        for (JSONObject m : t(s, StartEndpoints.MEMBERS).find(m -> m.getLongValue("uid") == uid)) {
            long gid = m.getLongValue("gid");
            JSONObject g = t(s, StartEndpoints.GROUPS).get(gid);
            if (g != null) {
                JSONObject c = new JSONObject(true);
                c.put("gid", gid);
                c.put("group_name", g.getString("group_name"));
                c.put("group_logo", g.getString("group_logo"));
                c.put("level", m.getIntValue("user_level"));
                c.put("member_count", String.valueOf(t(s, StartEndpoints.MEMBERS).find(x -> x.getLongValue("gid") == gid).size()));
                c.put("active_count", String.valueOf(t(s, StartEndpoints.POSTS).find(p -> p.getLongValue("gid") == gid).size()));
                cards.add(c);
            }
        }
        List<String> order = cardOrder(s, uid);
        cards.sort((a, c) -> rank(order, a) - rank(order, c));
        JSONObject out = new JSONObject(true);
        out.put("card_list", cards);
        return Reply.ok(out);
    }

    /** The gids of uid's saved card order (empty when none is saved). */
    static List<String> cardOrder(StubServer s, long uid) {
        JSONObject saved = t(s, CARD_ORDERS).first(o -> o.getLongValue("uid") == uid);
        return saved == null ? List.of() : List.of(saved.getString("order").split(","));
    }

    static int rank(List<String> order, JSONObject card) {
        int i = order.indexOf(card.getString("gid"));
        return i < 0 ? Integer.MAX_VALUE / 2 : i;
    }

    /** Saves the caller's card order "gid,gid,..." (each one of the caller's groups). */
    private static Reply setCards(StubServer s, Request req) {
        long uid = StartEndpoints.signedInUid(s, req);
        if (uid == 0) {
            return Reply.error(1003, "请先登录");
        }
        String order = String.valueOf(in(req).getString("order")).replaceAll("^,+|,+$", "");
        for (String gid : order.split(",")) {
            if (!gid.matches("\\d+") || member(s, Long.parseLong(gid), uid) == null) {
                return Reply.error(816, "没有加入该团: " + gid);
            }
        }
        Store.Table orders = t(s, CARD_ORDERS);
        synchronized (orders) {
            JSONObject row = orders.first(o -> o.getLongValue("uid") == uid);
            if (row == null) {
                row = new JSONObject(true);
                row.put("uid", uid);
                orders.insert(row);
            }
            row.put("order", order);
        }
        return Reply.ok();
    }

    /**
     * Sends a 6-digit code to the caller's bound mobile for intent (AccountIntent code, 10 for a new
     * group), kept as AccountEndpoints keeps its captchas: one per mobile and intent.
     */
    static Reply sendGroupCode(StubServer s, Request req) {
        long uid = StartEndpoints.signedInUid(s, req);
        if (uid == 0) {
            return Reply.error(1003, "请先登录");
        }
        String mobile = t(s, StartEndpoints.USERS).get(uid).getString("mobile");
        if (blank(mobile)) {
            return Reply.error(720, "用户没有绑定手机号");
        }
        AccountEndpoints.sendCaptcha(s, mobile, req.intParam("intent", -1));
        return Reply.ok();
    }

    /** A group named 1..30 characters for a star, made with the code last sent; its maker joins as its owner (admin_uid). */
    private static Reply createGroup(StubServer s, Request req) {
        long uid = StartEndpoints.signedInUid(s, req);
        if (uid == 0) {
            return Reply.error(1003, "请先登录");
        }
        JSONObject b = req.json();
        String name = b.getString("group_name");
        if (blank(name) || name.trim().length() > 30) {
            return Reply.error(700, "团名称须为1到30个字");
        }
        String mobile = t(s, StartEndpoints.USERS).get(uid).getString("mobile");
        Store.Table codes = t(s, AccountEndpoints.CAPTCHAS);
        synchronized (codes) {
            JSONObject sent = codes.first(c -> c.getIntValue("intent") == 10 && String.valueOf(mobile).equals(c.getString("mobile")));
            if (sent == null || !sent.getString("captcha").equals(b.getString("code"))) {
                return Reply.error(702, "验证码错误");
            }
            codes.remove(sent.getLongValue("id"));
        }
        Store.Table groups = t(s, StartEndpoints.GROUPS);
        synchronized (groups) {
            if (groups.first(g -> name.trim().equals(g.getString("group_name"))) != null) {
                return Reply.error(705, "团名称已存在");
            }
            JSONObject g = new JSONObject(true);
            g.put("group_name", name.trim());
            g.put("group_logo", "");
            g.put("group_type", 0);
            g.put("star_id", b.getIntValue("star_id"));
            g.put("admin_uid", uid);
            groups.insert("gid", g);
            JSONObject m = new JSONObject(true);
            m.put("gid", g.getLongValue("gid"));
            m.put("uid", uid);
            m.put("sign_day", 0);
            m.put("is_sign", 0);
            m.put("contribution", "0");
            m.put("user_level", 1);
            t(s, StartEndpoints.MEMBERS).insert(m);
            JSONObject out = new JSONObject(true);
            out.put("gid", g.getLongValue("gid"));
            return Reply.ok(out);
        }
    }
}
