// Stand-in for the app's backend, which can't be had here: what the start reads — the splash
// (api/fans/splash), the three main tabs (api/fans/mygroup, api/fans/find/list,
// api/fans/faxian/infos, api/fans/mine) and the password sign-in the Mine tab leads to
// (api/fans/account/getRT, api/fans/account/login), all from the Store's tables below.
package server;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;
import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.List;

public final class StartEndpoints {
    /** Splash pictures {title, pic, link, delay}; value SPLASH_PTR_BG: the pull-to-refresh header image URL. */
    public static final String SPLASHES = "splashes";
    public static final String SPLASH_PTR_BG = "splash.down_fresh_url";
    /** Users {uid, mobile, passwd, nick, photo_pic, back_color, gold_num, sid (the latest session), sids (all standing)}, id key "uid". */
    public static final String USERS = "users";
    /** Issued pre-login pairs {time, random}. */
    public static final String PRELOGINS = "prelogins";
    /** Fan groups {gid, group_name, group_logo, group_type}, id key "gid". */
    public static final String GROUPS = "groups";
    /** Memberships {gid, uid, sign_day, is_sign, contribution, user_level}. */
    public static final String MEMBERS = "group_members";
    /** Banner rows over the group list {title, pic, link}. */
    public static final String GROUP_TICKERS = "group_tickers";
    /** Recommended stars {star_id, name, picture}, id key "star_id". */
    public static final String STARS = "stars";
    /** Discover entries {title, icon, link, version, sort}, tickers {pic, title, link}, cards {pic, title, desc, link}. */
    public static final String DISCOVER_ENTRIES = "discover_entries";
    public static final String DISCOVER_TICKERS = "discover_tickers";
    public static final String DISCOVER_CARDS = "discover_cards";
    /** Follows {uid, attention_uid} and posts {uid, ...}, counted for the Mine tab. */
    public static final String FOLLOWS = "follows";
    public static final String POSTS = "posts";

    private static final SecureRandom RANDOM = new SecureRandom();

    private StartEndpoints() {
    }

    static void install(StubServer s) {
        s.route("api/fans/splash", req -> splash(s));
        s.route("api/fans/mygroup", req -> myGroups(s, req));
        s.route("api/fans/find/list", req -> discover(s));
        s.route("api/fans/faxian/infos", req -> discover(s));
        s.route("api/fans/account/getRT", req -> preLogin(s));
        s.route("api/fans/account/login", req -> login(s, req));
        s.route("api/fans/mine", req -> mine(s, req));
    }

    /** Adds a user who can sign in with mobile/passwd; returns the row (its "uid" is set). */
    public static JSONObject addUser(StubServer s, String mobile, String passwd, String nick) {
        JSONObject row = new JSONObject(true);
        row.put("mobile", mobile);
        row.put("passwd", passwd);
        row.put("nick", nick);
        return s.store().table(USERS).insert("uid", row);
    }

    private static Reply splash(StubServer s) {
        JSONObject out = new JSONObject(true);
        out.put("splashes", s.store().table(SPLASHES).all());
        out.put("down_fresh_url", s.store().value(SPLASH_PTR_BG));
        return Reply.ok(out);
    }

    /** The caller's groups (with its sign state, in its saved card order), the groups it has not joined, tickers and stars. */
    private static Reply myGroups(StubServer s, Request req) {
        long uid = signedInUid(s, req);
        List<JSONObject> members = s.store().table(MEMBERS).find(m -> uid != 0 && m.getLongValue("uid") == uid);
        JSONArray mine = new JSONArray();
        JSONArray others = new JSONArray();
        for (JSONObject g : s.store().table(GROUPS).all()) {
            long gid = g.getLongValue("gid");
            JSONObject member = null;
            for (JSONObject m : members) {
                if (m.getLongValue("gid") == gid) {
                    member = m;
                }
            }
            JSONObject row = new JSONObject(true);
            row.putAll(g);
            if (member != null) {
                row.put("is_sign", member.getIntValue("is_sign"));
                row.put("sign_day", member.getIntValue("sign_day"));
                row.put("contribution", member.getString("contribution"));
                row.put("user_level", member.getIntValue("user_level"));
                row.put("next_lv_contribution", GroupEndpoints.nextLevelContribution(member.getIntValue("user_level")));
                mine.add(row);
            } else {
                row.put("is_join", 0);
                row.put("member_count", s.store().table(MEMBERS).find(m -> m.getLongValue("gid") == gid).size());
                others.add(row);
            }
        }
        List<String> order = PostsEndpoints.cardOrder(s, uid);
        mine.sort((a, b) -> PostsEndpoints.rank(order, (JSONObject) a) - PostsEndpoints.rank(order, (JSONObject) b));
        JSONObject out = new JSONObject(true);
        out.put("ticker", s.store().table(GROUP_TICKERS).all());
        out.put("groups", mine);
        out.put("recommend_groups", others);
        out.put("recommend_stars", s.store().table(STARS).all());
        return Reply.ok(out);
    }

    /** Entries by their sort, tickers, and the cards as one custom recommend (type 0, style 0). */
    private static Reply discover(StubServer s) {
        List<JSONObject> entries = s.store().table(DISCOVER_ENTRIES).all();
        entries.sort((a, b) -> Integer.compare(a.getIntValue("sort"), b.getIntValue("sort")));
        StringBuilder versions = new StringBuilder();
        for (JSONObject e : entries) {
            versions.append(e.getLongValue("id")).append(':').append(e.getString("version")).append(',');
        }
        JSONArray recommends = new JSONArray();
        List<JSONObject> cards = s.store().table(DISCOVER_CARDS).all();
        if (!cards.isEmpty()) {
            JSONObject custom = new JSONObject(true);
            custom.put("type", 0);
            custom.put("style", 0);
            custom.put("custom", cards);
            recommends.add(custom);
        }
        JSONObject out = new JSONObject(true);
        out.put("count", entries.size());
        out.put("version", Integer.toHexString(versions.toString().hashCode()));
        out.put("infos", entries);
        out.put("ticker", s.store().table(DISCOVER_TICKERS).all());
        out.put("recommend", recommends);
        return Reply.ok(out);
    }

    /** A fresh time/random pair the next login must encrypt with the password. */
    private static Reply preLogin(StubServer s) {
        JSONObject row = new JSONObject(true);
        row.put("time", String.valueOf(System.currentTimeMillis() / 1000));
        row.put("random", new BigInteger(64, RANDOM).toString(16));
        s.store().table(PRELOGINS).insert(row);
        JSONObject out = new JSONObject(true);
        out.put("time", row.getString("time"));
        out.put("random", row.getString("random"));
        return Reply.ok(out);
    }

    /**
     * user_name is the mobile; crypt is "T=time&R=random" of an issued pair, DES-encrypted (zero
     * padded) with the first 8 hex digits of MD5(password), as hex. The pair is used up.
     */
    private static Reply login(StubServer s, Request req) {
        String name = req.param("user_name", "");
        JSONObject user = s.store().table(USERS).first(u -> name.equals(u.getString("mobile")));
        if (user == null) {
            return Reply.error(602, "帐号不存在");
        }
        if (user.getString("passwd") == null) {
            return Reply.error(603, "用户密码错误");
        }
        String plain = decrypt(req.param("crypt", ""), md5Hex(user.getString("passwd")).substring(0, 8));
        Store.Table pre = s.store().table(PRELOGINS);
        synchronized (pre) {
            JSONObject pair = plain == null ? null : pre.first(p -> plain.equals("T=" + p.getString("time") + "&R=" + p.getString("random")));
            if (pair == null) {
                return Reply.error(603, "用户密码错误");
            }
            pre.remove(pair.getLongValue("id"));
        }
        String sid = newSession(user);
        JSONObject out = new JSONObject(true);
        out.put("uid", user.getLongValue("uid"));
        out.put("sid", sid);
        out.put("first_login", "0");
        out.put("login_type", "mobile");
        out.put("profile", profile(user));
        return Reply.ok(out);
    }

    /** The profile of other_uid, or of the signed-in caller, with its groups, posts, gold and follows. */
    private static Reply mine(StubServer s, Request req) {
        long uid = req.longParam("other_uid", signedInUid(s, req));
        JSONObject user = s.store().table(USERS).get(uid);
        if (user == null) {
            return Reply.error(1003, "请先登录");
        }
        int groupNum = req.intParam("group_num", Integer.MAX_VALUE);
        JSONArray groups = new JSONArray();
        for (JSONObject m : s.store().table(MEMBERS).find(m -> m.getLongValue("uid") == uid)) {
            JSONObject g = s.store().table(GROUPS).get(m.getLongValue("gid"));
            if (g != null && groups.size() < groupNum) {
                JSONObject row = new JSONObject(true);
                row.putAll(g);
                row.put("user_level", m.getIntValue("user_level"));
                groups.add(row);
            }
        }
        JSONObject money = new JSONObject(true);
        money.put("gold_num", user.getIntValue("gold_num"));
        JSONObject out = new JSONObject(true);
        out.put("profile", profile(user));
        out.put("groups", groups);
        out.put("post_num", s.store().table(POSTS).find(p -> p.getLongValue("uid") == uid).size());
        out.put("money", money);
        out.put("follow_count", s.store().table(FOLLOWS).find(f -> f.getLongValue("uid") == uid).size());
        return Reply.ok(out);
    }

    /**
     * A fresh session of user: "sid" is the latest, "sids" all that stand (a new sign-in keeps the
     * others, as the bind-mobile screen signs in again and goes on with the session it holds).
     */
    static String newSession(JSONObject user) {
        String sid = new BigInteger(128, RANDOM).toString(16);
        synchronized (user) {
            JSONArray sids = user.getJSONArray("sids");
            if (sids == null) {
                sids = new JSONArray();
                user.put("sids", sids);
            }
            sids.add(sid);
            user.put("sid", sid);
        }
        return sid;
    }

    /** The uid the request carries when its sid is one of that user's sessions, else 0. */
    static long signedInUid(StubServer s, Request req) {
        long uid = req.uid();
        return uid != 0 && hasSession(s.store().table(USERS).get(uid), req.param("sid")) ? uid : 0;
    }

    /** Whether sid is one of user's sessions. */
    static boolean hasSession(JSONObject user, String sid) {
        if (user == null || sid == null) {
            return false;
        }
        synchronized (user) {
            JSONArray sids = user.getJSONArray("sids");
            return sid.equals(user.getString("sid")) || sids != null && sids.contains(sid);
        }
    }

    private static JSONObject profile(JSONObject user) {
        JSONObject p = new JSONObject(true);
        p.putAll(user);
        p.remove("passwd");
        p.remove("sid");
        p.remove("sids");
        return p;
    }

    private static String md5Hex(String s) {
        try {
            return String.format("%032x", new BigInteger(1, MessageDigest.getInstance("MD5").digest(s.getBytes(StandardCharsets.UTF_8))));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private static String decrypt(String hex, String key) {
        try {
            byte[] data = new byte[hex.length() / 2];
            for (int i = 0; i < data.length; i++) {
                data[i] = (byte) Integer.parseInt(hex.substring(2 * i, 2 * i + 2), 16);
            }
            Cipher cipher = Cipher.getInstance("DES");
            cipher.init(Cipher.DECRYPT_MODE, SecretKeyFactory.getInstance("DES").generateSecret(new DESKeySpec(key.getBytes(StandardCharsets.UTF_8))));
            return new String(cipher.doFinal(data), StandardCharsets.UTF_8).replaceAll("\u0000+$", "");
        } catch (Exception e) {
            return null;
        }
    }
}
