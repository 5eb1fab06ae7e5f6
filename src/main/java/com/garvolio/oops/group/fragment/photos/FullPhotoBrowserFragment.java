/*
 * Shows a swipeable full-screen pager of group photos passed in the request. It has a top bar
 * (back, page title, delete) and a bottom bar (upload date, like, share, download) that fade out
 * on a timer and toggle on taps. onLoadingShow reads the photo list, start page and download mode,
 * and decides from the first photo whether the album-only controls are shown. setupViews wires the
 * pager and buttons, and each page change refreshes the title and the per-photo info. Likes are
 * remembered locally in preferences under a per-user key, finished downloads are tracked in a
 * locked list of URLs, and bar toggling runs through message 0 on the fragment's own handler.
 */
package com.garvolio.oops.group.fragment.photos;

import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.daimajia.androidanimations.library.Techniques;
import com.daimajia.androidanimations.library.YoYo;
import com.garvolio.infrastructure.app.AppRuntime;
import com.garvolio.infrastructure.cache.PreferenceWrapper;
import com.garvolio.infrastructure.log.LogHub;
import com.garvolio.infrastructure.errors.JsonHttpHandler;
import com.garvolio.infrastructure.errors.SignedHttpClient;
import com.garvolio.infrastructure.download.DownloadTask;
import com.garvolio.infrastructure.util.DelegatingClickListener;
import com.garvolio.infrastructure.util.FileUtil;
import com.garvolio.infrastructure.util.StringUtils;
import com.garvolio.infrastructure.ui.base.BaseFragment;
import com.garvolio.infrastructure.ui.base.BaseSwipeActivity;
import com.garvolio.oops.R;
import com.garvolio.oops.account.AccountManager;
import com.garvolio.oops.common.pojo.Resp;
import com.garvolio.oops.group.adapter.PhotoPagerAdapter;
import com.garvolio.oops.group.model.PhotoData;
import com.garvolio.oops.share.ShareDialog;
import com.facebook.imagepipeline.core.ImagePipelineFactory;

import net.steamcrafted.loadtoast.LoadToast;

import java.util.ArrayList;
import java.util.LinkedHashMap;

/**
 * 大图浏览器
 */
public class FullPhotoBrowserFragment extends BaseFragment implements Handler.Callback,
View.OnClickListener {

    private ImageView backButton;//返回按钮
    private TextView titleView; // 标题
    private ImageView deleteButton; // 删除按钮
    private LoadToast deleteToast;//删除吐司

    private ViewPager viewPager;

    private View uploadInfoLayout; // 上传信息布局
    private TextView uploadDateView; // 日期
    private TextView likeCountView; // 赞数量

    private ImageView likeButton; // 赞按钮
    private ImageView shareButton; // 分享按钮
    private ImageView downloadButton; // 下载按钮
    LoadToast downloadToast;//下载吐司

    private View topBar; // 顶部导航栏
    private View bottomBar; // 底部导航栏

    private View fullScreenLayout; // 大图全屏视图布局
    private PagerAdapter pagerAdapter;

    private ArrayList<PhotoData> photos; // 图片数据

    /**
     * True while the bars are shown; only toggleBars changes it.
     */
    private boolean barsVisible = true;
    /**
     * Decided in onLoadingShow from the first photo only; it controls the album-only widgets and
     * the delete action.
     */
    private boolean hasAlbum = false; // 是否是专辑中的照片
    private int startIndex; // 起始位置
    /**
     * bindViews shows the button only when this is 1, while toggleBars shows it again for any
     * non-zero value.
     */
    private int downloadMode;//下载模式 0 不可下载 1下载可
    /**
     * Written from the download callback and read in toggleBars, so every access locks on the list
     * itself. Entries are download URLs.
     */
    private ArrayList<String> downloadedUrls = new ArrayList<>();//已经下载好了的网址

    @Override
    public void onPreCreate() {
        setTrackPageView(true);
    }

    @Override
    public View createView(LayoutInflater inflater, ViewGroup container) {
        return inflater.inflate(R.layout.photo_browser_single_full_layout, container, false);
    }

    @Override
    public void bindViews() {
        // The title counts from 1, for example page index 2 of 7 photos shows "3/7". It reads the
        // views and photos, so findViews and onLoadingShow must already have run.
        titleView.setText(String.valueOf((viewPager.getCurrentItem() + 1))
                .concat("/").concat(String.valueOf(photos.size())));
        // Queues message 0, so the bars fade out 1.5 s after the page is bound.
        scheduleHide(1500);
        downloadButton.setVisibility(downloadMode == 1 ? View.VISIBLE : View.GONE);
    }

    @Override
    public void findViews() {
        backButton = (ImageView) findViewInFragment(R.id.ivBack);
        titleView = (TextView) findViewInFragment(R.id.txtTitle);
        deleteButton = (ImageView) findViewInFragment(R.id.ivDelete);
        viewPager = (ViewPager) findViewInFragment(R.id.cvpContent);
        uploadInfoLayout = findViewInFragment(R.id.layUpTxt);
        uploadDateView = (TextView) findViewInFragment(R.id.txtUploadDate);
        likeButton = (ImageView) findViewInFragment(R.id.ivLike);
        shareButton = (ImageView) findViewInFragment(R.id.ivShare);
        downloadButton = (ImageView) findViewInFragment(R.id.ivDown);
        topBar = findViewInFragment(R.id.layTopBar);
        bottomBar = findViewInFragment(R.id.layBottomBar);
        fullScreenLayout = findViewInFragment(R.id.layFullScreen);
        likeCountView = (TextView) findViewInFragment(R.id.txtLikeNumber);
    }

    @Override
    public void onLoadingShow() {
        // Clears Fresco's in-memory image caches before a new set of large images is loaded.
        ImagePipelineFactory.getInstance().getImagePipeline().clearMemoryCaches();

        // Each load starts from an empty photo list and no finished downloads.
        photos = new ArrayList<>();
        synchronized (downloadedUrls) {
            downloadedUrls.clear();
        }

        ArrayList<PhotoData> photoList = delegate.getRequest().getParcelableListExtra("group_photo_list", new ClassLoader[]{
                PhotoData.class.getClassLoader()});

        // 解析数据
        startIndex = delegate.getRequest().getIntExtra("photo_browse_default", 0);
        downloadMode = delegate.getRequest().getIntExtra("photo_browse_down", 0);
        // addAll needs the photo list extra to be present.
        photos.addAll(photoList);
        if (photos.size() > 0) {
            // An albumsId that is non-blank and not "0" on the first photo counts as an album.
            // With an empty list, hasAlbum keeps its previous value.
            if (StringUtils.isNotBlank(photos.get(0).albumsId) && !"0".equals(photos.get(0).albumsId)) {
                hasAlbum = true;
            } else {
                hasAlbum = false;
            }
        }


        // Outside an album there is no upload info, share, like or like count.
        if (!hasAlbum) {
            uploadInfoLayout.setVisibility(View.GONE);
            shareButton.setVisibility(View.GONE);
            likeButton.setVisibility(View.GONE);
            likeCountView.setVisibility(View.GONE);
        }
    }

    @Override
    public void setupViews() {
        backButton.setOnClickListener(new DelegatingClickListener(this));
        deleteButton.setOnClickListener(new DelegatingClickListener(this));

        uploadDateView.setText("");

        // The adapter is built once around the photos list and reused on later calls.
        if (pagerAdapter == null) {
            pagerAdapter = new PhotoPagerAdapter(getActivity(), photos);
        }

        viewPager.setPageMargin(20);
        viewPager.setAdapter(pagerAdapter);
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                // Any scroll cancels the pending bar toggle, so the bars do not flip in the middle
                // of a swipe.
                handler.removeMessages(0);
            }

            @Override
            public void onPageSelected(final int position) {
                if (photos != null) {
                    titleView.setText(String.valueOf((position + 1)).concat("/").concat
                            (String.valueOf(photos.size())));
                    PhotoData photo = photos.get(position);
                    showPhotoInfo(photo);

                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {
                // State 1 is ViewPager's dragging state. On the first page while not dragging, the
                // host swipe activity's gesture is enabled so a drag to the right can leave the
                // page. On any other page, or while dragging, the gesture is disabled so the pager
                // keeps the drag.
                if (viewPager.getCurrentItem() == 0 && state != 1) {
                    // left have no more data, drag right to exit
                    if (getActivity() instanceof BaseSwipeActivity) {
                        ((BaseSwipeActivity) getActivity()).setGestureEnabled(true);
                    }
                } else {
                    if (getActivity() instanceof BaseSwipeActivity) {
                        ((BaseSwipeActivity) getActivity()).setGestureEnabled(false);
                    }
                }

            }
        });
        viewPager.setOnClickListener(new DelegatingClickListener(this));

        fullScreenLayout.setOnClickListener(new DelegatingClickListener(this));

        // A later start page gets its info through onPageSelected when the pager moves there; for
        // page 0 the first photo's info is shown directly.
        if (startIndex > 0) {
            viewPager.setCurrentItem(startIndex);
        } else if (photos != null && photos.size() > 0) {
            PhotoData firstPhoto = photos.get(0);
            showPhotoInfo(firstPhoto);
        }

        downloadButton.setOnClickListener(new DelegatingClickListener(this));
        shareButton.setOnClickListener(new DelegatingClickListener(this));
        likeCountView.setOnClickListener(new DelegatingClickListener(this));
        likeButton.setOnClickListener(new DelegatingClickListener(this));
    }

    /**
     * Fills in the date, like count and like state for one photo. The stored value under the
     * photo's key is -1 when this user has never liked it; a positive value marks it as liked and
     * disables both like controls. The count shown is the larger of upNum and the stored value:
     * upNum 3 with stored 4 shows 4, and an unliked photo with upNum 3 shows 3.
     */
    private void showPhotoInfo(PhotoData photo) {
        uploadDateView.setText(photo.updateTime);
        String key = buildPhotoKey(photo);
        int currentUpNum = PreferenceWrapper.getInstance().getInt(key, -1);
        Object[] logArgs = {key, String.valueOf(currentUpNum)};
        LogHub.debug();
        if (currentUpNum > 0) {// 已经赞过，做特殊标记
            likeButton.setImageDrawable(getResources().getDrawable(R.drawable.group_photo_fullscreen_like_p));
            likeButton.setEnabled(false);
            likeCountView.setEnabled(false);
        } else {
            likeButton.setImageDrawable(getResources().getDrawable(R.drawable.group_photo_fullscreen_like));
            likeButton.setEnabled(true);
            likeCountView.setEnabled(true);
        }
        likeCountView.setText(String.valueOf(Math.max(photo.upNum, currentUpNum)));
    }

    /**
     * Any pending message 0 is dropped first, so at most one toggle is queued. A positive delay
     * queues a toggle after that delay. Zero or less toggles at once and, if that showed the bars,
     * queues a hide after 1.5 s. Taps pass 500, so a tap flips the bars half a second later.
     */
    private void scheduleHide(int delay) {
        if (handler.hasMessages(0)) {
            handler.removeMessages(0);
        }

        if (delay <= 0) {
            toggleBars();
            if (barsVisible) {
                handler.sendEmptyMessageDelayed(0, 1500);
            }
        } else {
            handler.sendEmptyMessageDelayed(0, delay);
        }
    }

    /**
     * Fades both bars in or out over 200 ms and flips barsVisible. Showing the bars also decides
     * the download button again: when downloadMode is non-zero it is visible, but it becomes
     * INVISIBLE if any finished URL contains the current photo's URL as a substring.
     */
    private void toggleBars() {
        if (barsVisible) {
            barsVisible = false;

            YoYo.with(Techniques.FadeOutUp).duration(200).playOn(topBar);
            YoYo.with(Techniques.FadeOutDown).duration(200).playOn(bottomBar);
        } else {
            barsVisible = true;
            bottomBar.setVisibility(View.VISIBLE);
            topBar.setVisibility(View.VISIBLE);
            YoYo.with(Techniques.FadeInDown).duration(200).playOn(topBar);
            YoYo.with(Techniques.FadeInUp).duration(200).playOn(bottomBar);

            //处理完后再处理是否显示下载按钮
            if (downloadMode != 0) {
                downloadButton.setVisibility(View.VISIBLE);//默认显示
                synchronized (downloadedUrls) {
                    int downLen = downloadedUrls.size();
                    String curUrl = photos.get(viewPager.getCurrentItem()).url;
                    for (int i = 0; i < downLen; i++) {
                        if (downloadedUrls.get(i).indexOf(curUrl) != -1) {//当前url已经下载好了
                            downloadButton.setVisibility(View.INVISIBLE);//隐藏按钮
                            break;
                        }
                    }
                }
            }
        }
    }


    private DownloadTask.DownloadListener downloadCallback = new DownloadTask.DownloadListener() {
        @Override
        public void onProgress(long soFar, long total) {

        }

        @Override
        public void onFinish(DownloadTask download) {
            // State 0 counts as success. The URL is recorded so toggleBars hides the button for
            // this photo, and the file is passed to saveImage. Otherwise the download toast is
            // switched to an error on the UI thread, but only when the fragment still has an
            // activity and the toast exists.
            if (download.getState() == 0) {
                Object[] logArgs = {download.getPath(), download.getUrl()};
                LogHub.debug();
                synchronized (downloadedUrls) {
                    downloadedUrls.add(download.getUrl());//设置当前url已经下载好了的
                }

                saveImage(download.getPath());//将下载好的图片存入到相册中去
            } else {
                new StringBuilder("download failed--").append(download.getPath()).append(" failcause:");
                Object[] logArgs = {download.getError()};
                LogHub.debug();
                if (getActivity() != null) {
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (downloadToast != null) {
                                downloadToast.setText(AppRuntime.getResString(R.string.group_photo_download_fail));
                                downloadToast.error();
                            }
                        }
                    });
                }
            }
        }
    };

    /**
     * 将图片保存到相册并刷新
     *
     * @param path 需要保存的图片路径名
     */
    private void saveImage(final String path) {
        // The MIME type comes from the text after the last dot, in lower case: text containing gif
        // or png maps to that type, and anything else stays image/jpeg. For example "/sd/a.PNG"
        // gives image/png.
        String mimeType = "image/jpeg";
        String ext = null;
        if (path != null && (ext = path.substring(path.lastIndexOf("."))) != null) {
            ext = ext.toLowerCase();
            if (ext.indexOf("gif") != -1) {
                mimeType = "image/gif";
            } else if (ext.indexOf("png") != -1) {
                mimeType = "image/png";
            } else {
                mimeType = "image/jpeg";
            }
        }

        // A false return shows the failure toast at once. The success toast waits for
        // onScanCompleted and is posted to the UI thread only while the fragment still has an
        // activity.
        boolean scanImages = FileUtil.insertAndScanImages(getActivity(), new String[]{path}, new String[]{mimeType}, new MediaScannerConnection.MediaScannerConnectionClient() {
            @Override
            public void onMediaScannerConnected() {

            }

            @Override
            public void onScanCompleted(String path, Uri uri) {
                if (getActivity() != null) {
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            downloadToast.setText(AppRuntime.getResString(R.string.group_photo_download_success));
                            downloadToast.success();
                        }
                    });
                }
            }
        });
        if (!scanImages) {
            if (getActivity() != null) {
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        downloadToast.setText(AppRuntime.getResString(R.string.group_photo_download_fail));
                        downloadToast.error();
                    }
                });

            }
        }
    }

    /**
     * The like response is not inspected, because the local count is already updated when the
     * request is sent.
     */
    private JsonHttpHandler<Resp> likeCallback = new JsonHttpHandler<Resp>() {
        @Override
        public void onOk(Resp resp) {

        }

    };

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ivBack:
                closePage(); // back
                break;
            case R.id.layFullScreen:
            case R.id.cvpContent:
                // Taps on the pager or on the full-screen layout queue a bar toggle 500 ms later.
                scheduleHide(500);
                break;
            case R.id.ivDelete://删除按钮
                // Only album photos react, and they only show a toast labelled for deleting the
                // image.
                if (hasAlbum) {// 能删除专辑圖片
                    deleteToast = new LoadToast(getActivity())
                            .setText("删除图片").setTranslationY(100).show();
                }
                break;
            case R.id.ivLike:
            case R.id.txtLikeNumber:
                // Sends the like for the current photo, then increments upNum locally and stores
                // it under the photo key, so showPhotoInfo later treats the photo as liked. For
                // example, upNum 5 becomes 6 and 6 is saved. Both like controls are then disabled
                // to block a second like.
                if (viewPager != null && photos.size() > 0) {
                    LogHub.debug();
                    PhotoData photoData = photos.get(viewPager.getCurrentItem());
                    FragmentActivity activity = getActivity();
                    JSONObject params = new JSONObject();
                    params.put("albums_id", photoData.albumsId);
                    params.put("gid", Integer.valueOf(photoData.gid));
                    params.put("photo_id", String.valueOf(photoData.pid));
                    SignedHttpClient.getInstance().request(activity, "api/fans/photo/photo_up", params, likeCallback);
                    photoData.upNum++;
                    // save preference
                    String key = buildPhotoKey(photoData);
                    PreferenceWrapper.getInstance().putInt(key, photoData.upNum);

                    PreferenceWrapper.getInstance().commit();

                    likeCountView.setText(String.valueOf(photoData.upNum));
                    likeButton.setImageDrawable(getResources().getDrawable(R.drawable.group_photo_fullscreen_like_p));

                    likeButton.setEnabled(false);
                    likeCountView.setEnabled(false);
                }
                break;
            case R.id.ivShare:
                // 分享
                ShareDialog dialog = new ShareDialog();
                // Shares the photo on the current page.
                dialog.setTarget(photos.get(viewPager.getCurrentItem()));
                dialog.showDialog(getActivity());
                break;
            case R.id.ivDown:// 下载
                // Queues one download keyed by the current photo's URL with value 0. The result
                // arrives in downloadCallback, which updates this toast.
                downloadToast = new LoadToast(getActivity()).setText("正下载图片...").setTranslationY(200).show();
                DownloadTask.enqueue(new LinkedHashMap<String, Integer>() {{
                    put(photos.get(viewPager.getCurrentItem()).url, 0);
                }}, downloadCallback);

                break;
        }
    }


    /**
     * The key has the form group_photo_<uid>_<gid>_<albumsId>_<pid>, so likes are remembered per
     * account and per photo. A null albumsId appears as "null" in the key.
     */
    private static String buildPhotoKey(PhotoData photoData) {
        StringBuilder builder = new StringBuilder();
        builder.append("group_photo_")
                .append(String.valueOf(AccountManager.getInstance().getUid()))
                .append("_")
                .append(String.valueOf(photoData.gid)).append("_")
                .append(String.valueOf(photoData.albumsId))
                .append("_")
                .append(String.valueOf(photoData.pid));
        return builder.toString();
    }


    /**
     * Uses this fragment as its callback. Message 0 is the only one acted on, and it toggles the
     * bars.
     */
    private Handler handler = new Handler(this);

    @Override
    public boolean handleMessage(Message msg) {
        switch (msg.what) {
            case 0:

                toggleBars();
                break;

            default:
                break;
        }

        return false;
    }
}
