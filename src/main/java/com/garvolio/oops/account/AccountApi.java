/*
 * Static request builders for the account, profile and follow endpoints. Each method packs its
 * arguments into CommonParams for a GET, or into a fastjson JSONObject body for a POST. It then
 * hands them, with the caller's typed JsonHttpHandler, to a new SignedHttpClient and returns the
 * RequestHandle. Credentials are never sent as given: mobile registration, binding and third-party
 * login RSA-encrypt a query-style string with one embedded hex key, while password login
 * DES-encrypts a timestamp and random token under a key derived from the password. Calls that may
 * target another user check AccountManager's current uid to decide whether to send other_uid.
 */
package com.garvolio.oops.account;

import com.alibaba.fastjson.JSONObject;
import com.garvolio.infrastructure.app.AppRuntime;
import com.garvolio.infrastructure.errors.CommonParams;
import com.garvolio.infrastructure.errors.JsonHttpHandler;
import com.garvolio.infrastructure.errors.SignedHttpClient;
import com.garvolio.infrastructure.util.CryptoUtil;
import com.garvolio.infrastructure.util.Md5Util;
import com.garvolio.infrastructure.util.StringUtils;
import com.garvolio.oops.account.pojo.AccountUser;
import com.garvolio.oops.account.pojo.AccountUserPrelogin;
import com.garvolio.oops.account.pojo.ProfileGet;
import com.garvolio.oops.account.pojo.ProfileSet;
import com.garvolio.oops.common.pojo.Resp;
import com.garvolio.oops.mine.pojo.AttentionStatus;
import com.garvolio.oops.mine.pojo.AttentionalUserSet;
import com.garvolio.oops.mine.pojo.UserGet;
import com.loopj.android.http.RequestHandle;

import java.io.UnsupportedEncodingException;

public final class AccountApi {


    /**
     * Purpose sent as the intent parameter of a captcha request. The wire codes are not ordinals:
     * the account cases use 0 to 2 and the group cases jump to 10 to 12.
     */
    public enum AccountIntent {
        Regist, Bind, RetrievePasswd, CreateGroup, DismissGroup, TransGroup;
        /**
         * Maps each constant to its code explicitly, so reordering or adding constants does not
         * change what the server receives; CreateGroup, for example, sends 10. The default label
         * falls through into the Regist branch and returns 0.
         */
        public final int getCode() {
            switch (this) {
            default:
            case Regist:
                return 0;
            case Bind:
                return 1;
            case RetrievePasswd:
                return 2;
            case CreateGroup:
                return 10;
            case DismissGroup:
                return 11;
            case TransGroup:
                return 12;
            }
        }

    }


    /**
     * The mobile number and password travel only inside the RSA crypt value, while the captcha
     * goes beside it in plain form.
     */
    public static RequestHandle registerByMobile(String username,
                                                 String passwd, String captcha,
                                                 JsonHttpHandler<AccountUser> handler) {
        CommonParams params = new CommonParams();
        String crypt = encryptPassword(username, passwd);
        params.put("crypt", crypt);
        params.put("captcha", captcha);
        return SignedHttpClient.create().get("api/fans/account/register_by_mobile",
                params,
                handler);
    }

    /**
     * Joins the values as mobile=<username>&passwd=<passwd>, so u1 and abc give
     * mobile=u1&passwd=abc, then RSA-encrypts that text with the hex key constant shared with
     * thirdLogin. Values are not URL-encoded, so an ampersand or equals sign inside them ends up
     * in the joined text unchanged.
     */
    private static String encryptPassword(String username, String passwd) {
        String s = "mobile=".concat(username).concat("&").concat("passwd=").concat(passwd);
        return CryptoUtil.rsaEncrypt(s,
                "C08B4E60D2202473AA24C122A45257B3EE67B414ECCE47BA25173F8498AD4C016C3B4B1BBAD137D5B00A7C303479606836AB43F4CF78D1BFAD2F43A50EEFEBE8F2EC6460C1983300C558A6B00CD6C26354857BEF4DAFA3E2A2E1D766C0F2BA0D433B8DB266AD076B93D1431EA71B3DEAF0AA90CC31BE73B9CED7C90746DE880F");
    }

    /**
     * Derives the login crypt. The plain text is T=<timeStamp>&R=<random>, so 1700 and 42 give
     * T=1700&R=42. The DES key is the first eight characters of the MD5 hex of the password bytes;
     * that digest is 32 characters, so it is always cut. The result is the encrypted bytes as hex,
     * and the password itself never appears in it.
     */
    private static String buildCrypt(String timeStamp, String random, String passwd) {
        StringBuilder builder = new StringBuilder();
        String encrypt = null;
        builder.append("T=").append(timeStamp).append("&R=").append(random);
        // getBytes uses the platform default charset, so for a non-ASCII password the derived key
        // depends on that charset.
        String md5 = Md5Util.md5Hex(passwd.getBytes());
        String desKey = md5.length() > 8 ? md5.substring(0, 8) : md5;
        try {
            byte[] encryptStr = CryptoUtil.DesEncryptor.desEncrypt(builder.toString().getBytes(),desKey);
            encrypt = CryptoUtil.toHexString(encryptStr);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return encrypt;
    }

    /**
     * Same crypt scheme as login, but the request goes to an absolute URL rather than a relative
     * API path.
     */
    public static RequestHandle loginWithUrl (String username,
                                       String passwd,
                                       String timeStamp, String random,
                                       JsonHttpHandler<AccountUser> handler) {
        CommonParams params = new CommonParams();
        String crypt = buildCrypt(timeStamp, random, passwd);
        params.put("user_name", username);
        params.put("crypt", crypt);
        String baseUrl = "http://account.sdk.example/api/account/login";
        return SignedHttpClient.create().get(baseUrl,
                params,
                handler);
    }

    /**
     * The user name goes in plain form and the password only shapes the crypt key, so a wrong
     * password produces a different crypt here rather than an error.
     */
    public static RequestHandle login(String username,
                                      String passwd,
                                      String timeStamp, String random,
                                      JsonHttpHandler<AccountUser> handler) {
        CommonParams params = new CommonParams();
        String crypt = buildCrypt(timeStamp, random, passwd);
        params.put("user_name", username);
        params.put("crypt", crypt);
        return SignedHttpClient.create().get("api/fans/account/login",
                params,
                handler);
    }


    /**
     * Binds a mobile number by POST: the captcha and the RSA crypt of mobile and password travel
     * in a JSON body rather than as query params.
     */
    public static RequestHandle bindByMobile(String username,
                                             String passwd,
                                             String captcha,
                                             JsonHttpHandler<Resp> handler) throws UnsupportedEncodingException {
        JSONObject body = new JSONObject();

        body.put("captcha", captcha);
        String crypt = encryptPassword(username, passwd);
        body.put("crypt", crypt);
        return SignedHttpClient.create().post(AppRuntime.getAppContext(), "api/fans/account/bind_by_mobile",
                body.toJSONString(), handler);

    }





    public static RequestHandle getMobileCaptcha(String mobile,
                                                 AccountIntent type,
                                                 JsonHttpHandler<Resp> handler) {
        return getMobileCaptcha(mobile, type, false, handler);
    }

    /**
     * Sends the mobile number with the intent's code. type=1 is added only when sms is true,
     * otherwise the field is left out; Bind with sms true sends intent=1 and type=1.
     */
    public static RequestHandle getMobileCaptcha(String mobile,
                                                 AccountIntent type,
                                                 boolean sms, JsonHttpHandler<Resp> handler) {
        CommonParams params = new CommonParams();
        params.put("mobile", mobile);
        params.put("intent", type.getCode());
        if (sms)
            params.put("type", 1);
        return SignedHttpClient.create().get("api/fans/account/get_mobile_captcha",
                params,
                handler);
    }


    public static RequestHandle getRT(JsonHttpHandler<AccountUserPrelogin> handler) {
        CommonParams params = new CommonParams();
        return SignedHttpClient.create().get("api/fans/account/getRT",
                params,
                handler);
    }

    /**
     * The platform name is sent in plain form, while the openId is RSA-encrypted as oid=<openId>
     * with the same key constant as encryptPassword.
     */
    public static RequestHandle thirdLogin(String platform,
                                           String openId,
                                           JsonHttpHandler<AccountUser> handler) {
        CommonParams params = new CommonParams();

        String crypt = CryptoUtil.rsaEncrypt("oid=" + openId,
                "C08B4E60D2202473AA24C122A45257B3EE67B414ECCE47BA25173F8498AD4C016C3B4B1BBAD137D5B00A7C303479606836AB43F4CF78D1BFAD2F43A50EEFEBE8F2EC6460C1983300C558A6B00CD6C26354857BEF4DAFA3E2A2E1D766C0F2BA0D433B8DB266AD076B93D1431EA71B3DEAF0AA90CC31BE73B9CED7C90746DE880F");
        params.put("platform", platform);
        params.put("crypt", crypt);
        return SignedHttpClient.create().get("api/fans/account/third_login",
                params,
                handler);
    }

    /**
     * A profile by type and id (type 1: a user), on the path the chat screen also asks.
     */
    public static RequestHandle getProfile(int type, int uid,
                                           JsonHttpHandler<ProfileGet> handler) {
        // Unlike getMine, the id is always sent as other_uid, even when it is the current user's
        // own uid.
        CommonParams params = new CommonParams();
        params.put("other_uid", uid);
        params.put("type", type);
        return SignedHttpClient.create().get("api/fans/profile/get",
                params,
                handler);
    }

    /**
     * other_uid is sent only when uid differs from AccountManager.getUid, so asking for yourself
     * omits it. getUid falls back to the temp uid, so a guest asking for that temp uid omits it as
     * well. group_num is fixed at 3.
     */
    public static RequestHandle getMine(int uid,
                                        JsonHttpHandler<UserGet> handler) {
        CommonParams params = new CommonParams();
        if (AccountManager.getInstance().getUid() != uid) {
            params.put("other_uid", uid);
        }
        params.put("group_num", 3);
        return SignedHttpClient.create().get("api/fans/mine",
                params,
                handler);
    }

    public static RequestHandle getAttentionStatus(int attentionUid,
                                                   JsonHttpHandler<AttentionStatus> handler) {
        CommonParams params = new CommonParams();
        params.put("attention_uid", attentionUid);
		return SignedHttpClient.create().get("api/fans/user/attention/status",
                params,
                handler);
    }

    /**
     * Uses the same other_uid rule as getMine, and passes last_time and count through unchecked
     * for the page position and size.
     */
    public static RequestHandle getAttentionList(int uid,
                                                 long lastUpdateTime,
                                                 int count,
                                                 JsonHttpHandler<AttentionalUserSet> handler) {
        CommonParams params = new CommonParams();
        if(AccountManager.getInstance().getUid() != uid) {
            params.put("other_uid", uid);
        }
        params.put("last_time", lastUpdateTime);
        params.put("count", count);
        return SignedHttpClient.create().get("api/fans/user/attention/list",
                params,
                handler);
    }

    /**
     * Follow and unfollow post the same one-field JSON body; only the path differs.
     */
    public static RequestHandle cancelAttention(int attentionUid,
                                                JsonHttpHandler<Resp> handler) throws UnsupportedEncodingException {
        JSONObject body = new JSONObject();
        body.put("attention_uid", attentionUid);
        return SignedHttpClient.create().post(AppRuntime.getAppContext(), "api/fans/user/attention/cancel",
                body.toJSONString(), handler);
    }

    public static RequestHandle addAttention(int attentionUid,
                                             JsonHttpHandler<Resp> handler) throws UnsupportedEncodingException {
        JSONObject body = new JSONObject();
        body.put("attention_uid", attentionUid);
        return SignedHttpClient.create().post(AppRuntime.getAppContext(), "api/fans/user/attention/add",
                body.toJSONString(), handler);
    }


    /**
     * Returns a Chinese label for how the user signed in: a not-logged-in label when isLoggedIn is
     * false, otherwise one chosen by loginType. A blank or unrecognised type falls back to the
     * mobile-login label, so only qq, wechat, weibo and garvolio get their own text.
     */
    public static String getLoginTypeLabel() {
        String result;

        if (!AccountManager.getInstance().isLoggedIn()) {
            result = "未登录";
        } else {
            String loginType = AccountManager.getInstance().getLoginType();
            if (StringUtils.isBlank(loginType)) {
                result = "当前手机号登录";
            } else {
                switch (loginType) {
                    case "qq":
                        result = "当前QQ登录";
                        break;
                    case "wechat":
                        result = "当前微信登录";
                        break;
                    case "weibo":
                        result = "当前微博登录";
                        break;
                    case "garvolio":
                        result = "当前Acme登录";
                        break;
                    default:
                        result = "当前手机号登录";
                        break;
                }
            }
        }

        return result;
    }

    /**
     * Leaves userPhotos null and both flags 0, so only the four basic fields can reach the body.
     */
    public static RequestHandle setProfile(String nick, String photo_url,
                                           String birthday,
                                           String sex,
                                           JsonHttpHandler<ProfileSet> handler) throws UnsupportedEncodingException {
        return setProfile(nick, photo_url, birthday, sex, null, 0, 0, handler);
    }

    /**
     * Sends only what is given: null strings and zero flags are left out, so this method can never
     * clear a field or send a flag of 0. Several keys differ from the parameter names: photo_url
     * goes as photo_pic, userPhotos as back_color, photoPrivate as public_post and groupPrivate as
     * public_group.
     */
    public static RequestHandle setProfile(String nick, String photo_url,
                                           String birthday, String sex,
                                           String userPhotos,
                                           int photoPrivate,
                                           int groupPrivate,
                                           JsonHttpHandler<ProfileSet> handler) throws UnsupportedEncodingException {

        JSONObject body = new JSONObject();


        if (nick != null) {
            body.put("nick", nick);
        }
        if (photo_url != null) {
            body.put("photo_pic", photo_url);
        }
        if (birthday != null) {
            body.put("birthday", birthday);
        }
        if (sex != null) {
            body.put("sex", sex);
        }
        if (userPhotos != null) {
            body.put("back_color", userPhotos);
        }
        if (photoPrivate != 0) {
            body.put("public_post", photoPrivate);
        }
        if (groupPrivate != 0) {
            body.put("public_group", groupPrivate);
        }


        return SignedHttpClient.create().post(AppRuntime.getAppContext(), "api/fans/profile/set",
                body.toJSONString(), handler);
    }

}
