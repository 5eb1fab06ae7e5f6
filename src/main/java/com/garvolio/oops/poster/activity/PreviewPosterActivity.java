/*
 * Shows a web page, given by the "url" extra, in a WebView and requires a non-blank "from" extra,
 * which also decides whether the edit button, the title and the exhibit share button appear.
 * onCreate wires the views, installs PosterWebViewClient and PosterChromeClient, and registers an
 * OopsJsInteraction bridge whose host lets page script open a throttled ShareDialog. The web
 * clients turn page start, finish, error and progress into uiHandler messages or posts that show,
 * update or hide the progress bar. Share choices from the dialogs go to shareListener, which
 * reports them and reloads the page for action 13, and onDestroy blanks and clears the WebView.
 */
package com.garvolio.oops.poster.activity;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.support.design.widget.FloatingActionButton;
import android.view.View;
import android.view.Window;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.garvolio.infrastructure.log.LogHub;
import com.garvolio.infrastructure.ui.base.BaseSwipeActivity;
import com.garvolio.infrastructure.util.DelegatingClickListener;
import com.garvolio.infrastructure.util.NavigationBarUtil;
import com.garvolio.infrastructure.util.StringUtils;
import com.garvolio.oops.R;
import com.garvolio.oops.common.AppNavigator;
import com.garvolio.oops.common.DialogBuilder;
import com.garvolio.oops.poster.model.PopularExhibitPoster;
import com.garvolio.oops.share.ShareCallback;
import com.garvolio.oops.share.ShareDialog;
import com.garvolio.oops.share.model.MenuType;
import com.garvolio.oops.share.model.ShareObject;
import com.garvolio.oops.stat.EventReporter;
import com.garvolio.oops.web.kit.FansWebView;
import com.garvolio.oops.web.kit.OopsJsInteraction;
import com.garvolio.oops.web.kit.WebViewHost;
import com.garvolio.oops.web.kit.model.ShareMoreObject;

import java.util.ArrayList;

/**
 * Implements View.OnClickListener so the back button's DelegatingClickListener can route taps to
 * onClick below.
 */
public class PreviewPosterActivity extends BaseSwipeActivity implements View.OnClickListener {
    /**
     * Package-visible so the anonymous WebViewHost and the web clients can reach it; onResume and
     * onDestroy null-check it because onCreate can return before assigning it.
     */
    WebView webView;
    private TextView titleView;
    private View backButton;
    private ProgressBar loadingProgressBar;
    private View shareButton;
    /**
     * Holds this activity so anonymous classes can call runOnUiThread and showDialog on it; set in
     * onCreate after setContentView.
     */
    Activity activity;
    private FloatingActionButton editPosterButton;
    private OopsJsInteraction jsInteraction;
    /**
     * One dialog reused across share requests from page script; created lazily in showShareDialog
     * and dismissed before being reconfigured if it is still visible.
     */
    ShareDialog shareDialog;
    /**
     * Built in the instance initializer, so it exists before onCreate runs; the no-argument
     * Handler binds to the looper of the thread constructing the activity.
     */
    private Handler uiHandler;

    {
        uiHandler = new Handler() {

            @Override
            public final void handleMessage(Message message) {

                // Message codes: 1 shows the progress bar (sent by onPageStarted), 2 hides it
                // (onPageFinished and onReceivedError), 4 finishes the activity; the null checks
                // cover messages arriving before onCreate has found the bar.
                switch (message.what) {
                    case 1:
                        if (loadingProgressBar != null) {
                            loadingProgressBar.setVisibility(View.VISIBLE);
                        }
                        break;
                    case 2:

                        if (loadingProgressBar != null) {
                            loadingProgressBar.setVisibility(View.GONE);
                        }

                        break;
                    case 4:

                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                finish();
                            }
                        });
                        break;

                }

                super.handleMessage(message);
            }

        };
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Launch precondition: without a non-blank "from" extra the method returns right after
        // super.onCreate, so no layout is set and the view fields stay null.
        if ((getIntent() == null || !getIntent().hasExtra("from") || StringUtils
                .isBlank(getIntent().getStringExtra("from")))){
            new IllegalArgumentException(
                    "intent value of  \"from\" should not be null or empty");
            return;
        }
        // On devices where NavigationBarUtil reports a smart bar, its navigation bar is hidden
        // through the decor view.
        if (NavigationBarUtil.isSmartBarPresent()) {
            NavigationBarUtil.hideNavigationBar(getWindow().getDecorView());
        }

        setContentView(R.layout.activity_preview_poster);
        activity = this;

        Window window = getWindow();

        if (window != null) {
            View decorView = window.getDecorView();
            if (decorView != null) {
                // Keeps the screen from turning off while this window shows the poster.
                decorView.setKeepScreenOn(true);
            }
        }

        this.webView = ((WebView) findViewById(R.id.webView));


        // Only a FansWebView gets initialize(); any other WebView from the layout is used as is.
        if (this.webView instanceof FansWebView) {
            ((FansWebView) this.webView).initialize();
        }
        backButton = findViewById(R.id.back);

        loadingProgressBar = (ProgressBar) findViewById(R.id.loading_process_dialog_progressBar);
        // A max of 10000 pairs with onProgressChanged, which multiplies WebView progress (0 to
        // 100) by 100, so a full load maps exactly to the max.
        this.loadingProgressBar.setMax(10000);

        shareButton = findViewById(R.id.share);
        titleView=(TextView)findViewById(R.id.title);

        backButton.setOnClickListener(new DelegatingClickListener(this));

        editPosterButton = (FloatingActionButton) findViewById(R.id.editPoster);
        // Tints the edit button black at alpha 0xE5, that is 229 of 255.
        this.editPosterButton.setBackgroundTintList(ColorStateList.valueOf(
                Color.argb(0xE5, 0, 0, 0)
        ));
        // Route handling: "edit" keeps the edit button; any other route hides it, and only
        // "exhibit_poster_list" also sets the title and, when a PopularExhibitPoster extra is
        // present, shows a share button for it.
        String route = getIntent().getStringExtra("from");
        if (!"edit".equals(route)) {
            this.editPosterButton.setVisibility(View.GONE);
            if ("exhibit_poster_list".equals(route)) {
                String mTitle = getIntent().getStringExtra("title");
                if (StringUtils.isNotBlank(mTitle)){
                    titleView.setText(mTitle);
                    // Selecting the TextView is what lets a marquee ellipsize scroll a long title.
                    titleView.setSelected(true);
                }
                if (getIntent().hasExtra("exhibit_poster") && getIntent().getParcelableExtra("exhibit_poster")!=null){
                    shareButton.setVisibility(View.VISIBLE);
                    // Final so the click listener can capture it; each tap builds a fresh
                    // ShareDialog for this poster with MenuType.ACTION_EXHIBIT_POSTER and
                    // shareListener.
                    final PopularExhibitPoster exhibitPoster = (PopularExhibitPoster) getIntent().getParcelableExtra("exhibit_poster");
                    shareButton.setOnClickListener(new DelegatingClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            ShareDialog dialog = new ShareDialog();
                            dialog.setTargetActions(exhibitPoster, MenuType.ACTION_EXHIBIT_POSTER,shareListener);
                            dialog.showDialog(PreviewPosterActivity.this);
                        }
                    }));
                }
            }
        }

        final WebView webview = webView;
        webview.setWebViewClient(new PosterWebViewClient());
        webview.setWebChromeClient(new PosterChromeClient());
        // The host hands OopsJsInteraction this activity and its WebView, and handles share
        // requests coming from page script.
        jsInteraction = new OopsJsInteraction(new WebViewHost() {
            // Throttle state: 0 means no request handled yet; after that a request is handled only
            // if more than minIntervalMillis have passed since the last handled one.
            private long lastShareTime = 0;
            private int minIntervalMillis = 1000;

            @Override
            public Activity getActivity() {
                return PreviewPosterActivity.this;
            }

            @Override
            public WebView getWebView() {
                return PreviewPosterActivity.this.webView;
            }

            @Override
            public void showShareDialog(ShareMoreObject shareMoreObject) {
                // The first request always proceeds. Example: handled at 5000 ms elapsed time, a
                // request at 5600 ms is dropped (600 is not over 1000), and one at 6200 ms
                // proceeds and becomes the new reference.
                if (lastShareTime == 0){
                    // The timestamp is set before the null and empty checks, so a request that
                    // turns out empty still starts the 1000 ms window.
                    lastShareTime = SystemClock.elapsedRealtime();
                    if (shareMoreObject != null) {
                        ShareObject shareData = shareMoreObject.getShareData();
                        //更新控件状态和赋值开始

                        ArrayList<Integer> menuTypes = new ArrayList<>();
                        // Menu codes: 13 when the page asks for refresh, which shareListener turns
                        // into a reload; 6 when it asks for copy link.
                        if (shareMoreObject.isRefresh()) {
                            menuTypes.add(13);
                        }
                        if (shareMoreObject.isCopyLink()) {
                            menuTypes.add(6);
                        }
                        // menus stays null when neither flag is set, and isActionsNull below
                        // treats null like an empty array.
                        int[] menus = null;
                        if (menuTypes.size()<=0){
                        }else {
                            menus=StringUtils.toIntArray(menuTypes);
                        }

                        // Share data counts as absent when its title is blank, whatever its other
                        // fields hold.
                        boolean isShareDataNull = shareData == null || StringUtils.isBlank(shareData.title);
                        boolean isActionsNull = menus == null || menus.length <= 0;
                        // With neither a titled target nor extra actions there is nothing to show,
                        // so the request ends here.
                        if (isShareDataNull && isActionsNull) {
                            return;
                        }
                        if (shareDialog == null) {
                            shareDialog = new ShareDialog();
                        } else if (shareDialog.isVisible()) {
                            shareDialog.dismiss();
                        }


                        // Chooses the dialog setup: actions only, target only, or both; only the
                        // actions-only and the combined paths hand shareListener to the dialog.
                        if (isShareDataNull && !isActionsNull) {
                            shareDialog.setActions(menus, shareListener);
                        } else if (!isShareDataNull && isActionsNull) {
                            shareDialog.setTarget(shareData);
                        } else {
                            shareDialog.setTargetActions(shareData, menus,shareListener);
                        }
                        // After a share, a non-blank sharedWebCallback is passed back to the
                        // page's global shared_callback function on the UI thread, escaped by
                        // toJsStringLiteral so quotes and other punctuation in it stay inside the
                        // JavaScript string.
                        shareDialog.setShareListener(new ShareDialog.EmptyShareListener() {
                            @Override
                            public void onShare(ShareObject shareObject) {
                                if (!StringUtils.isBlank(shareObject.sharedWebCallback)) {
                                    final String cb = shareObject.sharedWebCallback;
                                    activity.runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            webView.loadUrl("javascript:shared_callback(" + toJsStringLiteral(cb) + ")");
                                        }
                                    });
                                }
                            }
                        });

                        //更新控件状态和赋值结束
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {

                                // Showing goes through runOnUiThread because this method may be
                                // called off the UI thread, such as from the JavaScript bridge.
                                shareDialog.showDialog(activity);

                            }
                        });
                    }
                }else {
                    // Later requests run the same steps as the first-request branch, gated by the
                    // elapsed-time check.
                    long thisTime = SystemClock.elapsedRealtime();
                    // The comparison is strict, so a request exactly 1000 ms after the last
                    // handled one is still dropped.
                    if (thisTime-lastShareTime > minIntervalMillis) {
                        lastShareTime = thisTime;
                        if (shareMoreObject != null) {
                            ShareObject shareData = shareMoreObject.getShareData();
                            //更新控件状态和赋值开始

                            ArrayList<Integer> menuTypes = new ArrayList<>();
                            if (shareMoreObject.isRefresh()) {
                                menuTypes.add(13);
                            }
                            if (shareMoreObject.isCopyLink()) {
                                menuTypes.add(6);
                            }
                            int[] menus = null;
                            if (menuTypes.size()<=0){
                            }else {
                                menus=StringUtils.toIntArray(menuTypes);
                            }

                            boolean isShareDataNull = shareData == null || StringUtils.isBlank(shareData.title);
                            boolean isActionsNull = menus == null || menus.length <= 0;
                            if (isShareDataNull && isActionsNull) {
                                return;
                            }
                            if (shareDialog == null) {
                                shareDialog = new ShareDialog();
                            } else if (shareDialog.isVisible()) {
                                shareDialog.dismiss();
                            }


                            if (isShareDataNull && !isActionsNull) {
                                shareDialog.setActions(menus, shareListener);
                            } else if (!isShareDataNull && isActionsNull) {
                                shareDialog.setTarget(shareData);
                            } else {
                                shareDialog.setTargetActions(shareData, menus,shareListener);
                            }
                            shareDialog.setShareListener(new ShareDialog.EmptyShareListener() {
                                @Override
                                public void onShare(ShareObject shareObject) {
                                    if (!StringUtils.isBlank(shareObject.sharedWebCallback)) {
                                        final String cb = shareObject.sharedWebCallback;
                                        activity.runOnUiThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                webView.loadUrl("javascript:shared_callback(" + toJsStringLiteral(cb) + ")");
                                            }
                                        });
                                    }
                                }
                            });

                            //更新控件状态和赋值结束
                            activity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {

                                    shareDialog.showDialog(activity);

                                }
                            });
                        }


                    }
                }

            }
        });
        // Page script reaches jsInteraction under the global name WebViewJavascriptBridge; it is
        // registered before loadUrl so the first page load already sees it.
        webView.addJavascriptInterface(jsInteraction, "WebViewJavascriptBridge");

        // The "url" extra is loaded as given, with no check of its own.
        String extra = getIntent().getStringExtra("url");
        webview.loadUrl(extra);
    }

    /**
     * Receives the chosen action from the share dialogs; each choice is reported with an empty
     * second argument, and action 13 reloads the current page.
     */
    ShareCallback shareListener=new ShareCallback() {
        @Override
        public void onSelected(int actionType) {
            EventReporter.reportShareEvent(actionType, "");
            switch (actionType){
                // refresh action
                case 13:
                    webView.reload();
                    break;
            }
        }
    };


    private static String toJsStringLiteral(String value) {
        StringBuilder sb = new StringBuilder(value.length() + 2);
        sb.append('\'');
        for (int i = 0; i < value.length(); i++) {
            char c = value.charAt(i);
            if ((c >= 'a' && c <= 'z') || (c >= 'A' && c <= 'Z') || (c >= '0' && c <= '9')) {
                sb.append(c);
            } else {
                // OR-ing with 0x10000 forces five hex digits, so substring(1) leaves four
                // zero-padded ones: a quote (0x27) gives "10027", then "0027".
                sb.append("\\u").append(Integer.toHexString(c | 0x10000).substring(1));
            }
        }
        sb.append('\'');
        return sb.toString();
    }

    /**
     * Starts EditActivity with the intent's pid (0 if absent) and action "post_preview_edit" only
     * when the route is non-blank and not "edit"; the activity finishes in every case, so with
     * route "edit" it just closes.
     */
    public void onEditPosterClick(View view) {
        String route = getIntent().getStringExtra("from");
        if (StringUtils.isNotBlank(route) && !route.equals("edit")){
            Intent intent = new Intent(this, EditActivity.class);
            intent.putExtra("pid", getIntent().getIntExtra("pid", 0));
            intent.putExtra("action", "post_preview_edit");
            startActivity(intent);
        }
        finish();
    }

    /**
     * Empty implementation of the base class hook; all setup happens in onCreate.
     */
    @Override
    public final void initContent() {
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Forwards resume to the WebView, which is null when onCreate returned early.
        if (webView != null) {
            webView.onResume();
        }

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (this.webView != null) {
            // Teardown runs after super.onDestroy: load a blank page, then clear the cache (disk
            // files too, because of the true flag), form data, history, find matches, SSL choices
            // and focus.
            this.webView.loadUrl("about:blank");
            this.webView.clearAnimation();
            this.webView.clearCache(true);
            this.webView.clearChildFocus(this.webView);
            this.webView.clearDisappearingChildren();
            this.webView.clearFocus();
            this.webView.clearFormData();
            this.webView.clearHistory();
            this.webView.clearMatches();
            this.webView.clearSslPreferences();
            this.webView.clearView();
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }
    @Override
    public void onClick(View v) {

        // Only R.id.back is handled, by finishing the activity.
        switch (v.getId()) {
            case R.id.back:

                finish();
                break;
            default:
                break;
        }

    }
    /**
     * Reads the outer loadingProgressBar and uiHandler, so its callbacks rely on onCreate having
     * set them up.
     */
    final class PosterChromeClient extends WebChromeClient {

        public final void onProgressChanged(WebView view, final int progress) {

            // Posted through uiHandler so the bar is updated on the handler's thread. Example:
            // progress 45 shows the bar at 4500 of 10000; progress 100 gives 10000, equal to the
            // max, and hides it.
            uiHandler.post(new Runnable() {

                public final void run() {

                    // Any Throwable from the bar update is caught here so it does not escape the
                    // posted Runnable.
                    try {

                        if (progress * 100 == PreviewPosterActivity.this.loadingProgressBar.getMax()) {

                            loadingProgressBar.setVisibility(View.GONE);

                        } else {

                            loadingProgressBar.setVisibility(View.VISIBLE);
                            loadingProgressBar.setProgress(progress * 100);

                        }

                    } catch (Throwable t) {

                        t.toString();

                        LogHub.disableTrees();
                    }

                }

            });

        }

        /**
         * When the page asks to close its window, the activity finishes on the UI thread.
         */
        public final void onCloseWindow(WebView view) {

            runOnUiThread(new Runnable() {

                public final void run() {
                    finish();

                }
            });

            super.onCloseWindow(view);
        }

        /**
         * Shows a JavaScript alert in a non-cancelable MaterialDialog; returning true tells the
         * WebView the app handles it, so the result must be settled: positive confirms, while
         * negative and dismiss cancel.
         */
        public final boolean onJsAlert(WebView view, String url,
                                       String message,
                                       final JsResult result) {

            LogHub.all();

            DialogBuilder.create(
                    new MaterialDialog.Builder(PreviewPosterActivity.this).title("")
                            .content(message).negativeText("")
                            .positiveText("").cancelable(false)
                            .dismissListener(new DialogInterface.OnDismissListener() {

                                public final void onDismiss(DialogInterface dialog) {
                                    result.cancel();
                                }

                            })
                            .onNegative(
                                    new MaterialDialog.SingleButtonCallback() {

                                        public final void onClick(MaterialDialog materialDialog, com.afollestad.materialdialogs.DialogAction dialogAction) {
                                            result.cancel();
                                        }
                                    })
                            .onPositive(
                                    new MaterialDialog.SingleButtonCallback() {

                                        public final void onClick(MaterialDialog materialDialog, com.afollestad.materialdialogs.DialogAction dialogAction) {
                                            result.confirm();
                                        }

                                    })

            ).show();

            return true;
        }

    }

    /**
     * Routes navigation by scheme: "oops" goes to AppNavigator, http and https load in the
     * WebView, and anything else becomes an ACTION_VIEW intent.
     */
    final class PosterWebViewClient extends WebViewClient {
        @Override
        public final boolean shouldOverrideUrlLoading(WebView webView, String url) {

            LogHub.all();

            Uri uri = Uri.parse(url);
            String scheme = uri.getScheme();
            if ("oops".equals(scheme)) {

                LogHub.all();
                AppNavigator.openUri(activity, url);
                return true;

            }

            if ("http".equals(scheme) || "https".equals(scheme)) {
                // The stock WebViewClient returns false here, so the WebView loads the link
                // itself.
                return super.shouldOverrideUrlLoading(webView, url);
            }

            // Other schemes go to whatever app handles them; with no handler the
            // ActivityNotFoundException is ignored, and returning true still stops the WebView
            // from loading the link.
            Intent intent = new Intent(Intent.ACTION_VIEW, uri);

            try {

                startActivity(intent);

            } catch (ActivityNotFoundException e) {

            }

            return true;

        }

        @Override
        public final void onPageStarted(WebView webView, String url, Bitmap bitmap) {
            // Message 1 shows the progress bar at the start of each page load.
            uiHandler.sendEmptyMessage(1);
            super.onPageStarted(webView, url, bitmap);
        }

        @Override
        public final void onPageFinished(WebView webView, String url) {
            super.onPageFinished(webView, url);
            // Message 2 hides the bar both on finish and on error, so a failed load does not leave
            // it showing.
            uiHandler.sendEmptyMessage(2);
        }

        @Override
        public final void onReceivedError(WebView webView, int errorCode,
                                          String description, String failingUrl) {
            super.onReceivedError(webView, errorCode, description, failingUrl);
            uiHandler.sendEmptyMessage(2);
        }

    }

}
