/*
 * Lets the user type or scan a video link, checks it, asks the server to parse it, and hands the
 * parsed result back to the post being composed. Confirm reads the field, checks it against a
 * network-URL validator, shows a cancelable progress dialog and calls PostNewsApi.getVideoInfo
 * with parseCallback. On success the callback writes the link and video title into the static
 * CreatePostFragment.postParam, posts event 40008, returns the VideoInfo as the activity result
 * and finishes. Scanning starts CaptureActivity with request code 1. onActivityResult puts the
 * scanned text in the field. For one domain it first loads the link in the WebView and uses the
 * URL of the finished page instead.
 */
package com.garvolio.oops.postandnews.fragment;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.URLUtil;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.garvolio.infrastructure.errors.JsonHttpHandler;
import com.garvolio.infrastructure.runtime.event.EventBus;
import com.garvolio.infrastructure.ui.pagetransition.PageTransition;
import com.garvolio.infrastructure.ui.pagetransition.SlideVerticalTransition;
import com.garvolio.infrastructure.ui.slidemaster.controlcenter.ControlCenter;
import com.garvolio.infrastructure.ui.widget.CancelTitleBar;
import com.garvolio.infrastructure.ui.widget.VerticalSlideFragment;
import com.garvolio.infrastructure.util.DelegatingClickListener;
import com.garvolio.infrastructure.util.StringUtils;
import com.garvolio.oops.R;
import com.garvolio.oops.barcode.CaptureActivity;
import com.garvolio.oops.common.DialogBuilder;
import com.garvolio.oops.common.ToastBuilder;
import com.garvolio.oops.postandnews.PostNewsApi;
import com.garvolio.oops.postandnews.pojo.VideoInfo;
import com.garvolio.oops.stat.EventReporter;
import com.loopj.android.http.RequestHandle;
import com.rengwuxian.materialedittext.MaterialEditText;
import com.rengwuxian.materialedittext.validation.METValidator;

import cz.msebera.android.httpclient.Header;

/**
 * 添加视频fragment
 */
public class AddVideoFragment extends VerticalSlideFragment implements View
        .OnClickListener {

    private CancelTitleBar titleBar;
    private MaterialEditText videoPathEdit;
    private TextView confirmButton, cancelButton, scanButton;
    private WebView webView;
    /**
     * Link captured when confirm is tapped. The success callback stores this value, not the
     * field's current text, so edits made while the request runs are not submitted.
     */
    private String videoUrl;
    /**
     * progressDialog and videoRequest are shared between onClick and parseCallback, so any exit
     * path can close the dialog or cancel the request.
     */
    MaterialDialog progressDialog;
    RequestHandle videoRequest;

    @Override
    public View createView(LayoutInflater inflater, ViewGroup container) {
        return inflater.inflate(R.layout.fragment_post_add_video, container, false);
    }

    @Override
    public void bindViews() {

    }

    @Override
    public void onPreCreate() {
        setTrackPageView(true);
    }

    @Override
    public void onLoadingStart() {
        titleBar = (CancelTitleBar) findViewInFragment(R.id.titleCancelBar);
        videoPathEdit = (MaterialEditText) findViewInFragment(R.id.edtVideoPath);
        confirmButton = (TextView) findViewInFragment(R.id.confirm);
        cancelButton = (TextView) findViewInFragment(R.id.cancel);
        scanButton = (TextView) findViewInFragment(R.id.txtVideoScan);
        webView = (WebView) findViewInFragment(R.id.webView);

        METValidator rv = new METValidator("请输入正确网络地址") {
            @Override
            public boolean isValid(final CharSequence text, final boolean empty) {
                if (empty) {
                    return false;
                } else {
                    String regex = text.toString();
                    return URLUtil.isNetworkUrl(regex);
                }
            }
        };
        videoPathEdit.addValidator(rv);
    }


    @Override
    public PageTransition getCallbacks() {
        return new SlideVerticalTransition();
    }

    @Override
    public void onLoadingShow() {
        titleBar.setTitleText("添加视频");
        titleBar.setCancelVisible(View.VISIBLE);
        titleBar.setConfirmText("添加");
        titleBar.setConfirmTextColor(getResources().getColor(R.color.oops_2));

        // Clears any link left from an earlier showing before the user confirms again.
        videoUrl = new String();
    }

    @Override
    public void onLoadingHide() {
        // Click handlers are attached only here, so taps before this callback do nothing.
        confirmButton.setOnClickListener(new DelegatingClickListener(this));
        cancelButton.setOnClickListener(new DelegatingClickListener(this));
        scanButton.setOnClickListener(new DelegatingClickListener(this));
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, final
    Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                case 1:
                    // Request code 1 is the scan launched from txtVideoScan. A result without a
                    // "result" extra is ignored.
                    if (data.hasExtra("result")) {
                        Bundle bundle = data.getExtras();
                        String s = bundle.getString("result");
                        // A blank scan result returns early and leaves the field unchanged.
                        if (!StringUtils.isNotBlank(s)) {
                            return;
                        }

                        // 优酷链接先在WebView中加载，以加载完成后的地址作为视频地址
                        if (s.contains("youku.com")) {
                            // Canceling this dialog stops the WebView load, so onPageFinished does
                            // not fill the field from that load.
                            final MaterialDialog loadingDialog = DialogBuilder.create(new MaterialDialog
                                    .Builder(getContext()).title("正在加载视频地址")
                                    .content("请稍后").progress(true, 0)
                                    .cancelListener(new DialogInterface.OnCancelListener() {
                                @Override
                                public void onCancel(DialogInterface dialog) {
                                    webView.stopLoading();
                                }
                            })).show();
                            webView.setWebViewClient(new WebViewClient() {
                                @Override
                                public void onPageFinished(WebView view, String
                                        url) {
                                    if (null != loadingDialog) {
                                        loadingDialog.dismiss();
                                    }
                                    // Each finished page overwrites the field, so after redirects
                                    // the last finished URL is the one kept.
                                    videoPathEdit.setText(url);
                                }
                            });
                            webView.loadUrl(s);
                        } else {
                            videoPathEdit.setText(s);
                        }
                    }
                    break;
            }
        }
    }

    /**
     * 发布帖子的video接口callback
     */
    JsonHttpHandler parseCallback = new JsonHttpHandler<VideoInfo>() {
        // On a server-reported error the base handler runs first, then the dialog closes. No toast
        // is shown on this path, unlike onFailure.
        @Override
        public void onFailedByServerResponse(
                final int code, final String msg, final VideoInfo data) {
            super.onFailedByServerResponse(code, msg, data);
            if (null != progressDialog) {
                progressDialog.dismiss();
            }
        }

        @Override
        public void onOk(final VideoInfo data) {
            if (null != progressDialog) {
                progressDialog.dismiss();
            }
            CreatePostFragment.postParam.video = videoUrl;
            // Assumes data.video is non-null on success. The title comes from the server, while
            // the link is the one the user entered.
            CreatePostFragment.postParam.video_title = data.video.videoTitle;

            EventBus.getInstance().post(40008, null);

            Intent intent = new Intent();
            intent.putExtra("post_element_data", data);
            // The VideoInfo goes back to the calling activity under "post_element_data". putExtra
            // accepting it means VideoInfo is Parcelable or Serializable.
            getActivity().setResult(Activity.RESULT_OK, intent);
            getActivity().finish();
        }

        @Override
        public void onFailure(
                final int statusCode, final Header[] headers, final String
                responseString, final Throwable throwable) {
            super.onFailure(statusCode, headers, responseString, throwable);
            if (null != progressDialog) {
                progressDialog.dismiss();
            }

            // Only transport-level failures reach this toast asking the user to retry.
            ToastBuilder.with(getContext()).setText("视频地址解析失败，请重试").show();
        }
    };

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.confirm:
                videoUrl = videoPathEdit.getEditableText().toString();
                // Blank input shows the empty-address toast. Non-blank input that fails validate()
                // only shows the validator's error on the field and sends nothing.
                if (StringUtils.isNotBlank(videoUrl)) {
                    if (videoPathEdit.validate()) {
                        progressDialog = DialogBuilder.create(new MaterialDialog.Builder(
                                getContext())
                                .title("正在解析视频地址").content("请稍后").progress
                                        (true, 0)
                                .cancelListener(new DialogInterface.OnCancelListener
                                        () {
                                    @Override
                                    public void onCancel(DialogInterface
                                                                 dialog) {
                                        if (null != videoRequest) {
                                            // Canceling the dialog interrupts the running request.
                                            // parseCallback then may not close anything, because
                                            // the dialog is already gone.
                                            videoRequest.cancel(true);
                                        }
                                    }
                                })).show();
                        videoRequest = PostNewsApi.getVideoInfo
                                (videoUrl, parseCallback);
                    }
                } else {
                    ToastBuilder.with(getActivity()).setText("视频地址不可为空").show();
                }

                break;
            case R.id.cancel:
                getActivity().finish();

                // Also asks the control center to hide this sliding page after the activity
                // finishes.
                setTabIndex(ControlCenter.Target.HIDDEN);
                break;
            case R.id.txtVideoScan:
                EventReporter.reportEvent("动态页topbar更多菜单点击","扫一扫");
                Intent intent = new Intent();
                intent.setClass(getActivity(), CaptureActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                // Request code 1 must match case 1 in onActivityResult, or the scan result is
                // dropped.
                startActivityForResult(intent, 1);
                break;
        }
    }

}
