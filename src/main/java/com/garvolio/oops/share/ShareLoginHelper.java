/*
 * Runs third-party sign-in through ShareSDK and the account API, keeping the loading dialog, the
 * pending request and the last platform id in static fields shared by all calls. loginWithPlatform
 * clears any stored authorization, starts a non-SSO showUser request, and builds the dialog
 * without showing it. When the platform completes, authorizeAccount receives its credentials,
 * shows the dialog on the UI handler and sends the login request for the platform's account type.
 * On success the user is logged in locally: completeLogin copies the platform profile on a first
 * login, otherwise login events are posted, and the dialog is dismissed.
 */
package com.garvolio.oops.share;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Message;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformDb;
import cn.sharesdk.framework.ShareSDK;

import com.garvolio.infrastructure.errors.JsonHttpHandler;
import com.garvolio.infrastructure.log.LogHub;
import com.garvolio.infrastructure.runtime.event.EventBus;
import com.garvolio.infrastructure.util.StringUtils;
import com.garvolio.oops.account.AccountApi;
import com.garvolio.oops.account.AccountManager;
import com.garvolio.oops.account.pojo.AccountUser;
import com.garvolio.oops.common.DialogBuilder;
import com.loopj.android.http.RequestHandle;
import com.mob.tools.utils.UIHandler;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;

/**
 * 登录 - 分享
 */
public final class ShareLoginHelper {

    /**
     * 加载dialog
     */
    private static DialogBuilder loadingDialog;

    /**
     * 登录请求
     */
    private static RequestHandle loginRequest;

    /**
     * 平台id
     */
    private static int platformId = -1;

    /**
     * 通过授权的第三方平台登录
     */
    public static void loginWithPlatform(final Context context, final int platformId) {
        Platform platform = SharePlatformManager.getInstance().getPlatform(platformId);
        if (platform != null) {
            // A stored authorization is removed first, so showUser asks for authorization again
            // rather than reusing the previous account.
            if (platform.isAuthValid()) {
                ShareSDK.removeCookieOnAuthorize(true);
                platform.removeAccount();
            }

            platform.SSOSetting(false);
            platform.showUser(null);

            // The dialog is built here but shown later by authorizeAccount. Dismissing it clears
            // both static fields, and cancelling it also cancels a running login request.
            loadingDialog = DialogBuilder.create(new com.afollestad.materialdialogs.MaterialDialog.Builder(context).content("正在登录...")
                    .cancelable(true)
                    .canceledOnTouchOutside(true)
                    .progress(true, 0)
                    .dismissListener(new DialogInterface.OnDismissListener() {
                        @Override
                        public void onDismiss(DialogInterface dialog) {
                            loadingDialog = null;
                            loginRequest = null;
                        }
                    })
                    .cancelListener(new DialogInterface.OnCancelListener() {
                        @Override
                        public void onCancel(DialogInterface dialog) {
                            if (loginRequest != null) {
                                loginRequest.cancel(true);
                            }
                            loadingDialog = null;
                        }
                    }));
        }
    }

    /**
     * 到登录请求
     *
     * @param platform    添加了第三方登录账号的平台
     * @param credentials token、openid等登录凭证
     */
    public static void authorizeAccount(Platform platform, HashMap<String, Object> credentials) {
        // Recorded before the uid check so that completeLogin later reads this platform's stored
        // profile.
        ShareLoginHelper.platformId = platform.getId();
        String uid = platform.getDb().getUserId();
        // A blank stored user id ends here, with no dialog shown and no request sent.
        if (!StringUtils.isBlank(uid)) {
            // The show is posted to UIHandler rather than run on the caller's thread, and the
            // dialog may already be null if it was dismissed.
            UIHandler.sendEmptyMessage(0, new Handler.Callback() {
                @Override
                public boolean handleMessage(Message msg) {
                    if (loadingDialog != null) {
                        loadingDialog.show();
                    }
                    return true;
                }
            });
            JsonHttpHandler<AccountUser> callback = new JsonHttpHandler<AccountUser>() {
                @Override
                public final void onOk(AccountUser user) {
                    AccountManager.getInstance().onLogin(user);
                    // onFinish dismisses the dialog only when this flag is set, which onOk does
                    // here.
                    isTerminateNextProgress = true;
                    // A first login fills the profile from the platform through completeLogin,
                    // which posts event 20001. Other logins post events 20007, 20003 and 20001 in
                    // that order.
                    if (AccountManager.getInstance().isFirstLogin()) {
                        completeLogin();
                    } else {
                        // 登录成功 发送消息
                        EventBus.getInstance().post(20007, (Object) null);
                        EventBus.getInstance().post(20003, (Object) null);
                        EventBus.getInstance().post(20001, (Object) null);
                    }
                    LogHub.disableTrees();
                }

                @Override
                public final void onFinish() {
                    super.onFinish();
                    if (isTerminateNextProgress && loadingDialog != null) {
                        UIHandler.sendEmptyMessage(0, new Handler.Callback() {
                            @Override
                            public boolean handleMessage(Message msg) {
                                if (loadingDialog != null) {
                                    loadingDialog.dismiss();
                                }
                                return true;
                            }
                        });
                    }
                }
            };
            // Platform id 1 logs in as "wechat" with the unionid from the credentials and is
            // skipped when credentials are null. Ids 3 and 0 send the stored uid as "qq" and
            // "weibo", and any other id sends nothing.
            switch (platform.getId()) {
                case 1:
                    if (credentials != null) {
                        loginRequest = AccountApi.thirdLogin("wechat", (String) credentials.get("unionid"), callback);
                    }
                    break;
                case 3:
                    loginRequest = AccountApi.thirdLogin("qq", uid, callback);
                    break;
                case 0:
                    loginRequest = AccountApi.thirdLogin("weibo", uid, callback);
                    break;
            }
        }
    }

    /**
     * 完成登录
     */
    public static void completeLogin() {
        // -1 means authorizeAccount has not run yet, so there is no platform to read a profile
        // from.
        if (platformId != -1) {
            Platform platform = SharePlatformManager.getInstance().getPlatform(platformId);
            if (platform != null) {
                PlatformDb db = platform.getDb();
                if (db != null) {
                    try {
                        // Uses the platform's stored user name and icon and leaves the next two
                        // profile arguments null; event 20001 is posted only if the update does
                        // not throw.
                        AccountManager.getInstance().updateProfile(
                                db.getUserName(), db.getUserIcon(), null,
                                null, true);
                        // 登录成功 发送消息
                        EventBus.getInstance().post(20001, (Object) null);
                    } catch (UnsupportedEncodingException e) {
                        LogHub.enableTrees();
                    }
                }
            }
        }
    }

}
