/*
 * Plays a video in a full-screen WebView by loading a bundled HTML player page chosen by the site
 * type in the launching Intent. It hands that page the screen size and the video id through a
 * JavaScript bridge. VideoWebViewClient posts message 1 to the Handler when a page starts and
 * message 2 when it finishes or fails, so the progress bar shows only while a page loads. The
 * lifecycle methods pause and resume the WebView along with the activity, and onDestroy tears it
 * down.
 */
package com.garvolio.oops.web;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import com.garvolio.infrastructure.log.LogHub;
import com.garvolio.infrastructure.ui.widget.CircularProgressBar;
import com.garvolio.infrastructure.util.ScreenUtil;
import com.garvolio.infrastructure.util.StringUtils;
import com.garvolio.oops.R;
import com.garvolio.oops.postandnews.tools.AndroidToJs;
import com.garvolio.oops.web.kit.VideoWebView;

import java.util.HashMap;

/**
 * 视频播放和显示
 *
 */
public class FansVideoWebActivity extends Activity {
    private RelativeLayout rootView;
    /**
     * 视频宽度（屏幕宽度）
     */
    private int videoWidth;

    /**
     * 视频高度（屏幕高度）
     */
    private int videoHeight;

    /**
     * 视频源id
     */
    private String videoSourceId;

    /**
     * 显示webview的容器
     */
    private FrameLayout webContainer;

    /**
     * 视频网站类型
     */
    private int siteType;
    private WebView webView;
    private Handler handler;

    CircularProgressBar progressBar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_video_layout);

        Window window = getWindow();
        if (window != null) {
            View view = window.getDecorView();
            if (view != null) {
                //防锁屏
                view.setKeepScreenOn(true);
            }
        }


        // The screen dimensions become the video size handed to the page; for example, a 1080 by
        // 1920 screen is sent as the strings 1080 and 1920.
        videoWidth = ScreenUtil.getScreenWidth();
        videoHeight = ScreenUtil.getScreenHeight();

        rootView = (RelativeLayout) findViewById(R.id.rootView);

        webContainer = (FrameLayout) findViewById(R.id.web_container);
        progressBar = (CircularProgressBar) findViewById(R.id.progressBar);
        // The WebView is built with the application context and added to webContainer in code;
        // onDestroy removes it from that container before destroying it.
        webView = new VideoWebView(getApplicationContext());
        webContainer.addView(webView);


        // The instanceof test is false only when the extra is absent, which leaves videoSourceId
        // null; the map below then sends an empty string in its place.
        if (getIntent().getStringExtra("video_source_id") instanceof String) {
            videoSourceId = getIntent().getStringExtra("video_source_id");
        }
        siteType = getIntent().getIntExtra("video_site_type",0);
        webView.setWebChromeClient(new WebChromeClient());
        webView.setWebViewClient(new VideoWebViewClient());

        // If the extra is missing, siteType defaults to 0 and picks the first page. Only 0 and 2
        // load a page; any other value leaves the WebView empty.
        switch (siteType) {
            case 0:
                webView.loadUrl("file:///android_asset/videoplayerYouKu.html");
                break;
            case 2:
                webView.loadUrl("file:///android_asset/videoplayerTudou.html");
                break;

        }

        HashMap maps = new HashMap();
        maps.put("client_video_width", videoWidth + "");
        maps.put("client_video_height", videoHeight + "");
        maps.put("client_video_id", StringUtils.isNotBlank(videoSourceId) ? videoSourceId : "");
        maps.put("client_id", "YOUR_CLIENT_ID");       // 你的应用APPKEY
        maps.put("client_secret", "YOUR_CLIENT_SECRET"); //APPSecret

        // Exposes the map to the page's script through an object named AndroidToJs.
        webView.addJavascriptInterface(new AndroidToJs(getApplicationContext(), maps), "AndroidToJs");
        // The Handler is created on the UI thread in onCreate, so messages from the client
        // callbacks change the progress bar on that thread; what 1 shows it and 2 hides it.
        handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {

                super.handleMessage(msg);
                switch (msg.what) {
                    case 1://开启进度条
                        if (progressBar != null) {
                            progressBar.setVisibility(View.VISIBLE);
                        }
                        break;
                    case 2://关闭进度条
                        if (progressBar != null) {
                            progressBar.setVisibility(View.GONE);
                        }
                        break;
                }
            }
        };

    }

    @Override
    protected void onResume() {
        super.onResume();
        // pauseTimers and resumeTimers act on all WebViews in the process, so the timers stopped
        // in onPause must be restarted here.
        webView.onResume();
        webView.resumeTimers();
    }

    @Override
    protected void onPause() {
        super.onPause();
        webView.onPause();
        webView.pauseTimers();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Loading about:blank first stops the player page before the clients are detached and the
        // view is destroyed.
        webView.loadUrl("about:blank");
        webView.stopLoading();
        webView.setWebChromeClient(null);
        webView.setWebViewClient(null);
        rootView.removeAllViews();
        webContainer.removeAllViews();
        webView.removeAllViews();
        webView.destroy();

        webView = null;
    }


    public final class VideoWebViewClient extends WebViewClient {

        /**
         * Returning true tells the WebView not to load the requested URL itself, so following a
         * link inside the player page does not navigate away.
         */
        @Override
        public final boolean shouldOverrideUrlLoading(WebView view, String url) {
            LogHub.uprootAll();
            return true;
        }


        @Override
        public final void onPageStarted(WebView view, String url, Bitmap favicon) {
            handler.sendEmptyMessage(1);
            super.onPageStarted(view, url, favicon);
        }

        @Override
        public final void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            handler.sendEmptyMessage(2);
        }

        /**
         * On a load error the page is replaced with about:blank and the progress bar is hidden.
         */
        @Override
        public final void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            super.onReceivedError(view, errorCode, description, failingUrl);
            webView.loadUrl("about:blank");
            handler.sendEmptyMessage(2);
        }


    }
}
