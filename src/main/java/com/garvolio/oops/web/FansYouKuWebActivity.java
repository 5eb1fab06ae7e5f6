/*
 * Shows a web video page in a full-screen WebView, loading the URL passed in the launching Intent
 * under the key url. onCreate builds the WebView and a Handler on the UI thread.
 * YoukuWebViewClient sends message 1 when a page starts and 2 when it finishes or fails, and the
 * Handler shows or hides the progress bar to match. onPause and onResume pause and resume the
 * WebView with the activity, and onDestroy blanks, detaches and destroys it.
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
import android.webkit.URLUtil;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import com.garvolio.infrastructure.log.LogHub;
import com.garvolio.infrastructure.ui.widget.CircularProgressBar;
import com.garvolio.oops.R;
import com.garvolio.oops.web.kit.YoukuWebView;

/***
 *
 * 显示优酷视频页面
 */
public class FansYouKuWebActivity extends Activity implements View.OnClickListener {
    private WebView webView;
    private RelativeLayout rootView;
    private Handler handler;
    /**
     * 保存视频对应的加载旋转条对象
     */
    CircularProgressBar progressBar;

    /**
     * 显示webview的容器
     */
    private FrameLayout webContainer;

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

        rootView = (RelativeLayout) findViewById(R.id.rootView);
        progressBar = (CircularProgressBar) findViewById(R.id.progressBar);
        webContainer = (FrameLayout) findViewById(R.id.web_container);
        // The WebView is built with the application context and placed inside webContainer;
        // onDestroy removes it from there before destroying it.
        webView = new YoukuWebView(getApplicationContext());
        webContainer.addView(webView);
        webView.setWebChromeClient(new WebChromeClient());
        webView.setWebViewClient(new YoukuWebViewClient());

        // The Handler is assigned before loadUrl, so it already exists when the client's page
        // callbacks send messages to it.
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

        String video_url = getIntent().getStringExtra("url");
        // isNetworkUrl is true only for http and https URLs; a null, empty or other-scheme url
        // loads nothing, and the screen stays blank.
        if (URLUtil.isNetworkUrl(video_url)) {
            webView.loadUrl(video_url);
        }
    }


    @Override
    protected void onResume() {
        super.onResume();
        webView.onResume();
        webView.resumeTimers();
    }

    @Override
    protected void onPause() {

        super.onPause();
        // pauseTimers halts timers for every WebView in the process, so onResume must call
        // resumeTimers to restart them.
        webView.onPause();
        webView.pauseTimers();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The page is blanked before the clients are detached, so the video stops before the
        // WebView is removed and destroyed.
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

    @Override
    public void onClick(View v) {

    }

    /**
     * 优酷页面的WebViewClient
     */
    public final class YoukuWebViewClient extends WebViewClient {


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

        @Override
        public final void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            // A failed load replaces the page with about:blank and hides the progress bar.
            super.onReceivedError(view, errorCode, description, failingUrl);

            webView.loadUrl("about:blank");
            handler.sendEmptyMessage(2);

        }


    }
}
