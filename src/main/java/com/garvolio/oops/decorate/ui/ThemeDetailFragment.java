/*
 * Shows one theme's detail page. onPreCreate reads theme_id, and loadData fetches the detail,
 * fills the name, size, tag image and a ViewPager of preview images, then sets downloadState from
 * ThemeManager and ThemeDownloadManager. The single action button's click handler acts on that
 * state: NOT_DOWNLOADED starts a ThemeDownloadTask, DOWNLOADED applies the theme, and SELECTED
 * applies theme 1. The first two show a membership dialog instead when the theme is VIP-only and
 * the user lacks VIP. downloadListener moves the state on progress, completion or failure and is
 * detached in onDestroy, while showUseState, showDownloadState and showInUseState restyle the
 * button for each state.
 */
package com.garvolio.oops.decorate.ui;

import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.garvolio.infrastructure.image.ImageLoader;
import com.garvolio.infrastructure.errors.SignedHttpClient;
import com.garvolio.infrastructure.errors.CommonParams;
import com.garvolio.infrastructure.errors.JsonHttpHandler;
import com.garvolio.infrastructure.runtime.event.EventBus;
import com.garvolio.infrastructure.ui.base.BaseFragment;
import com.garvolio.infrastructure.ui.widget.LoadingAndNoneView;
import com.garvolio.infrastructure.ui.widget.TitleBar;
import com.garvolio.infrastructure.util.ScreenUtil;
import com.garvolio.infrastructure.util.ThrottledClickListener;
import com.garvolio.oops.R;
import com.garvolio.oops.account.AccountManager;
import com.garvolio.oops.stat.EventReporter;
import com.garvolio.oops.common.AppNavigator;
import com.garvolio.oops.common.DialogBuilder;
import com.garvolio.oops.common.PageRouter;
import com.garvolio.oops.decorate.DecorateState;
import com.garvolio.oops.decorate.model.ThemeDetail;
import com.garvolio.oops.decorate.model.ThemeDetailResponse;
import com.garvolio.oops.decorate.theme.ThemeDownloadManager;
import com.garvolio.oops.decorate.theme.ThemeDownloadTask;
import com.garvolio.oops.decorate.theme.ThemeManager;
import com.facebook.drawee.drawable.ScalingUtils;
import com.facebook.drawee.generic.GenericDraweeHierarchyBuilder;
import com.facebook.drawee.view.SimpleDraweeView;

import java.util.ArrayList;
import java.util.List;

/**
 * 主题详情
 */
public class ThemeDetailFragment extends BaseFragment implements JsonHttpHandler.ExceptionUiHost {

    ViewPager viewPager;
    private TitleBar titleBar;
    private LoadingAndNoneView loadingView;

    /**
     * Set to -1 when the theme_id extra is missing, which makes loadData show an error instead of
     * sending a request.
     */
    int themeId;
    /**
     * Stays null until the detail request's onOk; the click handler's download and apply branches
     * read it.
     */
    ThemeDetail themeDetail;

    // subViews
    TextView themeNameView;
    TextView fileSizeView;
    TextView useActionView;
    View layDownView;
    ProgressBar progressBar;
    TextView downloadTextView;
    SimpleDraweeView themeTagView;

    DetailImagePagerAdapter pagerAdapter;

    /**
     * Holds a DecorateState constant. loadData, the click handler and downloadListener all write
     * it, and the click handler's switch reads it.
     */
    int downloadState;
    ThemeManager themeManager;

    @Override
    public View onCreateContentView(LayoutInflater inflater, ViewGroup container) {
        return inflater.inflate(R.layout.fragment_theme_detail, container, false);
    }

    @Override
    public void loadData() {
        // The -1 value from onPreCreate shows a no-data error whose retry click does nothing.
        if(themeId == -1) {
            loadingView.showError(LoadingAndNoneView.ErrorType.NO_DATA, "主题数据异常，请重试", new ThrottledClickListener() {
                @Override
                public void onThrottledClick(View v) {
                }
            });
        } else {
            CommonParams params = new CommonParams();
            params.put("id", themeId);
            params.put("pf", 2);
            SignedHttpClient.getInstance().request("/api-skin-getskindetail", params, new JsonHttpHandler<ThemeDetailResponse>() {
                // A response without themeDetail counts as an empty result.
                @Override public boolean isNullResult(ThemeDetailResponse response) {
                    return response.themeDetail == null;
                }

                @Override public void onOk(ThemeDetailResponse response) {
                    themeDetail = response.themeDetail;

                    themeNameView.setText(themeDetail.name);
                    fileSizeView.setText(themeDetail.size);
                    pagerAdapter = new DetailImagePagerAdapter(themeDetail.detailImagePaths);
                    viewPager.setAdapter(pagerAdapter);
                    ImageLoader.displayFileAuto(themeTagView, response.themeDetail.tagImage);


                    themeManager = ThemeManager.getInstance();
                    // The checks run in order: current theme first, then a local copy, then an
                    // active download. Example: a theme that is not current, has no local copy and
                    // has a running download becomes DOWNLOADING, showing that download's
                    // progress.
                    if(themeId == themeManager.getCurrentThemeId()) {
                        downloadState = DecorateState.SELECTED;
                        showInUseState();
                    } else if(themeManager.getLocalTheme(themeId) == null) { // 未使用主题查看本地是否有
                        ThemeDownloadManager.DownloadInfo info = ThemeDownloadManager.getInstance().getDownloadInfo(themeId);
                        if(info != null) {
                            downloadState = DecorateState.DOWNLOADING;
                            layDownView.setVisibility(View.VISIBLE);

                            downloadTextView.setText("下载中");
                            progressBar.setProgress(info.progress.getPercent());
                            useActionView.setVisibility(View.GONE);
                            // Attaching to the existing task lets a download started earlier keep
                            // updating this page.
                            info.task.addListener(downloadListener);
                        } else {
                            downloadState = DecorateState.NOT_DOWNLOADED;
                            showDownloadState();
                        }
                    } else {
                        downloadState = DecorateState.DOWNLOADED;
                        showUseState();
                    }
                }

                @Override protected ExceptionUiHost getExceptionHandlerImpl() {
                    return ThemeDetailFragment.this;
                }

                @Override public boolean isAutoToastServerError() {
                    return true;
                }

                @Override public boolean isAutoToastNetError() {
                    return true;
                }
            });
        }
    }

    @Override
    public void initViews() {
        viewPager = (ViewPager) findViewInFragment(R.id.viewPage);
        titleBar = (TitleBar) findViewInFragment(R.id.titleBar);
        titleBar.setTitleText("主题详情");

        viewPager.setPageMargin(ScreenUtil.dpToPx(getContext(), 14));
        themeNameView = (TextView) findViewInFragment(R.id.themeName);
        fileSizeView = (TextView) findViewInFragment(R.id.themeFileSize);
        useActionView = (TextView) findViewInFragment(R.id.useAction);
        loadingView = (LoadingAndNoneView) findViewInFragment(R.id.loadingAndNoneView);
        layDownView = findViewInFragment(R.id.layDown);
        progressBar = (ProgressBar) findViewInFragment(R.id.progressBar);
        downloadTextView = (TextView) findViewInFragment(R.id.downloadText);
        themeTagView = (SimpleDraweeView) findViewInFragment(R.id.themeTag);
    }

    @Override
    public void onPreCreate() {
        // The id comes from the request extras; -1 marks it as absent.
        themeId = delegate.getRequest().getExtras().getInt("theme_id", -1);
    }

    @Override
    public void initListeners() {
        useActionView.setOnClickListener(new ThrottledClickListener() {
            @Override public void onThrottledClick(View v) {
                // Guests are sent to login and downloadState is left unchanged.
                if(!AccountManager.getInstance().isLoggedIn()) {
                    AppNavigator.openLogin(getActivity());
                    return;
                }

                // DOWNLOADING has no case, so taps in that state do nothing; the button is hidden
                // while a download runs.
                switch(downloadState) {
                    case DecorateState.NOT_DOWNLOADED: // 未下载
                        // The membership prompt appears only when the theme is VIP-only and the
                        // user is neither VIP nor holds vipPrivilege; the same check guards
                        // applying a downloaded theme.
                        if(themeDetail.isVipUseOnly() && !AccountManager.getInstance().isVip() && !AccountManager.getInstance().vipPrivilege) {
                            DialogBuilder.create(new MaterialDialog.Builder(getContext())
                                .title("温馨提示")
                                .content("开通偶扑会员即可使用该主题")
                                .positiveText("立即开通")
                                .negativeText("取消")
                                .onPositive(new MaterialDialog.SingleButtonCallback() {
                                    @Override public void onClick(MaterialDialog dialog, DialogAction which) {
                                        EventReporter.reportEvent("会员中心点击统计", "会员中心-个性装扮-立即开通点击统计");
                                        PageRouter.openVipCenter(getContext());
                                    }
                                })).show();
                        } else {
                            ThemeDownloadTask downloadTask = new ThemeDownloadTask();
                            downloadTask.vipOnly = themeDetail.isVipUseOnly();
                            downloadTask.url = themeDetail.url;
                            downloadTask.themeId = themeDetail.id;
                            // The listener is added before start(), so callbacks from the task's
                            // first moments reach this fragment.
                            downloadTask.addListener(downloadListener);
                            downloadTask.start();

                            // The button is swapped for the progress bar at 0, but downloadState
                            // stays NOT_DOWNLOADED until the first onProgress sets DOWNLOADING.
                            useActionView.setVisibility(View.GONE);
                            layDownView.setVisibility(View.VISIBLE);
                            progressBar.setProgress(0);
                            downloadTextView.setText("下载中");
                            EventBus.getInstance().post(150005, null);
                        }
                        break;

                    case DecorateState.DOWNLOADED: // 已下载未使用
                        if(themeDetail.isVipUseOnly() && !AccountManager.getInstance().isVip() && !AccountManager.getInstance().vipPrivilege) {
                            DialogBuilder.create(new MaterialDialog.Builder(getContext())
                                .title("温馨提示")
                                .content("开通偶扑会员即可使用该主题")
                                .positiveText("立即开通")
                                .negativeText("取消")
                                .onPositive(new MaterialDialog.SingleButtonCallback() {
                                    @Override public void onClick(MaterialDialog dialog, DialogAction which) {
                                        EventReporter.reportEvent("会员中心点击统计", "会员中心-个性装扮-立即开通点击统计");
                                        PageRouter.openVipCenter(getContext());
                                    }
                                })).show();
                        } else {
                            // The state and button change before applyTheme, and an event is
                            // posted afterward.
                            downloadState = DecorateState.SELECTED;
                            showInUseState();
                            ThemeManager.getInstance().applyTheme(themeId);
                            EventBus.getInstance().post(150006, null);
                        }
                        break;

                    case DecorateState.SELECTED: // 使用中
                        // Tapping 恢复默认 applies theme 1 and returns to DOWNLOADED, so a second tap
                        // reapplies this theme.
                        downloadState = DecorateState.DOWNLOADED;
                        ThemeManager.getInstance().applyTheme(1);
                        showUseState();
                        EventBus.getInstance().post(150006, null);
                        break;
                }
            }
        });

    }

    /**
     * onProgress updates the state and bar directly. onStateChanged sets the state at once but
     * posts the button change to the UI thread, and it ignores states other than COMPLETED and
     * FAILED.
     */
    ThemeDownloadTask.DownloadListener downloadListener = new ThemeDownloadTask.DownloadListener() {
        @Override public void onProgress(ThemeDownloadManager.DownloadInfo info) {
            downloadState = DecorateState.DOWNLOADING;
            progressBar.setProgress(info.progress.getPercent());
        }

        @Override public void onStateChanged(final int state) {
            // When the fragment has no activity, state changes are dropped, and downloadState is
            // not updated either.
            if(getActivity() != null) {
                switch(state) {
                    case ThemeDownloadTask.DownloadState.COMPLETED:
                        downloadState = DecorateState.DOWNLOADED;
                        getActivity().runOnUiThread(new Runnable() {
                            @Override public void run() {
                                showUseState();
                            }
                        });
                        break;

                    case ThemeDownloadTask.DownloadState.FAILED:
                        downloadState = DecorateState.NOT_DOWNLOADED;
                        getActivity().runOnUiThread(new Runnable() {
                            @Override public void run() {
                                showDownloadState();
                            }
                        });
                        break;
                }
            }

        }
    };

    @Override
    public LoadingAndNoneView getLoadingView() {
        return loadingView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The download is looked up by themeId in ThemeDownloadManager, and if one is found, this
        // fragment's listener is removed from its task.
        ThemeDownloadManager.DownloadInfo info = ThemeDownloadManager.getInstance().getDownloadInfo(themeId);
        if(info != null && info.task != null) {
            info.task.removeListener(downloadListener);
        }
    }

    final class DetailImagePagerAdapter extends PagerAdapter {

        /**
         * The adapter keeps its own list, filled from the paths given to the constructor.
         */
        private List<String> imagePaths = new ArrayList<String>();

        public DetailImagePagerAdapter(List<String> paths) {
            imagePaths.addAll(paths);
        }

        @Override
        public int getCount() {
            return imagePaths.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }

        @Override
        public float getPageWidth(int position) {
            // Each page takes 85% of the pager width, so the next preview shows at the edge beside
            // the 14dp page margin set in initViews.
            return 0.85f;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            String path = imagePaths.get(position);
            SimpleDraweeView view = new SimpleDraweeView(getActivity());
            view.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            view.setHierarchy(new GenericDraweeHierarchyBuilder(getResources())
                    .setFadeDuration(300)
                    .setPlaceholderImage(getResources().getDrawable(R.drawable.fresco_default_image), ScalingUtils.ScaleType.FOCUS_CROP)
                    .setActualImageScaleType(ScalingUtils.ScaleType.FIT_CENTER)
                    .setPressedStateOverlay(getResources().getDrawable(R.drawable.bg_fresco_default_pressed))
                    .setFailureImage(getResources().getDrawable(R.drawable.fresco_default_image), ScalingUtils.ScaleType.FOCUS_CROP)
                    .build());
            container.addView(view);
            ImageLoader.displayFileAuto(view, path);

            view.setOnClickListener(new ThrottledClickListener() {
                @Override public void onThrottledClick(View v) {
                }
            });
            return view;
        }
    }

    /**
     * Used for DOWNLOADED: hides the progress layout and shows the 立即使用 button in the normal
     * style.
     */
    void showUseState() {
        layDownView.setVisibility(View.GONE);
        useActionView.setVisibility(View.VISIBLE);
        useActionView.setText("立即使用");
        useActionView.setBackgroundDrawable(getResources().getDrawable(R.drawable.bg_use_theme_btn));
        useActionView.setTextColor(getResources().getColor(R.color.fans_13));
    }

    /**
     * Used for NOT_DOWNLOADED and after a failed download: same styling as showUseState, but the
     * button reads 下载.
     */
    void showDownloadState() {
        layDownView.setVisibility(View.GONE);
        useActionView.setVisibility(View.VISIBLE);
        useActionView.setText("下载");
        useActionView.setBackgroundDrawable(getResources().getDrawable(R.drawable.bg_use_theme_btn));
        useActionView.setTextColor(getResources().getColor(R.color.fans_13));
    }

    /**
     * Used for SELECTED: the button reads 恢复默认 with the in-use background and text color.
     */
    void showInUseState() {
        useActionView.setVisibility(View.VISIBLE);
        useActionView.setText("恢复默认");
        useActionView.setBackgroundDrawable(getResources().getDrawable(R.drawable.bg_use_theme_btn_in_use));
        useActionView.setTextColor(getResources().getColor(R.color.oops_2));
        layDownView.setVisibility(View.GONE);
    }
}
