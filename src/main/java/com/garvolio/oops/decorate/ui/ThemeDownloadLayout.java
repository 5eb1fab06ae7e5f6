/*
 * Shows one theme row's download and use state and drives it on click. bind works out the state
 * from ThemeManager's current theme id, whether a local copy exists, and whether
 * ThemeDownloadManager has a download running. Clicks on useStateView then act on that state: a
 * theme not yet downloaded starts a ThemeDownloadTask, a downloaded one becomes the current theme,
 * and the current one reverts to theme 1. Task reports pass through listenerFor into
 * downloadListener, which updates downloadState and the views. The child views are looked up in
 * onFinishInflate, so bind must only run on an inflated layout.
 */
package com.garvolio.oops.decorate.ui;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.garvolio.infrastructure.runtime.event.EventBus;
import com.garvolio.infrastructure.util.ThrottledClickListener;
import com.garvolio.oops.R;
import com.garvolio.oops.account.AccountManager;
import com.garvolio.oops.stat.EventReporter;
import com.garvolio.oops.common.AppNavigator;
import com.garvolio.oops.common.DialogBuilder;
import com.garvolio.oops.common.PageRouter;
import com.garvolio.oops.decorate.DecorateState;
import com.garvolio.oops.decorate.model.ThemeItem;
import com.garvolio.oops.decorate.theme.ThemeDownloadManager;
import com.garvolio.oops.decorate.theme.ThemeDownloadTask;
import com.garvolio.oops.decorate.theme.ThemeManager;

public class ThemeDownloadLayout extends RelativeLayout {

    private ImageView useStateView;
    private View downloadProgressLayout;
    private ProgressBar progressBar;

    private ThemeItem themeItem;

    /**
     * Holds one DecorateState value. bind, the click handler and downloadListener all write it,
     * and the click switch reads it to decide what a click does.
     */
    private int downloadState;
    private ThemeManager themeManager;

    /**
     * Gets only the reports that listenerFor lets through. onProgress writes the state and the bar
     * directly, while the state callbacks post their view changes through downloadProgressLayout
     * so those run on the UI thread.
     */
    ThemeDownloadTask.DownloadListener downloadListener = new ThemeDownloadTask.DownloadListener() {
        @Override
        public void onProgress(ThemeDownloadManager.DownloadInfo progress) {
            downloadState = DecorateState.DOWNLOADING;
            // The bar is given the percent that the task's progress info reports.
            progressBar.setProgress(progress.progress.getPercent());
        }

        @Override
        public void onStateChanged(int state) {
            // Only FAILED and COMPLETED are handled. Any other state returns without changes, so
            // the progress layout stays on screen.
            switch (state) {
                case ThemeDownloadTask.DownloadState.FAILED:
                    // A failure puts the row back to not downloaded, so the next click builds and
                    // starts a fresh task.
                    downloadState = DecorateState.NOT_DOWNLOADED;
                    downloadProgressLayout.post(new Runnable() {
                        @Override
                        public void run() {
                            downloadProgressLayout.setVisibility(GONE);
                            useStateView.setVisibility(VISIBLE);
                            useStateView.setImageResource(R.drawable.dress_not_download);
                        }
                    });

                    break;
                case ThemeDownloadTask.DownloadState.COMPLETED:
                    // Completion leaves the theme downloaded but not in use. The user has to click
                    // again to select it.
                    downloadState = DecorateState.DOWNLOADED;
                    downloadProgressLayout.post(new Runnable() {
                        @Override
                        public void run() {
                            downloadProgressLayout.setVisibility(GONE);
                            useStateView.setVisibility(VISIBLE);
                            useStateView.setImageResource(R.drawable.dress_download_no);
                        }
                    });
                    break;
                default:
                    return;
            }
        }
    };

    public ThemeDownloadLayout(Context context) {
        this(context, null);
    }

    public ThemeDownloadLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ThemeDownloadLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // These lookups need the inflated children. The click handler and bind both use these
        // fields, so neither may run before this point.
        progressBar = (ProgressBar) findViewById(R.id.downloadProgress);
        useStateView = (ImageView) findViewById(R.id.useState);
        downloadProgressLayout = findViewById(R.id.downloadProgressLayout);

        useStateView.setOnClickListener(new ThrottledClickListener() {
            @Override
            public void onThrottledClick(View view) {
                // A click while logged out opens the login page and stops there. getContext() is
                // cast to Activity, so the layout must be inflated with an Activity context.
                if (!AccountManager.getInstance().isLoggedIn()) {
                    AppNavigator.openLogin((Activity) getContext());
                    return;
                }

                // DOWNLOADING falls to the default case, so clicks during a download do nothing.
                switch (downloadState) {
                    case DecorateState.DOWNLOADED:
                        // VIP-only themes need an active membership before they can be used
                        if (themeItem.isVipUseOnly() && !AccountManager.getInstance().isVip()
                                && !AccountManager.getInstance().vipPrivilege) {
                            // The dialog only offers membership. Its positive button reports a
                            // click event and opens the VIP center, and downloadState stays as it
                            // was.
                            DialogBuilder.create(new MaterialDialog.Builder(getContext())
                                    .title("温馨提示")
                                    .content("开通偶扑会员即可使用该主题")
                                    .positiveText("立即开通")
                                    .negativeText("取消")
                                    .onPositive(new MaterialDialog.SingleButtonCallback() {
                                        @Override
                                        public void onClick(MaterialDialog dialog, DialogAction which) {
                                            EventReporter.reportEvent("会员中心点击统计", "会员中心-个性装扮-立即开通点击统计");
                                            PageRouter.openVipCenter(getContext());
                                        }
                                    })).show();
                        } else {
                            // Making this theme current sends event 150006. ThemeShopListFragment
                            // registers newestCallback on that id to redraw its list, so other
                            // rows can drop their selected mark.
                            downloadState = DecorateState.SELECTED;
                            useStateView.setImageResource(R.drawable.dress_download_selected);
                            ThemeManager.getInstance().setCurrentThemeId(themeItem.id);
                            EventBus.getInstance().sendEvent(150006, null);
                        }
                        break;
                    case DecorateState.NOT_DOWNLOADED:
                        // The same membership gate applies before a download may start.
                        if (themeItem.isVipUseOnly() && !AccountManager.getInstance().isVip()
                                && !AccountManager.getInstance().vipPrivilege) {
                            DialogBuilder.create(new MaterialDialog.Builder(getContext())
                                    .title("温馨提示")
                                    .content("开通偶扑会员即可使用该主题")
                                    .positiveText("立即开通")
                                    .negativeText("取消")
                                    .onPositive(new MaterialDialog.SingleButtonCallback() {
                                        @Override
                                        public void onClick(MaterialDialog dialog, DialogAction which) {
                                            EventReporter.reportEvent("会员中心点击统计", "会员中心-个性装扮-立即开通点击统计");
                                            PageRouter.openVipCenter(getContext());
                                        }
                                    })).show();
                        } else {
                            // The task takes its id, VIP flag and file URL from the bound item.
                            // Its listener comes from listenerFor, so a row rebound from theme 7
                            // to theme 9 ignores theme 7's later reports.
                            ThemeDownloadTask downloadTask = new ThemeDownloadTask();
                            downloadTask.themeId = themeItem.id;
                            downloadTask.vipOnly = themeItem.isVipUseOnly();
                            downloadTask.url = themeItem.fileUrl;
                            downloadTask.setListener(listenerFor(themeItem));
                            downloadTask.start();
                            // The progress view shows at once. downloadState stays NOT_DOWNLOADED
                            // until the first onProgress sets it to DOWNLOADING.
                            downloadProgressLayout.setVisibility(VISIBLE);
                            useStateView.setVisibility(GONE);
                        }
                        break;
                    case DecorateState.SELECTED:
                        // Clicking the theme in use switches back to theme 1
                        downloadState = DecorateState.DOWNLOADED;
                        useStateView.setImageResource(R.drawable.dress_download_no);
                        // Leaving the current theme always falls back to theme id 1, and the same
                        // refresh event is sent.
                        ThemeManager.getInstance().setCurrentThemeId(1);
                        EventBus.getInstance().sendEvent(150006, null);
                        break;
                    default:
                        break;
                }

            }
        });
    }


    /**
     * Passes a task's reports to downloadListener only while this row still shows that task's theme.
     */
    private ThemeDownloadTask.DownloadListener listenerFor(final ThemeItem item) {
        return new ThemeDownloadTask.DownloadListener() {
            @Override
            public void onProgress(ThemeDownloadManager.DownloadInfo progress) {
                // A row's themeItem is replaced on each bind, so comparing ids here tells whether
                // the row still shows the theme this task was started for.
                if (themeItem != null && themeItem.id == item.id) {
                    downloadListener.onProgress(progress);
                }
            }

            @Override
            public void onStateChanged(int state) {
                if (themeItem != null && themeItem.id == item.id) {
                    downloadListener.onStateChanged(state);
                }
            }
        };
    }

    /**
     * The checks run in a fixed order. The current theme shows as selected before any local-copy
     * check. A theme with no local copy shows either not downloaded or its running download. A
     * local copy that is not current shows as downloaded.
     */
    public void bind(ThemeItem themeItem) {
        this.themeItem = themeItem;
        themeManager = ThemeManager.getInstance();
        if (themeItem.id == themeManager.getCurrentThemeId()) {
            // 已选择
            downloadState = DecorateState.SELECTED;
            downloadProgressLayout.setVisibility(GONE);
            useStateView.setVisibility(VISIBLE);
            useStateView.setImageResource(R.drawable.dress_download_selected);
        } else if (themeManager.getLocalTheme(themeItem.id) == null) {
            // 没有下载
            ThemeDownloadManager.DownloadInfo progress = ThemeDownloadManager.getInstance().getDownloadInfo(themeItem.id);
            // No download info means no download is running for this id, so the row offers a fresh
            // download.
            if (progress == null) {
                // 未下载过
                downloadState = DecorateState.NOT_DOWNLOADED;
                downloadProgressLayout.setVisibility(GONE);
                useStateView.setVisibility(VISIBLE);
                useStateView.setImageResource(R.drawable.dress_not_download);
            } else {
                // 下载中
                downloadState = DecorateState.DOWNLOADING;
                downloadProgressLayout.setVisibility(VISIBLE);
                progressBar.setProgress(progress.progress.getPercent());
                useStateView.setVisibility(GONE);
                // Handing the running task a listener for this row lets a rebound row keep
                // following its progress and completion.
                progress.task.setListener(listenerFor(themeItem));
            }
        } else {
            downloadState = DecorateState.DOWNLOADED;
            downloadProgressLayout.setVisibility(GONE);
            useStateView.setVisibility(VISIBLE);
            useStateView.setImageResource(R.drawable.dress_download_no);
        }
    }
}
