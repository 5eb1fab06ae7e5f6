/*
 * WebView with a transparent background, configured once via initialize. It turns zoom off, sets
 * default font sizes of 30, disables the HTTP cache, enables JavaScript and DOM storage, and uses
 * overview mode with a wide viewport. setupWebView is final, so subclasses inherit this setup
 * unchanged.
 */
package com.garvolio.oops.web.kit;

import android.content.Context;
import android.webkit.WebSettings;

public class VideoWebView extends BasicWebView {
    public VideoWebView(Context context) {
        super(context);
    }

    @Override
    protected final void setupWebView() {
        setBackgroundColor(0x00000000);
        WebSettings setting = getSettings();

        setting.setSupportZoom(false);
        setting.setUseWideViewPort(false);
        setting.setDefaultFontSize(30);
        setting.setDefaultFixedFontSize(30);
        setting.setCacheMode(WebSettings.LOAD_NO_CACHE);            //关闭webview中缓存
        setting.setJavaScriptEnabled(true);                            //启用 JavaScript
        setting.setDomStorageEnabled(true);
        setting.setLoadWithOverviewMode(true);
        setting.setUseWideViewPort(true);

    }
}
