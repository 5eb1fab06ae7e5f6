/*
 * Holds the app-wide session for one signed-in user or guest: uid, sid, temp uid, login type, push
 * preference and the cached User profile. These are loaded from PreferenceWrapper on the first
 * getInstance call and written back as they change. onLogin fills the session from an AccountUser
 * and persists it, while logout and clearCurrentAccount reset it; isLoggedIn needs both a sid and
 * a nonzero uid. Profile edits go to the server through AccountApi.setProfile and, on success, are
 * mirrored into the cached User and stored as JSON with event 20003. ensurePreUid obtains a temp
 * uid for guests, which getUid falls back to while no real uid is set.
 */
package com.garvolio.oops.account;

import android.util.Log;

import com.alibaba.fastjson.JSON;
import com.garvolio.infrastructure.app.AppRuntime;
import com.garvolio.infrastructure.cache.PreferenceWrapper;
import com.garvolio.infrastructure.errors.CommonParams;
import com.garvolio.infrastructure.errors.JsonHttpHandler;
import com.garvolio.infrastructure.errors.SignedHttpClient;
import com.garvolio.infrastructure.log.LogHub;
import com.garvolio.infrastructure.runtime.event.EventBus;
import com.garvolio.infrastructure.util.StringUtils;
import com.garvolio.oops.R;
import com.garvolio.oops.account.pojo.AccountTempUidGet;
import com.garvolio.oops.account.pojo.AccountUser;
import com.garvolio.oops.account.pojo.ProfileSet;
import com.garvolio.oops.common.CommonUtils;
import com.garvolio.oops.common.ToastBuilder;
import com.garvolio.oops.messagecenter.MessageManager;
import com.garvolio.oops.mine.pojo.User;
import com.tendcloud.tenddata.TCAgent;

import java.io.UnsupportedEncodingException;
import java.util.Random;

public class AccountManager {

    static AccountManager instance;

    /**
     * Creates the singleton under a class lock and restores the stored fields once; later calls
     * return the same object without rereading preferences. receivePush defaults to true when
     * nothing is stored, and the User is restored only from non-blank JSON that parses.
     */
    public static AccountManager getInstance() {
        if (instance == null) {
            synchronized (AccountManager.class) {
                if (instance == null) {
                    instance = new AccountManager();
                    instance.uid = PreferenceWrapper.getInstance().readInt("account_current_login_uid");
                    instance.sid = PreferenceWrapper.getInstance().getDecodedString("account_current_login_sid");
                    instance.tempUid = PreferenceWrapper.getInstance().getDecodedString("oops_pre_uid_temp");
                    instance.loginType = PreferenceWrapper.getInstance().getDecodedString("account_current_login_type");
                    instance.receivePush = PreferenceWrapper.getInstance().getBoolean("account_receive_push", true);
                    String userJson = PreferenceWrapper.getInstance().getDecodedString("account_current_userinfo_json");
                    if (StringUtils.isNotBlank(userJson)) {
                        LogHub.i();
                        User user = JSON.parseObject(userJson, User.class);
                        if (user != null) {
                            instance.user = user;
                        }
                    }
                }
            }
        }
        return instance;
    }

    /**
     * Serializes the cached User and compares it with the stored JSON. It writes, and posts event
     * 20003 when notify is set, only if a stored JSON exists and differs, so saving an unchanged
     * profile does nothing.
     */
    public final void saveUser(boolean notify) {
        String userJson = JSON.toJSONString(user);
        if (userJson == null) {
            return;
        }
        LogHub.i();


        String old = PreferenceWrapper.getInstance().getDecodedString("account_current_userinfo_json");
        boolean changed = old != null && !old.equals(userJson);
        if (changed) {
            if (notify) {
                EventBus.getInstance().post(20003, null);
            }
            PreferenceWrapper.getInstance().postSave("account_current_userinfo_json", userJson);
        }
    }

    private User user;
    /**
     * Empty rather than null until login, and reset to empty by clearSid.
     */
    private String sid = "";
    private int uid;
    /**
     * Guest id from get_temp_uid, kept as a string and persisted under oops_pre_uid_temp.
     */
    private String tempUid;
    private String loginType;
    /**
     * The server's first_login value parsed to an int; only 1 counts as a first login.
     */
    private int firstLogin;
    /**
     * Set while a temp-uid request is in flight, so ensurePreUid does not start a second one.
     */
    private boolean fetchingTempUid = false;
    private boolean receivePush = true;

    private AccountManager() {
    }


    public final User getUser() {
        return user;
    }

    public final void setUser(User user) {
        this.user = user;
    }

    public final String getSid() {
        return sid;
    }


    /**
     * Falls back to the temp uid when no real uid is set: a tempUid of " 123 " makes this return
     * 123. The parsed value is cached in uid, so later reads of the field, including isLoggedIn
     * and persistLogin, see it too. A non-numeric temp uid is ignored and 0 is returned.
     */
    public final int getUid() {
        if (uid == 0 && StringUtils.isNotBlank(tempUid)) {
            try {
                uid = Integer.parseInt(tempUid.trim());
            } catch (NumberFormatException e) {
            }
        }
        return uid;
    }

    public final String getLoginType() {
        return loginType;
    }

    public final boolean isFirstLogin() {
        return firstLogin == 1;
    }

    public final boolean isReceivePush() {
        return receivePush;
    }

    public final void setReceivePush(boolean receivePush) {
        this.receivePush = receivePush;
        saveReceivePush(receivePush);
    }

    private static void saveReceivePush(boolean receivePush) {
        PreferenceWrapper.getInstance().putBoolean("account_receive_push", receivePush);
    }

    /**
     * Takes every session field from the login result and replaces the previous profile.
     * persistLogin then stores the session fields; the User itself is written only through
     * saveUser.
     */
    public final void onLogin(AccountUser accountUser) {
        uid = accountUser.uid;
        sid = accountUser.sid;
        firstLogin = StringUtils.parseInt(accountUser.first_login);
        loginType = accountUser.login_type;
        user = accountUser.profile;
        persistLogin();
    }

    /**
     * Writes uid, sid and login type, and resets the stored push flag to true without changing
     * receivePush in memory.
     */
    private void persistLogin() {
        PreferenceWrapper.getInstance().saveInt("account_current_login_uid", uid);
        PreferenceWrapper.getInstance().postSave("account_current_login_sid", sid);
        PreferenceWrapper.getInstance().postSave("account_current_login_type", loginType);
        saveReceivePush(true);
    }

    /**
     * A guest holding only a temp uid has no sid, so it never counts as logged in.
     */
    public final boolean isLoggedIn() {
        return StringUtils.isNotBlank(sid) && uid != 0;
    }

    /**
     * Member of the partner club (the profile's migoo info), as the decorate shop last read it for
     * the signed-in user. Cleared when the account changes.
     */
    public boolean isMigooMember;

    /**
     * A VIP privilege granted outside the membership; nothing in the app grants one, so it stays
     * false.
     */
    public boolean vipPrivilege;

    /**
     * Whether the signed-in user is a VIP, from the stored profile (User.isVip == 1). A guest or a
     * user without a profile is not.
     */
    public final boolean isVip() {
        return isLoggedIn() && user != null && user.isVip == 1;
    }

    /**
     * Clears the sid in memory, then removes it from preferences both by prefix and by file name.
     */
    public final void clearSid() {
        this.sid = "";
        PreferenceWrapper.getInstance().removeByPrefix("account_current_login_sid");
        PreferenceWrapper.getInstance().deleteFile("account_current_login_sid");
    }

    /**
     * 换号登录前清掉当前账号：uid、sid、登录方式和用户资料（不发事件，由登录流程随后发出）。
     */
    public static void clearCurrentAccount() {
        AccountManager manager = getInstance();
        // tempUid and receivePush are kept, so once uid is 0 getUid returns the guest temp uid
        // again.
        manager.uid = 0;
        manager.user = null;
        manager.loginType = null;
        manager.firstLogin = 0;
        manager.isMigooMember = false;
        manager.clearSid();
        PreferenceWrapper.getInstance().removeByPrefix("account_current_userinfo_json");
    }

    /**
     * uid and sid are cleared before persistLogin, so what is written back is the logged-out
     * state, uid 0 with an empty sid. Events 20007 and 20003 then go to listeners, and the
     * analytics login-state key is set. The cached User and loginType stay in memory.
     */
    public final void logout() {
        this.uid = 0;
        this.isMigooMember = false;
        clearSid();
        persistLogin();
        EventBus.getInstance().post(20007, null);
        EventBus.getInstance().post(20003, null);
        TCAgent.setGlobalKV("登录状态", "未登录");
    }

    /**
     * Touches the local profile only after the server accepts the change. With skipAlert true the
     * handler's automatic server-error toast is off, and error 901 triggers the retry. The retry
     * passes skipAlert false, so it cannot retry again and a failure of it shows a toast.
     */
    public final void updateProfile(String nick, String photo_pic,
                              String birthday, String sex,
                              final boolean skipAlert) throws UnsupportedEncodingException {
        JsonHttpHandler<ProfileSet> sethandler = new JsonHttpHandler<ProfileSet>() {

            @Override
            public final void onOk(ProfileSet resp) {
                LogHub.clearTrees();
                user.nick = nick;
                user.photo_pic = photo_pic;
                user.birthday = birthday;
                user.sex = sex;
                updateLocalProfile(nick, photo_pic, birthday, sex, true);
            }

            @Override
            public final void onFailedByServerResponse(int errorCode, String errorString,
                                                 ProfileSet responseData) {
                super.onFailedByServerResponse(errorCode, errorString, responseData);

                // On error 901, retry once with a random three-digit suffix appended to the nickname
                if (responseData.dm_error == 901 && skipAlert) {
                    // Builds three random digits, with a new Random for each digit; nick amy may
                    // become amy_042.
                    String suffix = "";
                    int maxRandomNumber = 3;
                    for (int i = 0; i < maxRandomNumber; ++i) {
                        suffix += String.valueOf(new Random().nextInt(10));
                    }
                    try {
                        updateProfile(nick + "_" + suffix, photo_pic, birthday, sex, false);
                    } catch (Exception e) {
                        LogHub.enableTrees();
                    }
                } else {
                    // Shows the server's message, or the common_error_msg string when that message
                    // is blank.
                    ToastBuilder.with(AppRuntime.getAppContext()).setText(StringUtils.isBlank(errorString) ? AppRuntime.getAppContext().getResources()
                            .getString(R.string.common_error_msg) : errorString).show();
                }

            }
        };
        if(skipAlert) {
            sethandler.setIsAutoToastServerError(false);
        }
        AccountApi.setProfile(nick, photo_pic,
                birthday, sex, sethandler);
    }

    /**
     * Applies only non-null values to the cached User, then saves it; does nothing when no user is
     * cached. The User object is changed in place, so every holder of it sees the new values.
     */
    public final void updateLocalProfile(String nick, String photo_pic,
                                   String birthday, String sex,
                                   boolean notifyListeners) {

        User lastUser = user;
        if(lastUser == null) {
            return;
        }

        if(nick != null) {
            lastUser.nick = nick;
        }

        if(photo_pic != null) {
            lastUser.photo_pic = photo_pic;
        }

        if(birthday != null) {
            lastUser.birthday = birthday;
        }

        if(sex != null) {
            lastUser.sex = sex;
        }

        saveUser(notifyListeners);
    }


    /**
     * Skips the request while one is in flight or once a temp uid exists.
     */
    public final void ensurePreUid() {
        if (fetchingTempUid || StringUtils.isNotBlank(tempUid)) {
            return;
        }

        fetchingTempUid = true;
        JsonHttpHandler<AccountTempUidGet> getPreUid = new JsonHttpHandler<AccountTempUidGet>() {
            @Override
            public final void onOk(AccountTempUidGet resp) {
                // Stores and persists the temp uid first, because push client registration follows
                // only once the guest id is known.
                tempUid = resp.temp_uid;
                Log.d("ensurePreUid", "getPreUid temp>>" + tempUid);
                PreferenceWrapper.getInstance().postSave("oops_pre_uid_temp", tempUid);
                MessageManager.getInstance().registerPushClientId();
            }

            @Override
            public final void onFinish() {
                super.onFinish();
                // The flag is released only after a failed request. After a success it stays set,
                // and the non-blank tempUid blocks new requests anyway.
                if (StringUtils.isBlank(tempUid)) {
                    fetchingTempUid = false;
                }

            }
        };

        // Clipboard text is sent as invite_code only when isValidIdPair accepts it; any other text
        // is dropped.
        String inviteCode = CommonUtils.getClipboardText(AppRuntime.getAppContext());
        if (CommonUtils.isValidIdPair(inviteCode)) {
            Log.d("ensurePreUid", "invite code>>" + inviteCode);
        } else {
            inviteCode = "";
        }

        CommonParams params = new CommonParams();
        if (StringUtils.isNotBlank(inviteCode)) {
            params.put("invite_code", inviteCode);
        }
        SignedHttpClient.create().get("api/fans/account/get_temp_uid",
                params,
                getPreUid);
    }

    /**
     * Copies the stored last mobile number to the current-username key when it is non-blank; the
     * old key is left in place.
     */
    public static void migrateLastMobile() {
        String lastMobile = PreferenceWrapper.getInstance().getString("account_last_mobile", "");
        if (StringUtils.isNotBlank(lastMobile)) {
            PreferenceWrapper.getInstance().postSave("account_current_login_username", lastMobile);
        }
    }
}
