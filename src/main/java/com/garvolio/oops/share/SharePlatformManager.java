/*
 * Wraps ShareSDK for five platforms chosen by the numbers 0 to 4: SinaWeibo, Wechat,
 * WechatMoments, QQ and QZone. The single shared instance expects init first, which starts the SDK
 * and builds the default ShareEventHandler; until then defaultListener is null and lookups without
 * a listener bind nothing. share writes the ShareByAppClient setting for the chosen platform, then
 * fetches it through findPlatform, which binds the given listener or the default one, and shares.
 */
package com.garvolio.oops.share;

import android.content.Context;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.sharesdk.tencent.qq.QQ;
import cn.sharesdk.tencent.qzone.QZone;
import cn.sharesdk.wechat.friends.Wechat;
import cn.sharesdk.wechat.moments.WechatMoments;

import com.garvolio.infrastructure.util.StringUtils;

import java.util.HashMap;

public final class SharePlatformManager {

    private ShareEventHandler defaultListener;

    /**
     * Created on the first getInstance call and kept in this static field afterwards.
     */
    private static SharePlatformManager instance;

    public static SharePlatformManager getInstance() {
        if (instance == null) {
            instance = new SharePlatformManager();
        }

        return instance;
    }

    public void init(Context context) {
        ShareSDK.initSDK(context);
        // Replaces the default listener on each init; platforms already bound keep the old one
        // until a later lookup rebinds them.
        defaultListener = new ShareEventHandler(context);
    }

    /**
     * Passing no listener binds defaultListener, replacing any listener an earlier share bound,
     * e.g. share(1, params, L, true) then getPlatform(1) leaves Wechat with the default handler.
     */
    public Platform getPlatform(int number) {
        return findPlatform(number, null);
    }

    public void share(int number,
                      Platform.ShareParams shareParams,
                      PlatformActionListener listener,
                      boolean...customFlags) {

        // The first flag is read unconditionally, so callers must pass at least one; its value
        // becomes the ShareByAppClient setting.
        boolean shareByAppClient = customFlags[0];

        String platformNameToConfig = "";
        switch (number) {
            // for WeChat Moments
            case 2:
                platformNameToConfig = WechatMoments.NAME;
                break;
            // for WeChat
            case 1:
                platformNameToConfig = Wechat.NAME;
                break;
            // for SinaWeibo
            case 0:
                platformNameToConfig = SinaWeibo.NAME;
                break;
            case 3:
                platformNameToConfig = QQ.NAME;
                break;
            case 4:
                platformNameToConfig = QZone.NAME;
                break;
        }

        // Numbers outside 0 to 4 leave the name empty and skip configuration; findPlatform then
        // returns null and nothing is shared.
        if (!StringUtils.isBlank(platformNameToConfig)) {
            HashMap<String, Object> map = new HashMap<>();
            if (shareByAppClient) {
                map.put("ShareByAppClient", "true");
            } else {
                map.put("ShareByAppClient", "false");
            }
            // Written on every call, so the flag of the latest share is the one stored for that
            // platform.
            ShareSDK.setPlatformDevInfo(platformNameToConfig, map);
        }

        Platform platform = findPlatform(number, listener);
        if (platform != null) {
            platform.share(shareParams);
        }
    }

    /**
     * A null platform or listener is a no-op. A listener already set is replaced by any other
     * instance, so the latest listener passed is the one bound.
     */
    private static void bindListener(Platform platform, PlatformActionListener listener) {
        if (platform != null && listener != null) {
            if (platform.getPlatformActionListener() == null) {
                platform.setPlatformActionListener(listener);
            } else if (platform.getPlatformActionListener() != null
                    && platform.getPlatformActionListener() != listener) {
                platform.setPlatformActionListener(listener);
            }
        }
    }

    /**
     * Same number-to-platform mapping as share; the given listener is bound if present, else
     * defaultListener, and bindListener ignores a null one.
     */
    private Platform findPlatform(int number, PlatformActionListener listener) {
        Platform platform = null;
        switch (number) {
            // for WeChat
            case 1:
                platform = ShareSDK.getPlatform(Wechat.NAME);
                break;
            // for WeChat Moments
            case 2:
                platform = ShareSDK.getPlatform(WechatMoments.NAME);
                break;
            // for SinaWeibo
            case 0:
                platform = ShareSDK.getPlatform(SinaWeibo.NAME);
                break;
            case 3:
                platform = ShareSDK.getPlatform(QQ.NAME);
                break;
            case 4:
                platform = ShareSDK.getPlatform(QZone.NAME);
                break;
        }

        if (platform != null) {
            if (listener != null) {
                bindListener(platform, listener);
            } else {
                bindListener(platform, defaultListener);
            }
        }

        return platform;
    }
}
