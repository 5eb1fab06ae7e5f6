/*
 * Shows a web page in a WebView under a custom bar with a back button and the page's title. The
 * intent's url, navColor and titleColor extras are read once in onCreate. Back first steps through
 * the web history, and the WebView is destroyed along with the activity.
 */
package com.garvolio.oops.credit;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.garvolio.oops.R;

/**
 * 积分商城页: 打开 url, 导航栏颜色取 navColor, 标题颜色取 titleColor, 标题随网页标题变化.
 */
public class CreditActivity extends Activity {

    /**
     * 网页里的分享与登录交给实现者处理.
     */
    public interface WebShareListener {
        void showShareInfoDialog(WebView webView, String webUrl, String imageUrl, String title, String desc);

        void openFromWebView(WebView webView);
    }

    private WebView webView;
    private TextView titleView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_credit);
        View navBar = findViewById(R.id.credit_nav_bar);
        titleView = (TextView) findViewById(R.id.credit_title);
        TextView backView = (TextView) findViewById(R.id.credit_back);
        webView = (WebView) findViewById(R.id.credit_webview);

        String navColor = getIntent().getStringExtra("navColor");
        String titleColor = getIntent().getStringExtra("titleColor");
        // A missing color leaves the layout's default; a string Color.parseColor cannot read
        // throws and stops onCreate.
        if (navColor != null) {
            navBar.setBackgroundColor(Color.parseColor(navColor));
        }
        if (titleColor != null) {
            titleView.setTextColor(Color.parseColor(titleColor));
            backView.setTextColor(Color.parseColor(titleColor));
        }
        backView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        // JavaScript and DOM storage are turned on so the loaded pages can run scripts and keep
        // local storage.
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setDomStorageEnabled(true);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Every link is loaded in this same WebView instead of being handed to the system.
                view.loadUrl(url);
                return true;
            }
        });
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onReceivedTitle(WebView view, String title) {
                // The bar title follows each loaded page's own title.
                titleView.setText(title);
            }
        });
        String url = getIntent().getStringExtra("url");
        if (url != null) {
            webView.loadUrl(url);
        }
    }

    @Override
    public void onBackPressed() {
        // Back goes back in the web history while there is one, and only then closes the activity.
        if (webView != null && webView.canGoBack()) {
            webView.goBack();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onDestroy() {
        if (webView != null) {
            // Releases the WebView's resources before the activity is torn down.
            webView.destroy();
        }
        super.onDestroy();
    }
}
