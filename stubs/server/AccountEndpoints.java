// Stand-in for the app's backend, which can't be had here: the account endpoints of sign-up —
// the temp uid a fresh install asks for (api/fans/account/get_temp_uid), the SMS captcha
// (api/fans/account/get_mobile_captcha), registration by mobile (api/fans/account/register_by_mobile)
// and the profile the last register step sets (api/fans/profile/set). Password sign-in (getRT, login)
// and the Mine data are StartEndpoints'; users live in its USERS table.
//
// The client sends the registration password only inside an RSA crypt made with the app's public
// key (random PKCS#1 padding); without the server's private key this stand-in can't read it, so it
// keeps the crypt as sent ("crypt") and the mobile from the captcha it sent to that number.
package server;

import com.alibaba.fastjson.JSONObject;

import java.security.SecureRandom;

public final class AccountEndpoints {
    /** Captchas sent {mobile, intent, captcha}: one per mobile and intent, used up by the step it is for. */
    public static final String CAPTCHAS = "captchas";
    /** Temp uids handed out {invite_code}; the temp uid is TEMP_UID_BASE + the row id. */
    public static final String TEMP_UIDS = "temp_uids";
    /** Temp uids are numbered apart from the uids of registered users. */
    public static final long TEMP_UID_BASE = 100000000L;

    private static final SecureRandom RANDOM = new SecureRandom();

    private AccountEndpoints() {
    }

    static void install(StubServer s) {
        s.route("api/fans/account/get_temp_uid", req -> tempUid(s, req));
        s.route("api/fans/account/get_mobile_captcha", req -> captcha(s, req));
        s.route("api/fans/account/register_by_mobile", req -> register(s, req));
        s.route("api/fans/profile/set", req -> setProfile(s, req));
    }

    /** The captcha last sent to mobile for intent (AccountApi.AccountIntent code), or null: what the SMS says. */
    public static String sentCaptcha(StubServer s, String mobile, int intent) {
        JSONObject row = s.store().table(CAPTCHAS).first(c -> mobile.equals(c.getString("mobile")) && c.getIntValue("intent") == intent);
        return row == null ? null : row.getString("captcha");
    }

    private static Reply tempUid(StubServer s, Request req) {
        JSONObject row = new JSONObject(true);
        row.put("invite_code", req.param("invite_code", ""));
        s.store().table(TEMP_UIDS).insert(row);
        JSONObject out = new JSONObject(true);
        out.put("temp_uid", String.valueOf(TEMP_UID_BASE + row.getLongValue("id")));
        return Reply.ok(out);
    }

    /** Sends a fresh 6-digit captcha to mobile (replacing an earlier one for the same intent). */
    private static Reply captcha(StubServer s, Request req) {
        String mobile = req.param("mobile", "");
        int intent = req.intParam("intent", -1);
        if (!mobile.matches("\\d{11}")) {
            return Reply.error(600, "手机号格式不正确");
        }
        boolean known = s.store().table(StartEndpoints.USERS).first(u -> mobile.equals(u.getString("mobile"))) != null;
        if (intent == 2 && !known) {
            return Reply.error(606, "手机号未注册，无法找回密码");
        }
        sendCaptcha(s, mobile, intent);
        return Reply.ok();
    }

    /** Keeps a fresh 6-digit captcha as the one sent to mobile for intent, in place of an earlier one. */
    static void sendCaptcha(StubServer s, String mobile, int intent) {
        Store.Table table = s.store().table(CAPTCHAS);
        synchronized (table) {
            JSONObject old = table.first(c -> mobile.equals(c.getString("mobile")) && c.getIntValue("intent") == intent);
            if (old != null) {
                table.remove(old.getLongValue("id"));
            }
            JSONObject row = new JSONObject(true);
            row.put("mobile", mobile);
            row.put("intent", intent);
            row.put("captcha", String.format("%06d", RANDOM.nextInt(1000000)));
            table.insert(row);
        }
    }

    /** captcha must be one sent for registration; its mobile becomes the new user's, signed in at once. */
    private static Reply register(StubServer s, Request req) {
        String captcha = req.param("captcha", "");
        Store.Table table = s.store().table(CAPTCHAS);
        Store.Table users = s.store().table(StartEndpoints.USERS);
        JSONObject user;
        synchronized (table) {
            JSONObject sent = table.first(c -> c.getIntValue("intent") == 0 && captcha.equals(c.getString("captcha")));
            if (sent == null) {
                return Reply.error(607, "验证码错误");
            }
            String mobile = sent.getString("mobile");
            if (users.first(u -> mobile.equals(u.getString("mobile"))) != null) {
                return Reply.error(601, "手机号已存在");
            }
            table.remove(sent.getLongValue("id"));
            user = new JSONObject(true);
            user.put("mobile", mobile);
            user.put("crypt", req.param("crypt", ""));
            users.insert("uid", user);
            StartEndpoints.newSession(user);
        }
        JSONObject profile = new JSONObject(true);
        profile.putAll(user);
        profile.remove("crypt");
        profile.remove("sid");
        profile.remove("sids");
        JSONObject out = new JSONObject(true);
        out.put("uid", user.getLongValue("uid"));
        out.put("sid", user.getString("sid"));
        out.put("first_login", "1");
        out.put("login_type", "");
        out.put("profile", profile);
        return Reply.ok(out);
    }

    /** JSON body of the fields to change; the session must be the user's (else 604), a nick someone else has is 901. */
    private static Reply setProfile(StubServer s, Request req) {
        long uid = StartEndpoints.signedInUid(s, req);
        if (uid == 0) {
            return Reply.error(604, "登录已过期，请重新登录");
        }
        JSONObject body = req.json();
        String nick = body.getString("nick");
        Store.Table users = s.store().table(StartEndpoints.USERS);
        if (nick != null && users.first(u -> nick.equals(u.getString("nick")) && u.getLongValue("uid") != uid) != null) {
            return Reply.error(901, "昵称已被使用");
        }
        JSONObject user = users.get(uid);
        for (String key : new String[]{"nick", "photo_pic", "birthday", "sex", "back_color", "public_post", "public_group"}) {
            if (body.containsKey(key)) {
                user.put(key, body.get(key));
            }
        }
        JSONObject profile = new JSONObject(true);
        profile.putAll(user);
        profile.remove("crypt");
        profile.remove("passwd");
        profile.remove("sid");
        profile.remove("sids");
        JSONObject out = new JSONObject(true);
        out.put("profile", profile);
        return Reply.ok(out);
    }
}
