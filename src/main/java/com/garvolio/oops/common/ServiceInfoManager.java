/*
 * Supplies the app's server configuration through one shared instance, falling back from the
 * in-memory copy to the JSON saved in preferences and then to built-in defaults. The first lookup
 * also schedules a single network fetch on the main thread. Its callback replaces the in-memory
 * copy and saves the raw response only when the response has a server section with a non-blank
 * fans_url. After the first call, getServiceInfo never returns null.
 */
package com.garvolio.oops.common;

import android.os.Handler;
import android.os.Looper;

import com.alibaba.fastjson.JSON;
import com.garvolio.infrastructure.app.AppRuntime;
import com.garvolio.infrastructure.cache.PreferenceWrapper;
import com.garvolio.infrastructure.errors.CommonParams;
import com.garvolio.infrastructure.errors.JsonHttpHandler;
import com.garvolio.infrastructure.errors.SignedHttpClient;
import com.garvolio.infrastructure.log.LogHub;
import com.garvolio.infrastructure.util.StringUtils;
import com.garvolio.oops.common.pojo.ServiceInfo;
import com.garvolio.oops.common.pojo.UpgradeInfo;

/**
 * 服务器配置信息
 */
public final class ServiceInfoManager {

    private static ServiceInfoManager instance = new ServiceInfoManager();
    /**
     * Bound to the main looper, so the delayed fetch is started on the UI thread.
     */
    private static Handler mainHandler = new Handler(Looper.getMainLooper());

    private ServiceInfo serviceInfo;
    private long lastLoadTime;


    /**
     * Receives the fetch posted from getServiceInfo.
     */
    private JsonHttpHandler<ServiceInfo> fetchCallback = new JsonHttpHandler<ServiceInfo>() {
        @Override
        public void onOk(ServiceInfo data) {
            LogHub.i("ServiceInfoManager requestServiceInfo() succ: URL=%s", getRequestURI());
            LogHub.i("ServiceInfoManager requestServiceInfo() response: %s", getResponseStr());
            // Responses without a server section or fans_url are ignored, which leaves the current
            // config in place. Accepted ones replace it in memory and are saved raw, so
            // loadCachedServiceInfo can parse them on a later start.
            if (data != null && data.server != null
                    && StringUtils.isNotBlank(data.server.fans_url)) {
                serviceInfo = data;
                PreferenceWrapper.getInstance().postSave(
                        "fans_app_service_info",
                        getResponseStr()
                );
            }
        }
    };

    private ServiceInfoManager() {
        // The background fetch turns off the handler's automatic server-error toast.
        fetchCallback.setIsAutoToastServerError(false);
    }

    /**
     * These getters go through getServiceInfo, so whichever runs first triggers loading.
     */
    public static ServiceInfo.Server getServer() {
        return instance.getServiceInfo().server;
    }

    public static ServiceInfo.Regex getRegex() {
        return instance.getServiceInfo().regex;
    }

    public static ServiceInfo.Settings getSettings() {
        return instance.getServiceInfo().settings;
    }

    /**
     * May return null, because it reads the upload field, which the defaults never set.
     */
    public static UpgradeInfo getUpgradeInfo() {
        return instance.getServiceInfo().upload;
    }

    public static ServiceInfoManager getInstance() {
        return instance;
    }

    public ServiceInfo getServiceInfo() {
        // Any config already held is returned at once, so the cache read, the fetch and the
        // defaults below run only on a call that finds serviceInfo null; 3600000 ms is one hour.
        if (serviceInfo != null
                || (lastLoadTime > 0 && Math.abs(System.currentTimeMillis() - lastLoadTime) < 3600000)) {
            return serviceInfo;
        }
        lastLoadTime = System.currentTimeMillis();

        if (serviceInfo == null) {
            serviceInfo = loadCachedServiceInfo();
        }
        // The fetch is posted 100 ms later rather than run here, and requestSent lets
        // requestServiceInfo send at most one request for the life of this instance.
        mainHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                requestServiceInfo();
            }
        }, 100);
        // A cached config may lack its settings or regex sections, so empty ones are filled in
        // before returning.
        if (serviceInfo != null) {
            if (serviceInfo.settings == null) {
                serviceInfo.settings = new ServiceInfo.Settings();
            }
            if (serviceInfo.regex == null) {
                serviceInfo.regex = new ServiceInfo.Regex();
            }
            return serviceInfo;
        }

        // 没有可用的服务器配置信息时，使用默认值
        serviceInfo = new ServiceInfo();
        ServiceInfo.Server server = new ServiceInfo.Server();
        serviceInfo.server = server;

        ServiceInfo.Settings settings = new ServiceInfo.Settings();
        serviceInfo.settings = settings;
        ServiceInfo.Regex regex = new ServiceInfo.Regex();
        serviceInfo.regex = regex;

        // These fallback endpoints are used until a valid config is cached or fetched. Most
        // services share the fans host, with separate hosts for messages, image upload, image
        // serving, web and fund raising.
        server.fans_url = "http://fans.service.example/";
        server.message_url = "http://msg.service.example/";
        server.search_url = "http://fans.service.example/";
        server.track_url = "http://fans.service.example/";

        server.star_url = "http://fans.service.example/";
        server.push_url = "http://fans.service.example/";
        server.square_url = "http://fans.service.example/";
        server.dynamic_url = "http://fans.service.example/";

        server.welfare_url = "http://fans.service.example/";
        server.splash_url = "http://fans.service.example/";
        server.pofile_url = "http://fans.service.example/";
        server.group_url = "http://fans.service.example/";

        server.photo_url = "http://fans.service.example/";
        server.post_url = "http://fans.service.example/";
        server.task_url = "http://fans.service.example/";
        server.account_url = "http://fans.service.example/";

        server.getui_url = "http://fans.service.example/";
        server.img_upload_url = "http://image.service.example/";
        server.img_prefix = "http://img.media.example/";
        server.imageresizer = "http://pic.media.example/imageproxy/scaleImage?url=";
        server.web_url = "http://www.service.example/";
        server.money_url = "http://fans.service.example/";
        server.follow_url = "http://fans.service.example/";
        server.video_hall_url = "http://fans.service.example/";

        server.video_user_url = "http://fans.service.example/";
        // The video gateway is a WebSocket address on port 3014, not an HTTP URL.
        server.video_gate_addr = "ws://fans.service.example:3014";
        server.vote_url = "http://fans.service.example/";
        server.fund_raise_url = "http://raise.service.example/";

        regex.topic_pattern_first = AppRuntime.getDeviceUtils().topicPatternFirst;
        regex.topic_pattern_second = AppRuntime.getDeviceUtils().topicPatternSecond;

        // The defaults turn video chat on and phone validation off.
        settings.show_video_chat = true;
        serviceInfo.server.audio_upload_url = "http://img.media.example/";

        settings.use_phone_valid = false;

        return serviceInfo;
    }

    /**
     * Returns null when nothing is saved, when parsing throws, or when the result lacks a server
     * with a non-blank fans_url. This is the same test the fetch callback applies before saving.
     */
    private static ServiceInfo loadCachedServiceInfo() {
        String json = com.garvolio.infrastructure.cache.PreferenceWrapper.getInstance()
                .getDecodedString("fans_app_service_info");
        if (StringUtils.isBlank(json)) {
            return null;
        }

        try {
            ServiceInfo result = JSON.parseObject(json, ServiceInfo.class);
            if (result != null
                    && result.server != null
                    && StringUtils.isNotBlank(result.server.fans_url)) {
                return result;
            }
        } catch (Throwable e) {
            LogHub.e("ServiceInfoManager loadCachedServiceInfo() fail");
            // A parse failure also blanks the saved value, so later loads return null at the blank
            // check instead of parsing the same text again.
            com.garvolio.infrastructure.cache.PreferenceWrapper.getInstance().postSave(
                    "fans_app_service_info",
                    "");
        }

        return null;
    }

    private boolean requestSent = false;

    /**
     * The method is synchronized with requestSent, so only the first call sends. The flag is set
     * before sending, so a failed request is not retried here.
     */
    private synchronized void requestServiceInfo() {
        if (requestSent) {
            return;
        }
        requestSent = true;

        JsonHttpHandler<ServiceInfo> cb = fetchCallback;
        CommonParams args = new CommonParams();
        // Sends a signed GET to the serviceinfo endpoint with no extra parameters; the result
        // arrives through fetchCallback.
        SignedHttpClient.create().get("api/fans/serviceinfo", args, cb);
    }
}
