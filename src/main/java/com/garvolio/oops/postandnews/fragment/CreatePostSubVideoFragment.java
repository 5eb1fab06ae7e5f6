/*
 * Shows and edits the video attached to a post being composed, keeping all of its data in the
 * shared static CreatePostFragment.postParam. showVideoInfo picks one of three panels: a network
 * video from a VideoInfo with a non-blank url, a recorded or local video when postParam has both a
 * video path and a cover, or the add-video panel otherwise. It is called at setup, on bus event
 * 40007, after each returned activity result and after a delete. Results come back under request
 * code 106 (network video picker), 107 (recorder) or 108 (local file chooser). The bus receiver is
 * registered in onPreCreate and unregistered in onDestroy.
 */
package com.garvolio.oops.postandnews.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Parcelable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.garvolio.infrastructure.app.AppRuntime;
import com.garvolio.infrastructure.image.ImageLoader;
import com.garvolio.infrastructure.runtime.event.EventBus;
import com.garvolio.infrastructure.runtime.event.EventReceiver;
import com.garvolio.infrastructure.ui.base.BaseFragment;
import com.garvolio.infrastructure.util.DelegatingClickListener;
import com.garvolio.infrastructure.util.FilePathResolver;
import com.garvolio.infrastructure.util.StringUtils;
import com.garvolio.oops.R;
import com.garvolio.oops.common.AppNavigator;
import com.garvolio.oops.common.ToastBuilder;
import com.garvolio.oops.group.pojo.MicroVideo;
import com.garvolio.oops.postandnews.activity.PostDispatchActivity;
import com.garvolio.oops.postandnews.pojo.VideoInfo;
import com.garvolio.oops.postandnews.tools.MicroVideoUtil;
import com.garvolio.videolibrary.mediarecorder.activity.RecorderActivity;
import com.facebook.drawee.view.SimpleDraweeView;

import java.io.File;

public class CreatePostSubVideoFragment extends BaseFragment implements View.OnClickListener {
    private View addVideoPanel;
    private ImageView localVideoIcon;
    private ImageView netVideoIcon;
    private ImageView microVideoIcon;
    private TextView netVideoTitle;
    private TextView netVideoDesc;
    private SimpleDraweeView videoIcon;
    private View netVideoLayout;
    private ImageView videoDeleteButton;
    private ImageView microVideoDeleteButton;
    private View microVideoLayout;
    private SimpleDraweeView microVideoCover;
    /**
     * These three are copied from the network video last shown; only videoUrl is read again, when
     * the network video row is clicked.
     */
    private int videoSiteType;
    private String videoUrl;
    private String videoSourceId;

    @Override
    public final void onPreCreate() {
        // Registered before the view exists and paired with the unregister in onDestroy, so the
        // bus stops calling this fragment once it is destroyed.
        EventBus.getInstance().register(40007, postChangeListener);
    }

    @Override
    public void onDestroy() {
        EventBus.getInstance().unregister(postChangeListener);
        super.onDestroy();
    }

    /**
     * Re-renders from postParam.videoInfo whenever event 40007 arrives; it returns 0 for every
     * event code.
     */
    EventReceiver postChangeListener = new EventReceiver() {
        @Override
        public int onEvent(int eventCode, Object params) {
            switch (eventCode) {
                case 40007:
                    Activity activity = getActivity();
                    // A detached fragment has no activity, so the update is skipped rather than
                    // posted.
                    if (activity == null) {
                        break;
                    }
                    // Posted to the UI thread because showVideoInfo changes view visibility and
                    // text.
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            showVideoInfo(CreatePostFragment.postParam.videoInfo);
                        }
                    });
                    break;
            }
            return 0;
        }
    };


    @Override
    public final View createView(LayoutInflater inflater, ViewGroup container) {
        return inflater.inflate(R.layout.fragment_create_post_sub_video, container, false);

    }

    @Override
    public final void bindViews() {
        // Initial render from the shared post state; the view fields read by showVideoInfo are
        // only set once initViews has run.
        showVideoInfo(CreatePostFragment.postParam.videoInfo);

    }

    @Override
    public final void initViews() {
        addVideoPanel = findViewInFragment(R.id.addVideoPanelLayout);
        netVideoIcon = (ImageView) findViewInFragment(R.id.icNetVideo);
        microVideoIcon = (ImageView) findViewInFragment(R.id.icMicroVideo);
        netVideoTitle = (TextView) findViewInFragment(R.id.txtNetVideoTitle);
        netVideoDesc = (TextView) findViewInFragment(R.id.txtNetVideoDec);
        netVideoLayout = findViewInFragment(R.id.netVideoLayout);
        videoIcon = (SimpleDraweeView) findViewInFragment(R.id.imgVideoIcon);
        videoDeleteButton = (ImageView) findViewInFragment(R.id.imgVideoDelete);
        microVideoLayout= findViewInFragment(R.id.microVideoLayout);
        microVideoCover = (SimpleDraweeView) findViewInFragment(R.id.microVideoCover);
        microVideoDeleteButton = (ImageView) findViewInFragment(R.id.microVideoDelete);
        localVideoIcon = (ImageView) findViewInFragment(R.id.icLocalVideo);
    }

    @Override
    public final void bindListeners() {
        // Each view gets its own DelegatingClickListener wrapping this fragment, so every click
        // ends up in onClick below.
        microVideoIcon.setOnClickListener(new DelegatingClickListener(this));
        netVideoIcon.setOnClickListener(new DelegatingClickListener(this));
        netVideoLayout.setOnClickListener(new DelegatingClickListener(this));
        microVideoLayout.setOnClickListener(new DelegatingClickListener(this));
        videoDeleteButton.setOnClickListener(new DelegatingClickListener(this));
        microVideoDeleteButton.setOnClickListener(new DelegatingClickListener(this));
        localVideoIcon.setOnClickListener(new DelegatingClickListener(this));
    }


    /**
     * Only the network branch uses the argument; the other branches read postParam, so
     * showVideoInfo(null) shows the recorded video if one is stored and the add panel otherwise. A
     * network video wins even when recorded-video fields are also set.
     */
    private void showVideoInfo(VideoInfo videoInfo) {
        // These locals hide the field of the same name; the field is only assigned through
        // this.videoUrl below.
        String videoUrl=CreatePostFragment.postParam.s_video_url;
        String videoPic=CreatePostFragment.postParam.s_video_pic;
        boolean hasNetVideo = videoInfo != null && videoInfo.video != null && StringUtils.isNotBlank(videoInfo.video.video_url);
        if(hasNetVideo){
            microVideoLayout.setVisibility(View.INVISIBLE);
            addVideoPanel.setVisibility(View.INVISIBLE);
            netVideoLayout.setVisibility(View.VISIBLE);
            if (videoInfo != null && videoInfo.video != null) {
                //设置视频来源
                videoSiteType = videoInfo.video.video_site_type;
                // Type 0 reads video_source_id and type 2 reads video_source_id_notyouku; any
                // other type keeps the previous videoSourceId.
                if (videoSiteType == 0) {
                    videoSourceId = videoInfo.video.video_source_id;
                } else if (videoSiteType == 2) {
                    videoSourceId = videoInfo.video.video_source_id_notyouku;
                }

                this.videoUrl = videoInfo.video.video_url;
                ImageLoader.displayFileAuto(videoIcon, videoInfo.video.video_pic);
                netVideoTitle.setText(videoInfo.video.videoTitle);
                netVideoDesc.setText(videoInfo.video.videoDesc);
            }
        }
        else if(StringUtils.isNotBlank(videoUrl)&&StringUtils.isNotBlank(videoPic)){
            microVideoLayout.setVisibility(View.VISIBLE);
            netVideoLayout.setVisibility(View.INVISIBLE);
            addVideoPanel.setVisibility(View.INVISIBLE);

           MicroVideoUtil.displayMicroVideoCover(microVideoCover,videoPic);

        }
        else {
            netVideoLayout.setVisibility(View.INVISIBLE);
            microVideoLayout.setVisibility(View.INVISIBLE);
            addVideoPanel.setVisibility(View.VISIBLE);
        }
    }



    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data){
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled or empty results are ignored for every request code.
        if(resultCode!=Activity.RESULT_OK||data==null)
        {
            return;
        }
        // The picked network video is shown straight from the "post_element_data" extra, and only
        // when it is a VideoInfo.
        if (requestCode == 106) {
            Parcelable postElementData = data.getParcelableExtra("post_element_data");
            if (postElementData instanceof VideoInfo) {
                showVideoInfo((VideoInfo) postElementData);
            }
        }
        else if (requestCode==107){
            String url=data.getStringExtra("videoPath");
            String pic=data.getStringExtra("videoCoverPath");
            long duration=data.getLongExtra("duration",0);
            CreatePostFragment.postParam.s_video_url=url;
            CreatePostFragment.postParam.s_video_pic=pic;
            CreatePostFragment.postParam.s_video_duration=duration;
            showVideoInfo(null);

            Context context = getContext();
            Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
            Uri uri = Uri.fromFile(new File(url));
            intent.setData(uri);
            context.sendBroadcast(intent);//这个广播的目的就是更新图库
        }
        else if (requestCode==108){
            Uri uri=data.getData();
            String videoFilePath = FilePathResolver.getPath(getContext(), uri);

            if (StringUtils.isBlank(videoFilePath)) {
                ToastBuilder.with(getContext()).setText("获取视频文件失败，请重试").show();
            } else{
                // On success the compressed path and cover are written to both the s_video fields
                // and the local path fields, then the panel is re-rendered; on failure only a
                // toast is shown.
                MicroVideoUtil.compressVideo(getContext(), videoFilePath, new MicroVideoUtil.CompressVideoCallback() {
                    @Override
                    public void onSucceed(String videoPath, String coverPath, long duration) {
                       CreatePostFragment.postParam.s_video_url=videoPath;
                        CreatePostFragment.postParam.s_video_pic=coverPath;
                        CreatePostFragment.postParam.s_video_duration=duration;
                        CreatePostFragment.postParam.localVideoPath=videoPath;
                        CreatePostFragment.postParam.localVideoThumbnailPath=coverPath;
                        showVideoInfo(null);
                    }

                    @Override
                    public void onFailure() {
                        ToastBuilder.with(getContext()).setText("压缩视频失败").show();
                    }
                });
            }
        }

    };




    @Override
    public void onClick(View view) {
        switch (view.getId()) {


            case R.id.icNetVideo:
                // Asks PostDispatchActivity for element type 101; its answer returns through
                // onActivityResult as 106.
                Intent intent = new Intent(getActivity(), PostDispatchActivity.class);
                intent.putExtra("add_element_to_post", 101);
                startActivityForResult(intent, 106);


                break;

            case R.id.icMicroVideo:
                ToastBuilder.with(getContext()).setText("创建小视频").show();
                Intent intent1 = new Intent(getContext(), RecorderActivity.class);
                // The recorder is given the app video save directory with a trailing slash; its
                // result returns as 107.
                intent1.putExtra("savedPath", AppRuntime.getStoragePaths().videoSavePath+"/");
                startActivityForResult(intent1, 107);
                break;
            // Both delete buttons clear the video fields in postParam, so the following
            // showVideoInfo(null) finds no path or cover and shows the add panel.
            case R.id.imgVideoDelete:
            case R.id.microVideoDelete:
                CreatePostFragment.postParam.video = null;
                CreatePostFragment.postParam.video_title = null;
                CreatePostFragment.postParam.videoInfo = null;
                CreatePostFragment.postParam.s_video_url=null;
                CreatePostFragment.postParam.s_video_pic=null;
                CreatePostFragment.postParam.s_video_duration=0;
                showVideoInfo(null);
                break;
            case R.id.netVideoLayout:
                // Opens the stored network video url in a web page; a blank url does nothing.
                if(StringUtils.isNotBlank(videoUrl)){
                    AppNavigator.openFansWeb(getContext(),videoUrl,"视频播放");
                }
                break;
            case R.id.microVideoLayout:
                MicroVideo video=new MicroVideo();
                video.videoPathUrl=CreatePostFragment.postParam.s_video_url;
                video.videoCover=CreatePostFragment.postParam.s_video_pic;
                // The stored duration is a long and is narrowed to int for the player.
                video.videoDuration=(int)CreatePostFragment.postParam.s_video_duration;
                AppNavigator.openMicroVideoPlayer(getActivity(),video);
                break;
            case R.id.icLocalVideo:
                // Below API 19 a chooser wraps GET_CONTENT. Above it, the intent starts as
                // ACTION_OPEN_DOCUMENT but setAction switches it to ACTION_GET_CONTENT, so both
                // paths send GET_CONTENT, and the newer one adds EXTRA_MIME_TYPES.
                if(Build.VERSION.SDK_INT<19){
                    Intent intentLocalVideo = new Intent("android.intent.action.GET_CONTENT");
                    intentLocalVideo.addCategory(Intent.CATEGORY_OPENABLE);
                    intentLocalVideo.setType("video/*");
                    startActivityForResult(Intent.createChooser(intentLocalVideo,"选择视频"),
                         108);

                }
                else {
                    Intent intentLocalVideo = new Intent(Intent.ACTION_OPEN_DOCUMENT);
                    intentLocalVideo.addCategory(Intent.CATEGORY_OPENABLE);
                    intentLocalVideo.setType("video/*");
                    intentLocalVideo.setAction(Intent.ACTION_GET_CONTENT);
                    String[] mimeTypes = {"video/*"};
                    intentLocalVideo.putExtra(Intent.EXTRA_MIME_TYPES, mimeTypes);
                    startActivityForResult(intentLocalVideo, 108);
                }
                break;


        }
    }


}
