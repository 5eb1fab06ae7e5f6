/*
 * Runs an in-app browser: a WebView with a title bar, progress bar, back, close and share buttons,
 * and an error overlay. initViews binds the views and installs the page, chrome and download
 * handlers; onSwipeDisable then creates the main-thread Handler, reads the launch extras, attaches
 * the JavaScript bridge and loads the URL, so initViews must have run first because that step uses
 * webView. The WebView callbacks and the runtime event listener drive the UI by posting messages
 * 1, 2, 4 and 5 to that Handler. Page state shared across callbacks (currentUrl, showingErrorPage,
 * pageLoaded and the click de-duplication fields) decides what the share, refresh and back actions
 * do.
 */
package com.garvolio.oops.web;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.webkit.DownloadListener;
import android.webkit.JsResult;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import cmb.pb.util.CMBKeyboardFunc;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.garvolio.infrastructure.app.AppRuntime;
import com.garvolio.infrastructure.log.LogHub;
import com.garvolio.infrastructure.runtime.event.EventBus;
import com.garvolio.infrastructure.runtime.event.EventReceiver;
import com.garvolio.infrastructure.ui.base.BaseSwipeActivity;
import com.garvolio.infrastructure.util.DelegatingClickListener;
import com.garvolio.infrastructure.util.StringUtils;
import com.garvolio.oops.FansDownloadService;
import com.garvolio.oops.R;
import com.garvolio.oops.barcode.CaptureActivity;
import com.garvolio.oops.common.AppNavigator;
import com.garvolio.oops.common.CommonUtils;
import com.garvolio.oops.common.DialogBuilder;
import com.garvolio.oops.common.ToastBuilder;
import com.garvolio.oops.goods.GoodsCallback;
import com.garvolio.oops.share.ShareCallback;
import com.garvolio.oops.share.ShareDialog;
import com.garvolio.oops.share.model.ShareObject;
import com.garvolio.oops.web.kit.BasicWebView;
import com.garvolio.oops.web.kit.OopsJsInteraction;
import com.garvolio.oops.web.kit.WebViewHost;
import com.garvolio.oops.web.kit.model.ShareMoreObject;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

/**
 * App内部浏览器
 */
@SuppressLint("SetJavaScriptEnabled") public class FansWebActivity extends BaseSwipeActivity implements View.OnClickListener, GoodsCallback{
    /**
     * Created on first use in showShareDialog and then reused; if it is still visible when a new
     * request arrives, it is dismissed before being set up again.
     */
    ShareDialog shareDialog;

    /**
     * Handles the action codes the dialog reports back; the codes are the same ones
     * showShareDialog puts in the action list (13 for refresh, 6 for copy link).
     */
    ShareCallback shareListener = new ShareCallback() {

        @Override
        public void onSelected(int action) {
            switch (action) {

                case 13: {
                    // 刷新
                    refreshOrGoBack();
                    break;
                }

                case 6: {
                    // 复制链接
                    CommonUtils.copyToClipboard(hostActivity, currentUrl);
                    break;
                }

                default: {
                    break;
                }
            }
        }
    };

    /**
     * Last known page address; set to the launch URL first, then to every URL that finishes
     * loading, including the about:blank loaded after an error.
     */
    private String currentUrl;

    /**
     * One hour in milliseconds (60 × 60 × 1000 = 3,600,000), used to compute the cutoff time for
     * cache cleanup.
     */
    private final static long maxCacheAgeMs = 60 * 60 * 1000;
    /**
     * Request codes that onActivityResult uses to route results: 1 answers onShowFileChooser, 11
     * answers FileChooserHelper, 2 answers the goods scanner.
     */
    private static final int UPLOAD_SELECTFILE_RESULTCODE = 1;
    private static final int CHOOSER_REQUEST_RESULTCODE = 11;
    private static final int REQUEST_CODE_CAPTURE = 2;
    public WebView webView;
    private View errorView;
    private TextView titleView;
    private ImageView backButton;
    private ImageView shareButton;
    private ImageView closeButton;
    private ProgressBar progressBar;
    private boolean ifDownCancelAllow = false;
    /**
     * When true, message 4 finishes the activity once a download starts; it is then reset so only
     * the first download closes the page.
     */
    private boolean ifCloseWapAuto = false;
    /**
     * File name passed to the download service; stays null when the launch intent has no
     * "downfilename" extra.
     */
    private String downfilename;
    /**
     * Holds "file:" plus the absolute path of the temp photo from onShowFileChooser; used when the
     * camera returns RESULT_OK with no intent.
     */
    private String photoPath;
    /**
     * Set in onReceivedError and cleared by back navigation or refreshOrGoBack; while true,
     * onPageStarted does no overlay or progress work.
     */
    private boolean showingErrorPage = false;
    /**
     * Read from the "type" extra with default 4; only type 4 shows the progress bar in
     * onProgressChanged.
     */
    private int pageType = 0;
    public boolean isApkUrl = false;
    /**
     * Created in onSwipeDisable; every callback that posts to it needs that to have happened
     * first.
     */
    private Handler handler;
    /**
     * Stored by onResult before the scanner starts and checked again when the scan result comes
     * back.
     */
    private String goodsId;
    private String goodsCode;
    /**
     * Multi-file callback from onShowFileChooser; it gets exactly one value per request and is set
     * to null once answered.
     */
    private ValueCallback<Uri[]> uploadCallback;
    /**
     * Helper for the single-file openFileChooser path; a new one replaces it on every such
     * request.
     */
    private FileChooserHelper fileChooser;
    private OopsJsInteraction oopsJsInteraction;

    Activity hostActivity;

    @Override
    protected int getLayoutId() {
        return R.layout.common_webview_layout;
    }


    @Override
    public void initViews() {
        // Hides the window-level progress indicator; page progress is shown by the progressBar
        // view instead.
        setProgressBarVisibility(false);
        // 当前activity
        hostActivity = this;
        // 当前窗口
        Window window = getWindow();
        if (window != null) {
            View decorView = window.getDecorView();
            if (decorView != null) {
                // Keeps the screen on for as long as this window is shown.
                decorView.setKeepScreenOn(true);
            }
        }
        progressBar = (ProgressBar)findViewById(R.id.loading_process_dialog_progressBar);
        // Max is 10000 so WebView progress (0–100) can be scaled by 100; 45% becomes 4500 and 100%
        // reaches exactly 10000.
        progressBar.setMax(10000);
        backButton = (ImageView)findViewById(R.id.imgBack);
        backButton.setOnClickListener(new DelegatingClickListener(this));
        shareButton = (ImageView) findViewById(R.id.imgShare);
        shareButton.setOnClickListener(new DelegatingClickListener(this));
        closeButton = (ImageView)findViewById(R.id.imgClose);
        closeButton.setOnClickListener(new DelegatingClickListener(this));
        titleView = (TextView)findViewById(R.id.txtTitle);
        errorView = findViewById(R.id.layError);
        errorView.setOnClickListener(new DelegatingClickListener(this));
        titleUpdatable = true;
        // The launching intent must carry extras; getExtras returns null otherwise and the next
        // line would fail.
        Bundle bundle = getIntent().getExtras();
        String webTitle = bundle.getString("name");
        // A blank or missing "name" keeps the layout's default title until the page supplies one.
        if (!StringUtils.isBlank(webTitle)) {
            titleView.setText(webTitle);
        }
        // Must run before the BasicWebView check, since it is what assigns webView.
        initWebView();

        if(webView instanceof BasicWebView) {
            ((BasicWebView)webView).initialize();
        }

        // 注册运行时事件监听
        EventBus.getInstance().register(60000, runtimeListener);
    }

    @Override
    public void onSwipeDisable() {
        // 清理过期的缓存文件
        final File cacheDir = getCacheDir();
        // The second argument is an absolute timestamp: with now = T, files last modified before T
        // − 3,600,000 are deleted, so a 90-minute-old file goes and a 30-minute-old one stays.
        deleteExpiredFiles(cacheDir,System.currentTimeMillis() - maxCacheAgeMs);

        // Built on the calling thread's looper, so message handling runs on the main thread.
        // Codes: 1 shows progress, 2 hides it, 4 closes after a download if asked, 5 goes back in
        // history or closes.
        handler = new Handler() {

            @Override
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    case 1:
                        //webview开始加载页面，显示进度条
                        if (progressBar != null) {
                            progressBar.setVisibility(View.VISIBLE);
                        }
                        break;
                    case 2:
                        //webview结束加载页面，隐藏进度条
                        if (progressBar != null) {
                            progressBar.setVisibility(View.GONE);
                        }
                        break;
                    case 4:
                        if(ifCloseWapAuto){
                            // 开始下载后按需自动关闭页面
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    finish();
                                }
                            });
                            ifCloseWapAuto = false;
                        }
                        break;
                    case 5:
                        // 返回上一页，无法返回时关闭页面
                        if (webView != null) {
                            if (webView.canGoBack()) {
                                webView.goBack();
                                // After the first step back, the close button is revealed so the
                                // user can leave the whole page in one tap.
                                if (closeButton.getVisibility() != View.VISIBLE) {
                                    closeButton.setVisibility(View.VISIBLE);
                                }
                                return;
                            } else {
                                finish();
                            }
                        }
                        break;
                    default:
                        break;
                }
                super.handleMessage(msg);
            }
        };

        Intent intent = getIntent();
        // 是否允许取消下载
        ifDownCancelAllow = intent.getBooleanExtra("downCancelAllow", false);
        // 处理Url
        String url = intent.getStringExtra("url");
        LogHub.clearTrees();
        if (intent.hasExtra("downfilename")) {
            downfilename = intent.getStringExtra("downfilename");
        }
        // 是否自动关闭WAP
        ifCloseWapAuto = intent.getBooleanExtra("closeWapAuto", false);
        // 处理页面类型
        pageType = intent.getIntExtra("type", 4);
        // 标记是否为.apk结尾的链接
        if (url != null && url.endsWith(".apk")) {
            isApkUrl = true;
        } else {
            isApkUrl = false;
        }


        // 与JS交互
        oopsJsInteraction = new OopsJsInteraction(new WebViewHost() {
            @Override
            public Activity getActivity() {
                return FansWebActivity.this;
            }

            @Override
            public WebView getWebView() {
                return webView;
            }

            // Zero means no dialog has been shown yet; after that, a request is ignored unless
            // more than 1000 ms have passed since the last accepted one.
            private long lastShareTime;
            private int shareIntervalMs = 1000;
            @Override
            public void showShareDialog(final ShareMoreObject shareObject){
                // Example: the first request at 5000 ms is shown, one at 5600 ms is dropped, and
                // one at 6100 ms is shown. The timestamp is recorded even when shareObject is
                // null.
                if(lastShareTime==0){
                    lastShareTime = SystemClock.elapsedRealtime();
                    if (shareObject != null) {
                        final ShareObject shareData = shareObject.getShareData();
                        ArrayList<Integer> actionsList = new ArrayList<Integer>();
                        if(shareObject.isRefresh()){
                            // 刷新
                            actionsList.add(13);
                        }
                        if(shareObject.isCopyLink()){
                            // 复制链接
                            actionsList.add(6);
                        }
                        // Refresh plus copy link gives [13, 6]; with neither flag set, actions is
                        // null.
                        final int[] actions = actionsList.size() <= 0 ? null : StringUtils.toIntArray(actionsList);
                        // A share target counts only if its title is not blank; a data object with
                        // an empty title is treated as no target.
                        boolean noneTarget = shareData == null || StringUtils.isBlank(shareData.title);
                        boolean noneAction = actions == null || actions.length <= 0;
                        // Nothing is shown when both are missing; otherwise exactly one of the
                        // three setters below configures the dialog.
                        if(!noneTarget || !noneAction){//分享的对象和一系列操作不能同时空
                            if (shareDialog == null) {
                                shareDialog = new ShareDialog();
                            } else if (shareDialog.isVisible()) {
                                shareDialog.dismiss();
                            }

                            if (!noneTarget && noneAction) {
                                shareDialog.setTarget(shareData);
                            } else if (noneTarget && !noneAction) {
                                shareDialog.setActions(actions, shareListener);
                            } else {
                                shareDialog.setTargetActions(shareData, actions, shareListener);
                            }
                            //对象分享成功之后的回调
                            shareDialog.setShareListener(new ShareDialog.EmptyShareListener() {
                                @Override
                                public void onShare(ShareObject shareObject) {
                                    if (!StringUtils.isBlank(shareObject.sharedWebCallback)) {
                                        final String callBackName = shareObject.sharedWebCallback;
                                        // 向web页面回调代码
                                        hostActivity.runOnUiThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                webView.loadUrl("javascript:shared_callback('" + callBackName + "')");
                                            }
                                        });
                                    }
                                }
                            });

                            // Posted to the main thread so the dialog is shown there, whatever
                            // thread the bridge calls from.
                            hostActivity.runOnUiThread(new Runnable() {
                                @Override public void run() {
                                    shareDialog.showDialog(hostActivity);
                                }
                            });
                        }
                    }
                } else {
                    // Same steps as the first-call branch, run only when the 1000 ms gap has
                    // passed.
                    long time = SystemClock.elapsedRealtime();
                    if (time - lastShareTime > shareIntervalMs) {
                        lastShareTime = time;
                        if (shareObject != null) {
                            final ShareObject shareData = shareObject.getShareData();
                            ArrayList<Integer> actionsList = new ArrayList<Integer>();
                            if(shareObject.isRefresh()){
                                // 刷新
                                actionsList.add(13);
                            }
                            if(shareObject.isCopyLink()){
                                // 复制链接
                                actionsList.add(6);
                            }
                            final int[] actions = actionsList.size() <= 0 ? null : StringUtils.toIntArray(actionsList);
                            boolean noneTarget = shareData == null || StringUtils.isBlank(shareData.title);
                            boolean noneAction = actions == null || actions.length <= 0;
                            if(!noneTarget || !noneAction){//分享的对象和一系列操作不能同时空
                                if (shareDialog == null) {
                                    shareDialog = new ShareDialog();
                                } else if (shareDialog.isVisible()) {
                                    shareDialog.dismiss();
                                }

                                if (!noneTarget && noneAction) {
                                    shareDialog.setTarget(shareData);
                                } else if (noneTarget && !noneAction) {
                                    shareDialog.setActions(actions, shareListener);
                                } else {
                                    shareDialog.setTargetActions(shareData, actions, shareListener);
                                }
                                //对象分享成功之后的回调
                                shareDialog.setShareListener(new ShareDialog.EmptyShareListener() {
                                    @Override
                                    public void onShare(ShareObject shareObject) {
                                        if (!StringUtils.isBlank(shareObject.sharedWebCallback)) {
                                            final String callBackName = shareObject.sharedWebCallback;
                                            // 向web页面回调代码
                                            hostActivity.runOnUiThread(new Runnable() {
                                                @Override
                                                public void run() {
                                                    webView.loadUrl("javascript:shared_callback('" + callBackName + "')");
                                                }
                                            });
                                        }
                                    }
                                });

                                hostActivity.runOnUiThread(new Runnable() {
                                    @Override public void run() {
                                        shareDialog.showDialog(hostActivity);
                                    }
                                });
                            }
                        }
                    }
                }
            }

        });
        // Pages reach the bridge through the global JavaScript name WebViewJavascriptBridge.
        webView.addJavascriptInterface(oopsJsInteraction, "WebViewJavascriptBridge");

        webView.loadUrl(url);
        currentUrl = url;
        // 初始化URL地址
        lastClickUrl = "";
        // 初始化点击时间
        lastClickTime = 0;
    }

    @SuppressLint("NewApi")
    private void initWebView() {
        webView = (WebView)findViewById(R.id.webview);

        // The page, chrome and download handlers below are attached to the same instance just
        // stored in the field.
        final WebView webView = this.webView;

        webView.setWebViewClient(new WebClient());
        webView.setWebChromeClient(new ChromeClient());
        webView.setDownloadListener(new DownloadHandler());
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode,
                                    Intent intent) {
        // Scan result path; a cancelled scan (any code other than RESULT_OK) falls into the else
        // branch.
        if (requestCode == REQUEST_CODE_CAPTURE && resultCode == Activity.RESULT_OK) {
            // goodsId and goodsCode must have been stored by onResult before the scan started;
            // otherwise the result is dropped with a toast.
            if (StringUtils.isBlank(goodsId) || StringUtils.isBlank(goodsCode)) {
                ToastBuilder.with(this).setText("商品信息不正确，请重试").show();
                return;
            }
            // 获取扫码的结果
            String result = null;
            if (intent != null && intent.hasExtra("result")) {
                result = intent.getStringExtra("result");
            }
            if (StringUtils.isBlank(result)) {
                ToastBuilder.with(this).setText("扫码结果无法获取，请重试").show();
                return;
            }
            // 回调web页面扫描结果
            oopsJsInteraction.returnScannedGoodsQRCode(goodsId, goodsCode, result);
        } else {
            // There is no else here: a code-11 result is handled by the helper and then also
            // reaches super, because the else below belongs to the upload check.
            if (requestCode == CHOOSER_REQUEST_RESULTCODE && fileChooser != null) {
                fileChooser.onChooserResult(resultCode, intent);
            }
            if (requestCode == UPLOAD_SELECTFILE_RESULTCODE && uploadCallback != null) {
                Uri[] result = null;

                // Any non-OK result leaves result null, which tells the WebView that nothing was
                // chosen.
                if (resultCode == Activity.RESULT_OK) {
                    if (intent == null) {
                        // If there is not data, then we may have taken a photo
                        if (photoPath != null) {
                            result = new Uri[] { Uri.parse(photoPath) };
                        }
                    } else {
                        String dataString = intent.getDataString();
                        if (dataString != null) {
                            result = new Uri[] { Uri.parse(dataString) };
                        }
                    }
                }

                uploadCallback.onReceiveValue(result);
                // Cleared so the next onShowFileChooser does not answer this callback a second
                // time.
                uploadCallback = null;
            } else {
                super.onActivityResult(requestCode, resultCode, intent);
            }
        }
    }

    /**
     * Serves the single-URI openFileChooser path: open picks an intent from the accept type and
     * capture hint, startChooserActivity launches it with code 11, and onChooserResult turns the
     * activity result into one URI (or null) for the page.
     */
    final class FileChooserHelper {
        private ValueCallback<Uri> uploadCallback;
        private String capturePath;
        private boolean resultDelivered;
        /**
         * Set when the requested intent could not be resolved and the generic chooser was started
         * instead.
         */
        private boolean fallbackPending;

        public FileChooserHelper() {
        }

        public void onChooserResult(int resultCode, Intent intent) {
            // A cancel coming from the fallback chooser returns here without sending the callback
            // any value.
            if (resultCode == Activity.RESULT_CANCELED && fallbackPending) {
                // In fallback path, this signals a cancellation already handled
                fallbackPending = false;
                return;
            }

            // We want to use the data from the chooser if available
            Uri result = (intent != null && resultCode == Activity.RESULT_OK) ? intent.getData() : null;

            // RESULT_OK with no intent means the camera wrote to capturePath; the file URI is used
            // only if the file exists, and the media scanner is told about it. capturePath must
            // have been set by createCameraIntent for this case.
            if (result == null && intent == null && resultCode == Activity.RESULT_OK) {
                // Capture path was used, build URI
                File f = new File(capturePath);
                if (f.exists()) {
                    result = Uri.fromFile(f);
                    // Notify gallery
                    sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, result));
                }
            }

            // Other cancels and empty results deliver null here, ending the request.
            uploadCallback.onReceiveValue(result);
            resultDelivered = true;
            fallbackPending = false;
        }

        public void open(ValueCallback<Uri> uploadMsg, String acceptType, String capture) {
            // Calls after the first on the same helper are ignored; openFileChooser creates a new
            // helper each time, so this only guards one helper.
            if (uploadCallback != null) {
                return;
            }

            uploadCallback = uploadMsg;
            String[] acceptTypes = acceptType.split(";");
            String firstType = acceptTypes[0];
            // An empty capture argument falls back to "filesystem", which offers camera plus
            // gallery instead of capture alone.
            String mediaSource = capture.length() > 0 ? capture : "filesystem";
            if (capture.equals("filesystem")) {
                for (String type : acceptTypes) {
                    String[] split = type.split("=");
                    if (split.length == 2 && "capture".equals(split[0])) {
                        mediaSource = split[1];
                    }
                }
            }

            // Cleared before the intent builders run; only createCameraIntent sets it again.
            capturePath = null;
            if (firstType.equals("image/*")) {
                if (mediaSource.equals("camera")) {
                    startChooserActivity(createCameraIntent());
                } else {
                    // Builds a chooser that offers the camera next to a picker for existing
                    // images.
                    Intent cameraIntent = createCameraIntent();
                    Intent chooserIntent = createChooserIntent(cameraIntent);
                    Intent getContentIntent = createGetContentIntent("image/*");
                    chooserIntent.putExtra(Intent.EXTRA_INTENT, getContentIntent);
                    startChooserActivity(chooserIntent);
                }
            } else if (firstType.equals("video/*")) {
                if (mediaSource.equals("camcorder")) {
                    startChooserActivity(createVideoIntent());
                } else {
                    Intent videoIntent = createVideoIntent();
                    Intent chooserIntent = createChooserIntent(videoIntent);
                    Intent getContentIntent = createGetContentIntent("video/*");
                    chooserIntent.putExtra(Intent.EXTRA_INTENT, getContentIntent);
                    startChooserActivity(chooserIntent);
                }
            } else if (firstType.equals("audio/*")) {
                if (mediaSource.equals("microphone")) {
                    startChooserActivity(createAudioIntent());
                } else {
                    Intent audioIntent = createAudioIntent();
                    Intent chooserIntent = createChooserIntent(audioIntent);
                    Intent getContentIntent = createGetContentIntent("audio/*");
                    chooserIntent.putExtra(Intent.EXTRA_INTENT, getContentIntent);
                    startChooserActivity(chooserIntent);
                }
            } else {
                startChooserActivity(createContentChooser());
            }
        }

        /**
         * If the intent cannot be resolved, the generic chooser is tried once with fallbackPending
         * set; if that also fails, nothing is started and the callback gets no value.
         */
        private void startChooserActivity(Intent intent) {
            try {
                startActivityForResult(intent, CHOOSER_REQUEST_RESULTCODE);
            } catch (ActivityNotFoundException e) {
                // Unable to resolve intent, firing "normal" file chooser
                try {
                    fallbackPending = true;
                    startActivityForResult(createContentChooser(), CHOOSER_REQUEST_RESULTCODE);
                } catch (ActivityNotFoundException e2) {
                    // Nothing we can do here, user doesn't have a file manager installed
                }
            }
        }

        /**
         * Also calls createCameraIntent, which sets capturePath to a new timestamped file each
         * time this is built.
         */
        private Intent createContentChooser() {
            Intent getContentIntent = createGetContentIntent("*/*");

            Intent chooserIntent = createChooserIntent(
                    createCameraIntent(),
                    createVideoIntent(),
                    createAudioIntent());
            chooserIntent.putExtra(Intent.EXTRA_INTENT, getContentIntent);
            return chooserIntent;
        }

        private Intent createGetContentIntent(String mimeType) {
        Intent intent = new Intent(android.content.Intent.ACTION_GET_CONTENT);
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        intent.setType(mimeType);
        return intent;
    }

        /**
         * EXTRA_INITIAL_INTENTS lists these intents as extra choices beside the chooser's
         * EXTRA_INTENT.
         */
        private Intent createChooserIntent(Intent... extraIntents) {
            Intent chooserIntent = new Intent(Intent.ACTION_CHOOSER);
            chooserIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS, extraIntents);
            chooserIntent.putExtra(Intent.EXTRA_TITLE, "选择文件上传");
            return chooserIntent;
        }

        /**
         * The photo goes to DCIM/browser-photos/<currentTimeMillis>.jpg; EXTRA_OUTPUT makes the
         * camera write there, which is why onChooserResult rebuilds the URI from capturePath.
         */
        private Intent createCameraIntent() {
            Intent cameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            File externalDataDir = Environment.getExternalStoragePublicDirectory(
                    Environment.DIRECTORY_DCIM);
            File cameraDataDir = new File(externalDataDir.getAbsolutePath() +
                    File.separator + "browser-photos");
            cameraDataDir.mkdirs();
            capturePath = cameraDataDir.getAbsolutePath() + File.separator + System.currentTimeMillis() + ".jpg";
            cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(capturePath)));
            return cameraIntent;
        }

        private Intent createVideoIntent() {
            Intent videoIntent = new Intent(MediaStore.ACTION_VIDEO_CAPTURE);
            return videoIntent;
        }

        private Intent createAudioIntent() {
            return new Intent(MediaStore.Audio.Media.RECORD_SOUND_ACTION);
        }
    }

    /**
     * Reports page progress, titles, window close and JavaScript dialogs to the activity, and
     * answers both the single-file and the multi-file chooser requests.
     */
    final class ChromeClient extends WebChromeClient {
        public ChromeClient() {
        }

        /**
         * Posts to handler so the UI is changed on the main thread. With pageType 4, progress 100
         * gives 100 × 100 = 10000 = max and hides the bar; other types keep the bar hidden.
         */
        @Override
        public void onProgressChanged(WebView view, final int progress) {
            // 回调进度条到主线程
            handler.post(new Runnable() {

                @Override
                public void run() {
                    if (pageType == 4) {
                        if (progress * 100 == progressBar.getMax()) {
                            progressBar.setVisibility(View.GONE);
                            return;
                        } else {
                            progressBar.setVisibility(View.VISIBLE);
                            progressBar.setProgress(progress * 100);
                        }
                    } else {
                        progressBar.setVisibility(View.GONE);
                    }
                    Log.e("FansWebActivity", "onProgressChanged......."+progress);
                }
            });
        }

        @Override
        public void onReceivedTouchIconUrl(WebView view, String url, boolean precomposed) {
            Log.e("FansWebActivity", "onReceivedTouchIconUrl......."+url+","+precomposed);
            super.onReceivedTouchIconUrl(view, url, precomposed);
        }

        @Override
        public void onReceivedTitle(WebView view, String title) {
            // titleUpdatable is set in initViews; onPageFinished also sets the title from
            // webView.getTitle.
            if(titleUpdatable && !StringUtils.isBlank(title)) {
                titleView.setText(title);
            }
        }

        /**
         * A script calling window.close finishes this activity.
         */
        @Override
        public void onCloseWindow(WebView view) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    finish();
                }
            });
            super.onCloseWindow(view);
        }

        /**
         * Returning true tells the WebView the app shows the alert; the page's script waits until
         * result is confirmed (OK) or cancelled (dialog cancelled).
         */
        @Override
        public boolean onJsAlert(WebView view, String url, String message,
                                 final JsResult result) {
            final MaterialDialog.Builder builder = new MaterialDialog.Builder(FansWebActivity.this)
                    .title("温馨提示")
                    .content(message)
                    .positiveText("确定")
                    .onPositive(new MaterialDialog.SingleButtonCallback() {
                        @Override
                        public void onClick(MaterialDialog dialog, DialogAction which) {
                            result.confirm();
                        }
                    })
                    .cancelListener(new DialogInterface.OnCancelListener() {
                        @Override
                        public void onCancel(DialogInterface dialog) {
                            result.cancel();
                        }
                    });

            DialogBuilder.create(builder).show();

            return true;
        }

        /**
         * The OK button confirms, so confirm() returns true in the page; cancelling the dialog
         * calls result.cancel.
         */
        @Override
        public boolean onJsConfirm(WebView view, String url, String message,
                                   final JsResult result) {
            final MaterialDialog.Builder builder = new MaterialDialog.Builder(FansWebActivity.this)
                    .title("温馨提示")
                    .content(message)
                    .positiveText("确定")
                    .negativeText("取消")
                    .cancelListener(new DialogInterface.OnCancelListener() {
                        @Override
                        public void onCancel(DialogInterface dialog) {
                            result.cancel();
                        }
                    })
                    .onPositive(new MaterialDialog.SingleButtonCallback() {
                        @Override
                        public void onClick(MaterialDialog dialog, DialogAction which) {
                            result.confirm();
                        }
                    });

            DialogBuilder.create(builder).show();

            return true;
        }

        /**
         * These overloads fill defaults and pass down: no accept type becomes "", no capture hint
         * becomes "filesystem".
         */
        public void openFileChooser(ValueCallback<Uri> valueCallback) {
            openFileChooser(valueCallback, "");
        }

        public void openFileChooser(ValueCallback<Uri> valueCallback, String acceptType) {
            openFileChooser(valueCallback, acceptType, "filesystem");
        }

        /**
         * Each request gets a fresh helper, which replaces any earlier one held in fileChooser.
         */
        public void openFileChooser(ValueCallback<Uri> valueCallback, String acceptType, String capture) {
            fileChooser = new FileChooserHelper();
            fileChooser.open(valueCallback, acceptType, capture);
        }

        /**
         * Any pending multi-file callback is answered with null first so it is not left waiting.
         * Returns true, which means the app will answer filePathCallback later through
         * onActivityResult with code 1.
         */
        @Override
        public boolean onShowFileChooser(
                WebView webView, ValueCallback<Uri[]> filePathCallback,
                WebChromeClient.FileChooserParams fileChooserParams) {
            if (uploadCallback != null) {
                uploadCallback.onReceiveValue(null);
            }
            uploadCallback = filePathCallback;

            Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            // The camera option is offered only if some app can take pictures and the temp file
            // could be created.
            if (takePictureIntent.resolveActivity(getPackageManager()) != null) {
                File photoFile = null;
                try {
                    photoFile = createImageFile();
                    takePictureIntent.putExtra("PhotoPath", photoPath);
                } catch (IOException ex) {
                    Log.e("FansWebActivity", "Unable to create Image File", ex);
                }

                if (photoFile != null) {
                    // Stored with a "file:" prefix so onActivityResult can pass it straight to
                    // Uri.parse.
                    photoPath = "file:"+photoFile.getAbsolutePath();
                    takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(photoFile));
                } else {
                    takePictureIntent = null;
                }
            }

            Intent contentSelectionIntent = new Intent(Intent.ACTION_GET_CONTENT);
            contentSelectionIntent.addCategory(Intent.CATEGORY_OPENABLE);
            contentSelectionIntent.setType("*/*");
            Intent[] intentArray;
            if (takePictureIntent != null) {
                intentArray = new Intent[]{takePictureIntent};
            } else {
                intentArray = new Intent[0];
            }
            Intent chooserIntent = new Intent(Intent.ACTION_CHOOSER);
            chooserIntent.putExtra(Intent.EXTRA_INTENT, contentSelectionIntent);
            chooserIntent.putExtra(Intent.EXTRA_TITLE, "选择文件上传");
            chooserIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS, intentArray);
            startActivityForResult(chooserIntent, UPLOAD_SELECTFILE_RESULTCODE);
            return true;
        }

        /**
         * The name is "JPEG_" plus a yyyyMMdd_HHmmss time stamp and "_"; createTempFile adds
         * unique digits and ".jpg" inside the public Pictures folder.
         */
        private File createImageFile() throws IOException {
            // Create an image file name
            String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
            String imageFileName = "JPEG_" + timeStamp + "_";
            File storageDir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
            return File.createTempFile(imageFileName, ".jpg", storageDir);
        }

    }

    /**
     * Every download the page starts is handed to the download service with a notification and no
     * auto-install, and then the activity closes.
     */
    private final class DownloadHandler implements DownloadListener {

        @Override
        public void onDownloadStart(final String url, String userAgent, String contentDisposition,
                                    String mimetype, long contentLength) {
            Intent service = new FansDownloadService.DownloadIntentBuilder(FansWebActivity.this)
                    .setAutoInstallApk(false)
                    .setUrl(url)
                    .setShowNotification(true)
                    .setFileName(downfilename).build();
            AppRuntime.getAppContext().startService(service);
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    finish();
                }
            });
        }
    }

    /**
     * Decides for each navigation whether the WebView loads it, another component handles it, or
     * it is dropped.
     */
    final class WebClient extends WebViewClient {


        /**
         * Routing order: oops: links go to the app navigator; anything else is offered first to
         * CMBKeyboardFunc; URLs containing ".apk" are downloaded; http and https fall to the
         * default handling so the WebView loads them; any other scheme, e.g. "tel:123", opens with
         * ACTION_VIEW, and a missing handler is ignored. All branches except http/https return
         * true, so the WebView does not load those URLs.
         */
        @Override
        public boolean shouldOverrideUrlLoading(WebView webview, final String url) {
            Uri uri = Uri.parse(url);
            final String scheme = uri.getScheme();
            if ("oops".equals(scheme)) {
                // 判断是否为新数据
                if (isNewClick(url)) {
                    // 保存数据
                    recordClick(url);
                    AppNavigator.openUri(hostActivity, url);
                }
            } else {
                if (new CMBKeyboardFunc(FansWebActivity.this).HandleUrlCall(webView, url)) {
                    return true;
                }
                if (url.indexOf(".apk") != -1) {
                    // Runs on a new thread; downloadApk then posts message 4 so any auto-close
                    // happens on the main thread.
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            downloadApk(url);
                        }
                    }).start();
                } else if ("http".equals(scheme) || "https".equals(scheme)) {
                    return super.shouldOverrideUrlLoading(webview, url);
                } else {
                    Intent s = new Intent("android.intent.action.VIEW", uri);
                    try {
                        startActivity(s);
                    } catch (ActivityNotFoundException e) {
                        //do nothing
                    }
                }
            }
            return true;
        }


        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            // pageLoaded false makes the share button show the default dialog until this page
            // finishes.
            pageLoaded = false;
            oopsJsInteraction.clearShareObject();
            // While the error flag is set (during the about:blank load after an error), the
            // overlay and progress bar are left unchanged.
            if (!showingErrorPage) {
                if (errorView.getVisibility() == View.VISIBLE) {
                    errorView.setVisibility(View.GONE);
                }
                // 当该webview开始加载页面时，给webview所在的activity发送加载开始的消息，activity通过该消息打开进度条
                handler.sendEmptyMessage(1);
                super.onPageStarted(view, url, favicon);
            }
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            // Records the finished URL for copy link; after an error this becomes about:blank.
            currentUrl = url;

            // 当页面加载完毕时，给webview所在的activity发送加载完成的消息，activity通过该消息关闭进度条
            if (webView.getTitle() != null ){
                titleView.setText(webView.getTitle());
            }
            handler.sendEmptyMessage(2);
            pageLoaded = true;
        }

        /**
         * 重写onReceivedError让页面在加载出错的时候不显示webkit自带的错误提示页面
         */
        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            super.onReceivedError(view, errorCode, description, failingUrl);
            // Set before loading about:blank so that load's onPageStarted leaves the overlay
            // visible and starts no progress.
            showingErrorPage = true;
            // 在页面加载出错时显示errorView,同时加载一个空白页替代webkit的错误页
            errorView.setVisibility(View.VISIBLE);
            webView.loadUrl("about:blank");
            // 给webview所在的activity发送加载完成的消息，activity通过该消息关闭进度条
            handler.sendEmptyMessage(2);
            // Marked loaded so the share button asks the page for its configuration instead of
            // showing the default.
            pageLoaded = true;
        }
    }

    /**
     * Goes back in page history when it can, clearing the error flag and revealing the close
     * button; with no history the activity handles back as usual and closes.
     */
    @Override
    public void onBackPressed() {
        if (webView != null && webView.canGoBack()) {
            webView.goBack();
            showingErrorPage = false;
            if (closeButton.getVisibility() != View.VISIBLE) {
                closeButton.setVisibility(View.VISIBLE);
            }
        } else {
            super.onBackPressed();
        }
    }

    /**
     * The runtime listener is removed before teardown; about:blank replaces the page so it stops
     * running.
     */
    @Override
    protected void onDestroy() {
        EventBus.getInstance().unregister(runtimeListener);
        super.onDestroy();
        if(webView != null) {
            webView.loadUrl("about:blank");
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.imgBack: {
                onBackPressed();
                break;
            }
            case R.id.imgClose: {
                finish();
                break;
            }
            case R.id.imgShare: {
                // After a load finishes, the page is asked for its share-button configuration;
                // earlier, a default share dialog is shown.
                if (pageLoaded) {
                    oopsJsInteraction.getMoreButtonCfg();
                } else {
                    oopsJsInteraction.showDefaultShareDialog();
                }
                break;
            }
            case R.id.layError: {
                // 页面刷新
                refreshOrGoBack();
                break;
            }
            default: {
                break;
            }
        }
    }


    /**
     * The back key is consumed here and routed to onBackPressed, so page history is used before
     * the activity closes.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            onBackPressed();
            return true;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }

    /**
     * Called from a background thread in shouldOverrideUrlLoading; message 4 moves the possible
     * auto-close back onto the handler's thread.
     */
    public void downloadApk(String url) {
        Intent service = new FansDownloadService.DownloadIntentBuilder(this)
                .setAutoInstallApk(false)
                .setUrl(url)
                .setShowNotification(true)
                .setFileName(downfilename).build();
        AppRuntime.getAppContext().startService(service);
        handler.sendEmptyMessage(4);

    }

    /** 用于页面点击快速连击事件控制 **/
    private String lastClickUrl = "";
    private long lastClickTime = 0;

    /**
     * 判断是否为新的点击数据
     * */
    public boolean isNewClick(final String url) {
        if (StringUtils.isBlank(lastClickUrl)
                || lastClickTime < 1
                || !lastClickUrl.equals(url)
                || Math.abs(System.currentTimeMillis() - lastClickTime) >= 1000) {
            return true;
        }
        return false;
    }

    /**
     * 记录点击数据
     * */
    public void recordClick(final String url) {
        // Must follow a true isNewClick so the next repeat of the same URL is measured from this
        // moment.
        lastClickUrl = url;
        lastClickTime = System.currentTimeMillis();
    }

    /**
     * After an error, goBack steps back from the blank page that onReceivedError loaded; otherwise
     * the current page reloads. The flag is cleared afterwards so the next page start shows the
     * progress bar.
     */
    private void refreshOrGoBack() {
        if (showingErrorPage) {
            webView.goBack();
        } else {
            webView.reload();
        }
        showingErrorPage = false;
    }

    /**
     * Recurses into subdirectories first, so a directory emptied by the recursion and itself older
     * than the cutoff can then be deleted; a non-empty directory's delete simply fails. The count
     * includes deleted files and directories, and any exception stops the scan silently.
     */
    private int deleteExpiredFiles(File dir,long maxAge) {
		int count = 0;
		if (dir != null && dir.isDirectory()) {
			try {
                File[] files = dir.listFiles();
                for (File file : files) {
                    if(file.isDirectory()){
                        int deleteCount = deleteExpiredFiles(file,maxAge);
                        count += deleteCount;
                    }
                    if (file.lastModified() < maxAge) {
                        boolean success = file.delete();
                        if (success) {
                            count++;
                        }
                    }
                }
			} catch (Exception e) {
			}
		}
		return count;
	}

    /**
     * Every event it receives posts message 5 with a 300 ms delay, which steps back in history or
     * closes the page.
     */
    EventReceiver runtimeListener = new EventReceiver() {
        @Override
        public int onEvent(int what, Object extraData) {
            handler.sendEmptyMessageDelayed(5, 300);
            return 0;
        }
    };

    /**
     * Starts false; initViews sets it true so page titles can replace the bar title.
     */
    private boolean titleUpdatable = false;
    private boolean pageLoaded = false;

    /**
     * Stores valid goods identifiers and opens the barcode scanner; its result comes back to
     * onActivityResult with REQUEST_CODE_CAPTURE. A blank id or code only shows a toast.
     */
    @Override public void onResult(String goodsId, String goodsCode) {
        if (StringUtils.isBlank(goodsId) || StringUtils.isBlank(goodsCode)) {
            ToastBuilder.with(this).setText("商品ID不正确，请重试").show();
        } else {
            this.goodsId = goodsId;
            this.goodsCode = goodsCode;
            // 启动扫码
            Intent intent = new Intent();
            intent.setClass(FansWebActivity.this, CaptureActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivityForResult(intent, REQUEST_CODE_CAPTURE);
        }
    }
}
