/*
 * Shows one emoji package's details and drives its purchase or download. bindViews reads the
 * package id from the request and loads the package through EmojiManager. On success it stores the
 * package and calls updateUI, which fills the header, price, author row and emoji grid, registers
 * downloadStateListener and calls refreshButtonState. The downloadState field is kept current by
 * refreshButtonState and by the listener, and it decides what a tap on the button or progress bar
 * does: open the pay page, or start, pause or resume the download. A successful pay result starts
 * the download directly, and onDestroyView unregisters the listener.
 */
package com.garvolio.oops.emoji.ui;

import android.app.Activity;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.garvolio.infrastructure.errors.CommonParams;
import com.garvolio.infrastructure.image.ImageLoader;
import com.garvolio.infrastructure.ui.base.BaseFragment;
import com.garvolio.infrastructure.ui.widget.LoadingAndNoneView;
import com.garvolio.infrastructure.ui.widget.TitleBar;
import com.garvolio.infrastructure.util.DelegatingClickListener;
import com.garvolio.oops.R;
import com.garvolio.oops.account.AccountManager;
import com.garvolio.oops.common.AppNavigator;
import com.garvolio.oops.common.ServiceInfoManager;
import com.garvolio.oops.common.ToastBuilder;
import com.garvolio.oops.emoji.EmojiManager;
import com.garvolio.oops.emoji.adapter.LargeDynamicEmojiAdapter;
import com.garvolio.oops.emoji.model.EmojiInfo;
import com.garvolio.oops.emoji.model.EmojiInfoWrapper;
import com.garvolio.oops.emoji.model.EmojiPackage;
import com.garvolio.oops.emoji.model.EmojiPackage.DownloadState;
import com.garvolio.oops.emoji.model.EmojiPackage.DownloadStateListener;
import com.garvolio.oops.emoji.model.EmojiPackageResult;
import com.garvolio.oops.emoji.model.LargeDynamicEmojiTab;
import com.garvolio.oops.web.FansWebActivity;
import com.facebook.drawee.view.SimpleDraweeView;

import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.List;

/**
 * 表情详情 页面
 */
public class EmojiDetailFragment extends BaseFragment implements
        OnClickListener {
    private TitleBar titleBar;
    private SimpleDraweeView coverImage;
    private SimpleDraweeView authorAvatar;
    private TextView packName;
    private TextView price;
    private TextView type;
    private TextView size;
    private TextView intro;
    private TextView authorName;
    private TextView authorIntro;
    private LoadingAndNoneView loadingView;
    private Button actionButton; // 操作按钮(免费:下载; 收费:购买)
    private View downloadLayout; // 用于显示下载进度
    private ProgressBar downloadProgress;
    private TextView downloadText;
    private EmojiGridView emojiGrid;
    private View authorLayout;

    private EmojiPanelScrollView scrollView;

    private EmojiPackage emojiPackage;
    private EmojiManager emojiManager;
    /**
     * Starts as WithCost, so a button tap before the package loads takes the purchase branch, and
     * that branch returns early while emojiPackage is still null.
     */
    private DownloadState downloadState = DownloadState.WithCost;

    /**
     * Created in initData and appended to by updateUI; the grid adapter is created over this list.
     */
    private ArrayList<EmojiInfoWrapper> emojiWrappers;
    private LargeDynamicEmojiAdapter gridAdapter;

    @Override
    public View createView(LayoutInflater inflater, ViewGroup container) {
        return inflater.inflate(
                R.layout.fragment_emoji_detail,
                container, false);
    }

    @Override
    public void initViews() {
        titleBar = (TitleBar) findViewInFragment(R.id.titleBar);
        scrollView = (EmojiPanelScrollView) findViewInFragment(R.id.emojiPanelScrollView);
        coverImage = (SimpleDraweeView) findViewInFragment(R.id.emojiIcon);
        authorAvatar = (SimpleDraweeView) findViewInFragment(R.id.authorIcon);
        packName = (TextView) findViewInFragment(R.id.txtName);
        price = (TextView) findViewInFragment(R.id.txtPrice);
        type = (TextView) findViewInFragment(R.id.txtType);
        size = (TextView) findViewInFragment(R.id.txtSize);
        intro = (TextView) findViewInFragment(R.id.txtIntro);
        authorName = (TextView) findViewInFragment(R.id.txtAuthorName);
        authorIntro = (TextView) findViewInFragment(R.id.txtAuthorIntro);
        actionButton = (Button) findViewInFragment(R.id.btnOk);
        // The button, progress bar and author row each get a DelegatingClickListener built around
        // this fragment, and onClick tells them apart by view id.
        actionButton.setOnClickListener(new DelegatingClickListener(this));
        downloadProgress = (ProgressBar) findViewInFragment(R.id.proDown);
        downloadProgress.setOnClickListener(new DelegatingClickListener(this));
        downloadText = (TextView) findViewInFragment(R.id.txtDown);
        emojiGrid = (EmojiGridView) findViewInFragment(R.id.emojiGrid);
        emojiGrid.setPanelStyle(EmojiGridView.PanelStyle.SPACIOUS);
        emojiGrid.setExpanded(true);
        scrollView.setEmojiGridView(emojiGrid);
        loadingView = (LoadingAndNoneView) findViewInFragment(R.id.loadingAndNoneView);
        authorLayout = findViewInFragment(R.id.layAuthor);
        authorLayout.setOnClickListener(new DelegatingClickListener(this));
        downloadLayout = findViewInFragment(R.id.layDown);
    }

    @Override
    public void initData() {
        titleBar.setLineVisible(View.VISIBLE);
        titleBar.setLeftImgVisible(View.VISIBLE);
        // Must exist before a load succeeds, because updateUI appends to it without a null check.
        emojiWrappers = new ArrayList<>();
    }

    @Override
    public void initListeners() {

    }

    @Override
    public void bindViews() {
        loadingView.setVisibility(View.VISIBLE);
        loadingView.showLoading(true);
        // A missing extra reads as 0 and falls into the error branch below, which shows no retry
        // handler.
        int packageId = delegate.getRequest().getIntExtra("emoji_id", 0);
        if (packageId <= 0) {
            loadingView.showError(LoadingAndNoneView.ErrorType.NO_DATA, "参数错误", null);
            return;
        }

        // The manager is looked up for the current user's id.
        emojiManager = EmojiManager.getInstance(AccountManager.getInstance().getUid());
        emojiManager.loadPackage(packageId, new EmojiManager.EmojiPackageListener() {
            @Override
            public void onSuccess(EmojiPackageResult result) {
                // A null result or a null package shows an error whose retry calls bindViews
                // again, which restarts from the loading state.
                if (result == null || result.emojiPackage == null) {
                    loadingView.showError(LoadingAndNoneView.ErrorType.NO_DATA, "没有相应的表情", new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            bindViews();
                        }
                    });
                } else {
                    loadingView.setVisibility(View.GONE);
                    emojiPackage = result.emojiPackage;
                    updateUI();
                }
            }

            @Override
            public void onServerFailure() {
                // A server failure shows the error with no retry handler, unlike the IO and
                // network cases below.
                loadingView.showError(LoadingAndNoneView.ErrorType.NO_DATA, "内部服务错误", null);
            }

            @Override
            public void onServerIOFailure() {
                loadingView.showError(LoadingAndNoneView.ErrorType.NO_DATA, "内部服务错误", new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        bindViews();
                    }
                });
            }

            @Override
            public void onNoValidNetwork() {
                loadingView.showError(LoadingAndNoneView.ErrorType.NET_INVALID, "网络不给力，请稍后重试", new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        bindViews();
                    }
                });
            }
        });
    }

    /**
     * Runs only after a successful load; the null guard returns without touching any view when
     * there is no package.
     */
    private void updateUI() {
        if (emojiPackage == null) {
            return;
        }

        // 表情封面
        ImageLoader.displayFileAuto(coverImage, emojiPackage.coverUrl);

        // 表情包名字
        packName.setText(emojiPackage.name);

        // 表情包大小
        size.setText(emojiPackage.size);

        // 表情包简介
        intro.setText(emojiPackage.desc);

        // 设置类别
        type.setText(emojiPackage.getTypeStr());

        // A price of 0 or below shows as free. With pay_type 0 the raw price is shown with a text
        // suffix. Any other pay_type treats the price as hundredths, so a price of 600 becomes 6.0
        // and is formatted as currency for the device locale.
        if (emojiPackage.price > 0) {
            if (emojiPackage.pay_type == 0) {
                price.setText(emojiPackage.price + "偶币");
            } else {
                double p = ((double) emojiPackage.price) / 100.0;
                NumberFormat nf = NumberFormat.getCurrencyInstance();
                String s = nf.format(p);
                price.setText(s);
            }
            // Only paid prices get this color; the free branch keeps the color set by the layout.
            price.setTextColor(getResources().getColor(R.color.fans_2));
        } else {
            price.setText("免费");
        }

        // Without an author the row is hidden, so onClick cannot receive a tap on it.
        if (emojiPackage.author == null) {
            authorLayout.setVisibility(View.GONE);
        } else {
            authorLayout.setVisibility(View.VISIBLE);
            ImageLoader.displayFileAuto(authorAvatar, emojiPackage.author.logo);
            authorName.setText(emojiPackage.author.name);
            authorIntro.setText(emojiPackage.author.desc);
        }

        // A null or empty list leaves the grid as it was. Each emoji is wrapped with the package
        // name and its zero-based position, so the third emoji gets index 2.
        List<EmojiInfo> emojiList = emojiPackage.emojiList;
        if (emojiList != null) {
            int emojiSize = emojiList.size();
            if (emojiSize > 0) {
                LargeDynamicEmojiTab currentPack = new LargeDynamicEmojiTab();
                currentPack.emojiPackageName = emojiPackage.name;
                currentPack.emojiPackageIcon = emojiPackage.coverUrl;
                currentPack.emojiPackageSize = emojiSize;
                for (int i = 0; i < emojiSize; i++) {
                    EmojiInfoWrapper tmp = new EmojiInfoWrapper();
                    tmp.emojiInfo = emojiList.get(i);
                    tmp.emojiPackageName = currentPack.emojiPackageName;
                    tmp.index = i;
                    emojiWrappers.add(tmp);
                }
                // The adapter is built on the first fill; later fills only notify the existing
                // adapter.
                if (gridAdapter == null) {
                    gridAdapter = new LargeDynamicEmojiAdapter(getActivity(), emojiWrappers, false);
                    emojiGrid.setAdapter(gridAdapter);
                } else {
                    gridAdapter.notifyDataSetChanged();
                }
            }
        }
        // The listener is registered before the controls are drawn, so state changes from this
        // point on reach the fragment.
        emojiPackage.setDownloadStateListener(downloadStateListener);
        refreshButtonState();
        scrollView.smoothScrollTo(0, 0);
    }

    /**
     * Copies the package's state into downloadState, which onClick and toggleDownload read. It
     * then hides both controls and shows only the one the state needs. WithCost, Ready and
     * Finished show the button with a matching label. Pending, Downloading and Paused show the
     * progress row with the package's current progress.
     */
    private void refreshButtonState() {
        downloadState = emojiPackage.getDownloadState();
        downloadLayout.setVisibility(View.GONE);
        actionButton.setVisibility(View.GONE);
        switch (downloadState) {
            case WithCost:
                actionButton.setVisibility(View.VISIBLE);
                actionButton.setText("购买");
                break;
            case Ready:
                actionButton.setVisibility(View.VISIBLE);
                actionButton.setText("下载");
                break;
            case Pending:
                downloadLayout.setVisibility(View.VISIBLE);
                downloadText.setText("等待中");
                downloadProgress.setProgress(emojiPackage
                        .getDownloadProgress());
                break;
            case Downloading:
                downloadLayout.setVisibility(View.VISIBLE);
                downloadText.setText("下载中");
                downloadProgress.setProgress(emojiPackage
                        .getDownloadProgress());
                break;
            case Paused:
                downloadLayout.setVisibility(View.VISIBLE);
                downloadText.setText("已暂停");
                downloadProgress.setProgress(emojiPackage
                        .getDownloadProgress());
                break;
            case Finished:
                actionButton.setVisibility(View.VISIBLE);
                actionButton.setText("已完成");
                break;
            // Shows a toast, labels the button for a new download and sets the package back to
            // Ready.
            case Failed:
                ToastBuilder.with(getActivity())
                        .setText("下载失败,请重新下载").show();
                actionButton.setVisibility(View.VISIBLE);
                actionButton.setText("下载");
                emojiPackage.setDownloadState(DownloadState.Ready);
                break;
        }
    }

    /**
     * The state is stored at once, so toggleDownload sees it before the posted refresh runs. The
     * view work is posted to the UI thread whichever thread delivers the callback.
     */
    DownloadStateListener downloadStateListener = new DownloadStateListener() {

        @Override
        public void onDownloadStateChanged(DownloadState state) {
            downloadState = state;
            getActivity().runOnUiThread(new Runnable() {

                @Override
                public void run() {
                    refreshButtonState();
                }

            });
        }

        // Progress updates only move the bar; the controls are not re-evaluated.
        @Override
        public void onDownloadProgressChanged(final int progress) {
            getActivity().runOnUiThread(new Runnable() {

                @Override
                public void run() {
                    downloadProgress.setProgress(progress);
                }

            });
        }

    };

    /**
     * Unregisters the listener so later package events no longer refresh this fragment's views.
     * The null check covers a view destroyed before the package loaded.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (emojiPackage != null) {
            emojiPackage.removeDownloadStateListener(downloadStateListener);
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        switch (id) {
            case R.id.proDown:
                toggleDownload();
                break;
            case R.id.btnOk:
                // A paid package opens the pay web page, and every other state goes to
                // toggleDownload. The guard skips the tap while the fragment is detached, or when
                // no package with a positive id has loaded.
                if (downloadState == DownloadState.WithCost) {
                    if (getActivity() == null || emojiPackage == null || emojiPackage.id <= 0) {
                        return;
                    }
                    // The URL is web_url followed by pay?type=1, the package id and the common
                    // query string, for example pay?type=1&emoji_id=42&… .
                    String url = ServiceInfoManager.getServer().web_url + "pay?type=1&emoji_id=" +
                            emojiPackage.id + "&" + CommonParams.buildQueryString();

                    Intent intent = new Intent(getActivity(), FansWebActivity.class);
                    intent.putExtra("url", url);
                    intent.putExtra("type", 4);
                    // 201 is the request code that onActivityResult checks for.
                    startActivityForResult(intent, 201);
                } else {
                    toggleDownload();
                }
                break;
            case R.id.layAuthor:
                AppNavigator.openEmojiAuthorManage(getActivity(), emojiPackage.author);
                break;

            default:
                break;
        }
    }

    /**
     * Acts on the cached downloadState and then redraws the controls. Ready starts the download,
     * Paused resumes it, and Pending or Downloading pauses it. WithCost, Finished and Failed do
     * nothing.
     */
    private void toggleDownload() {
        if (emojiPackage == null) {
            return;
        }
        switch (downloadState) {
            case Ready:
                emojiPackage.beginDownload();
                refreshButtonState();
                break;
            case Paused:
                emojiPackage.resumeDownload();
                refreshButtonState();
                break;
            case Pending: // fall through
            case Downloading:
                emojiPackage.pauseDownload();
                refreshButtonState();
                break;
            default:
                break;

        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, final Intent data) {
        // Only an OK result for request 201 whose returned emoji_id matches the shown package is
        // handled. Both the field and the package are set to Ready before beginDownload is called.
        if (requestCode == 201 && resultCode == Activity.RESULT_OK && data.getIntExtra("emoji_id", 0) == emojiPackage.id) {
            // 直接开始下载
            getActivity().runOnUiThread(new Runnable() {

                @Override
                public void run() {
                    downloadState = DownloadState.Ready;
                    emojiPackage.setDownloadState(DownloadState.Ready);
                    emojiPackage.beginDownload();
                }
            });
        }
        super.onActivityResult(requestCode, resultCode, data);
    }
}
