/*
 * Sets up a general-purpose WebView once, when initialize calls setupWebView. It clears earlier
 * content and enables JavaScript, zoom, plugins and script-opened windows. It also prefixes the
 * user agent, tunes fonts and viewport, and turns on app cache, database and DOM storage under
 * app-private directories. Version checks gate the calls that exist only on newer API levels. A
 * last, reflective call runs only where SystemUtils reports support.
 */
package com.garvolio.oops.web.kit;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.util.AttributeSet;
import android.webkit.WebSettings;

import com.garvolio.infrastructure.app.DeviceUtils;
import com.garvolio.infrastructure.log.LogHub;
import com.garvolio.infrastructure.util.SystemUtils;

import java.lang.reflect.Method;

public class FansWebView extends BasicWebView {
    public FansWebView(Context context) {
        super(context);
    }

    public FansWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public FansWebView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void setupWebView() {
        clearView();
        clearHistory();
        removeAllViews();
        setVerticalScrollBarEnabled(true);
        setHorizontalScrollBarEnabled(true);
        setMapTrackballToArrowKeys(false);

        WebSettings settings = getSettings();
        settings.setBuiltInZoomControls(true);
        settings.setJavaScriptEnabled(true);
        settings.setPluginState(WebSettings.PluginState.ON);
        settings.setJavaScriptCanOpenWindowsAutomatically(true);
        if (DeviceUtils.isSdkAtLeast21()) {
            settings.setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
        }

        String userAgent = settings.getUserAgentString();
        // A null agent becomes empty so that the prefixed result is still a non-null string.
        if (null == userAgent) {
            userAgent = "";
        }
        userAgent = "garvolio-" + userAgent;
        settings.setUserAgentString(userAgent);

        PackageManager pm = getContext().getPackageManager();
        // On API 12 and above, the on-screen zoom buttons are shown only when the device reports
        // neither multitouch feature. On API 11 they are always shown, and below API 11 the call
        // is skipped.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR2) {
            settings.setDisplayZoomControls(!pm.hasSystemFeature(PackageManager.FEATURE_TOUCHSCREEN_MULTITOUCH) &&
                    !pm.hasSystemFeature(PackageManager.FEATURE_FAKETOUCH_MULTITOUCH_DISTINCT));
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            settings.setDisplayZoomControls(true);
        }

        settings.setDefaultFontSize(16);
        settings.setDefaultFixedFontSize(13);

        settings.setNeedInitialFocus(false);

        settings.setUseWideViewPort(true);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            settings.setEnableSmoothTransition(true);
            settings.setAllowContentAccess(false);
        }

        settings.setAppCacheEnabled(true);
        settings.setDatabaseEnabled(true);
        settings.setDomStorageEnabled(true);
        // 1024 * 1024 * 50 = 52,428,800 bytes, which is 50 MB.
        settings.setAppCacheMaxSize(1024 * 1024 * 50);
        // Mode 0 is Context.MODE_PRIVATE, and getDir creates each directory if it is absent.
        settings.setAppCachePath(getContext().getDir("appcache", 0).getPath());
        settings.setDatabasePath(getContext().getDir("databases", 0).getPath());
        settings.setGeolocationDatabasePath(getContext().getDir("geolocation", 0).getPath());

        if (SystemUtils.isSupported()) {
            try {
                // The method is looked up by name at runtime, so a missing method throws
                // NoSuchMethodException. The catch absorbs that along with any invocation failure,
                // and the setup already applied stays in effect.
                Method method = settings.getClass().getMethod("enablePlatformNotifications");
                if (null != method) {
                    method.invoke(settings);
                }
            } catch (Exception e) {
                e.getMessage();
                LogHub.debug();
            }
        }
    }
}
