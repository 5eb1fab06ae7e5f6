/*
 * Plays one MicroVideo inline in a square area. A cover image with a play overlay shows until the
 * cover is tapped; then the video view streams the URL while the controller bar, pause overlay and
 * mask change visibility with the playback state. The view receives its own video view's
 * play-state and completion callbacks, and setMicroVideo returns everything to the cover state and
 * releases the player. Child views are looked up in onFinishInflate, so the view must be inflated
 * from a layout with those ids before setMicroVideo is called.
 */
package com.garvolio.oops.postandnews.widget;

import android.content.Context;
import android.media.MediaPlayer;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;

import com.garvolio.infrastructure.image.ImageLoader;
import com.garvolio.infrastructure.util.DelegatingClickListener;
import com.garvolio.infrastructure.util.ScreenUtil;
import com.garvolio.infrastructure.util.StringUtils;
import com.garvolio.oops.R;
import com.garvolio.oops.common.AppNavigator;
import com.garvolio.oops.common.ToastBuilder;
import com.garvolio.oops.group.pojo.MicroVideo;
import com.garvolio.oops.player.playback.TrackRequestManager;
import com.garvolio.oops.player.video.FansVideoPlayerControllerBar;
import com.garvolio.oops.player.video.FansVideoView;
import com.garvolio.oops.player.video.PlayStateListener;
import com.facebook.drawee.view.SimpleDraweeView;

public class MicroVideoView extends RelativeLayout implements MediaPlayer.OnCompletionListener,
        PlayStateListener{
    private SimpleDraweeView coverView;
    View playView;
    View loadingView;
    View pauseView;
    View maskView;
    FansVideoPlayerControllerBar controllerBar;
    FansVideoView videoView;
    private View screenModeView;
    private int videoSize;
    public MicroVideoView(Context context) {
        this(context, null);
    }

    public MicroVideoView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public MicroVideoView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        // The square's side is the screen width minus 14dp on each side; on a 1080-pixel screen
        // where 14dp is 42 pixels it is 996.
        videoSize = ScreenUtil.getScreenWidth() - ScreenUtil.dpToPx(getContext(),14.0F) * 2;
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        playView = findViewById(R.id.microPlayView);
        loadingView = findViewById(R.id.microVideoLoadingView);
        controllerBar = (FansVideoPlayerControllerBar)findViewById(R.id.videoControllerBar);
        videoView = (FansVideoView)findViewById(R.id.videoView);
        videoView.setFixedDimens(new FansVideoView.FixedDimens(videoSize,videoSize));
        coverView = (SimpleDraweeView)findViewById(R.id.microVideoCover);
        pauseView = findViewById(R.id.microPauseView);
        maskView = findViewById(R.id.microVideoMask);
        screenModeView = findViewById(R.id.screenModel);
        // The controller bar drives the video view, and this view receives the video view's
        // play-state and completion callbacks.
        videoView.setMediaController(controllerBar);
        videoView.setOnPlayStateListener(this);
        videoView.setOnCompletionListener(this);

        coverView.setOnClickListener(new DelegatingClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // A missing video or a blank URL shows an error toast instead of starting
                // playback.
                if (microVideo != null
                        && StringUtils.isBlank(microVideo.videoPathUrl) == false) {
                    // Any request running in TrackRequestManager is cancelled before the video
                    // starts; the loading view stays up until onPlaybackStarted hides it.
                    TrackRequestManager.getInstance().cancel();
                    loadingView.setVisibility(VISIBLE);
                    playView.setVisibility(INVISIBLE);
                    videoView.setVideo(microVideo.videoPathUrl);
                    videoView.start();
                } else {
                    ToastBuilder.with(getContext()).setText("视频播放错误").show();
                }
            }
        }));
        videoView.setOnClickListener(new DelegatingClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tapping a playing video pauses it through the controller bar and shows the pause
                // overlay. When it is not playing, a tap resumes only if the video view reports
                // state 4; otherwise the tap does nothing.
                if (videoView.isPlaying()) {
                    controllerBar.togglePlayback();
                    controllerBar.setVisibility(INVISIBLE);
                    maskView.setVisibility(View.VISIBLE);
                    pauseView.setVisibility(View.VISIBLE);
                } else {
                    if (videoView.getCurrentVideoState() == 4) {
                        controllerBar.togglePlayback();
                        controllerBar.setVisibility(View.VISIBLE);
                        maskView.setVisibility(INVISIBLE);
                        pauseView.setVisibility(INVISIBLE);
                    }
                }

            }
        }));

        screenModeView.setOnClickListener(new DelegatingClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the separate player with whatever microVideo is currently set; inline
                // playback is not stopped here.
                AppNavigator.openMicroVideoPlayer(getContext(), microVideo);
            }
        }));

    }

    MicroVideo microVideo;
    /**
     * 设置视频地址
     * @param microVideo
     */
    public void setMicroVideo(MicroVideo microVideo){
        // Each call resets the views and releases the player, even when the same video is set
        // again; with null, the cover keeps whatever image it already showed.
        this.microVideo = microVideo;
        resetPlayer();
        if(microVideo!=null){
            ImageLoader.displayFileAuto(coverView, microVideo.videoCover);
        }
    }
    private void resetPlayer() {
        controllerBar.updatePlayButton();
        coverView.setVisibility(View.VISIBLE);
        playView.setVisibility(View.VISIBLE);
        pauseView.setVisibility(INVISIBLE);
        loadingView.setVisibility(INVISIBLE);
        controllerBar.setVisibility(INVISIBLE);
        // releasePlayer runs on a new background thread, so the caller does not wait for it and
        // the views are already reset when it runs.
        new Thread( new Runnable() {
            @Override
            public void run() {
                videoView.releasePlayer();
            }
        }).start();
    }

    @Override
    public void onShowControls() {

    }
    @Override
    public void onPlaybackStarted() {
        maskView.setVisibility(View.INVISIBLE);
        // The cover is set GONE rather than INVISIBLE, so it leaves the layout until resetPlayer
        // shows it again.
        coverView.setVisibility(View.GONE);
        loadingView.setVisibility(View.INVISIBLE);
        controllerBar.setVisibility(View.VISIBLE);
    }

    @Override
    public void onPlaybackPaused() {
        // onPlaybackStarted hides the loading view again when playback resumes.
        playView.setVisibility(View.INVISIBLE);
        controllerBar.setVisibility(View.INVISIBLE);
        loadingView.setVisibility(View.VISIBLE);
    }

    @Override
    public void onPlayStateIdle() {
        // An idle player sends the whole view back to its cover state, which also releases the
        // player again.
        resetPlayer();
    }
    @Override
    public void onCompletion(MediaPlayer mp) {
        // Completion only refreshes the play button; the other views keep their current
        // visibility.
        controllerBar.updatePlayButton();
    }


}
