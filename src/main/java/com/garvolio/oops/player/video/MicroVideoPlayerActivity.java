/*
 * A player screen for one MicroVideo, read from the intent's "microVideo" parcelable extra.
 * onSwipeEnter looks up the views, hands the controller bar to FansVideoView, and sets up
 * tap-to-pause, a fullscreen toggle that slides the title and controller bars away, and an
 * orientation listener. onPostCreate uses coverView and videoView, so it relies on onSwipeEnter
 * having run first. It shows the cover and starts playback, or shows a toast and finishes if the
 * extra is missing or the path is blank. PlayStateListener callbacks swap the cover, loading, mask
 * and controller visibility, onPause saves the position, and onRestart reloads the video from that
 * position.
 */
package com.garvolio.oops.player.video;

import android.content.Context;
import android.content.pm.ActivityInfo;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.provider.Settings;
import android.view.OrientationEventListener;
import android.view.View;
import android.widget.ImageView;

import com.garvolio.infrastructure.image.ImageLoader;
import com.garvolio.infrastructure.ui.base.BaseSwipeActivity;
import com.garvolio.infrastructure.ui.widget.TitleBar;
import com.garvolio.infrastructure.util.DelegatingClickListener;
import com.garvolio.infrastructure.util.ScreenUtil;
import com.garvolio.infrastructure.util.StringUtils;
import com.garvolio.oops.R;
import com.garvolio.oops.common.ToastBuilder;
import com.garvolio.oops.group.pojo.MicroVideo;
import com.garvolio.oops.player.playback.TrackRequestManager;
import com.facebook.drawee.view.SimpleDraweeView;

/**
 * 展示微视频
 * 
 */
public class MicroVideoPlayerActivity extends BaseSwipeActivity implements
		MediaPlayer.OnCompletionListener, PlayStateListener {
	
	private MicroVideo microVideo;
	/**
	 * Measured in seconds, since it comes from getCurrentPositionInSeconds. -1 means nothing was
	 * saved, so onRestart starts from the beginning.
	 */
	private int savedPosition = -1; // 保存当前播放的位置
	
	private SimpleDraweeView coverView; // 视频的封面
	
	// 加载的UI，用户微视频buffer或者是暂停之后loading
	private View loadingView;
	
	View controllerBarLayout; // 控制条所在的布局
	FansVideoPlayerControllerBar controllerBar; // 视频控制器
	FansVideoView videoView; // 视频播放的容器
	TitleBar titleBar; // 标题
	
	// 播放状态切换之后，切换遮罩层和播放提示
	View maskView; // 遮罩布层
	View pauseView;
	
	private View videoLayout;
	
	/**
	 * Tracks whether the bars are slid off screen. Its value also sets the image level of
	 * screenModelButton.
	 */
	ScreenMode screenMode;
	
	ImageView screenModelButton;


	
	private AutoRotateListener orientationListener;

	@Override
	protected final int getLayoutId() {
		return R.layout.activity_micro_video_player;
	}

	@Override
	public final void onSwipeEnter() {
		// Cancels whatever TrackRequestManager has pending before the screen is set up.
		TrackRequestManager.getInstance().cancel();

		this.titleBar = (TitleBar) this.findViewById(R.id.titleBar);
		this.titleBar.setTitleBarBgColor(0);
		this.titleBar.setLeftImageResource(R.drawable.global_backarrow_white);
		this.titleBar.setLineVisible(View.GONE);

		this.videoLayout = this.findViewById(R.id.layoutMicroVideo);
		this.videoView = (FansVideoView) this.findViewById(R.id.videoView);
		this.controllerBar = (FansVideoPlayerControllerBar) this
				.findViewById(R.id.videoControllerBar);
		this.loadingView = this.findViewById(R.id.loadingView);
		this.coverView = (SimpleDraweeView) this
				.findViewById(R.id.microVideoCover);
		this.maskView = this.findViewById(R.id.microVideoMask);
		this.pauseView = this.findViewById(R.id.microPauseView);
		this.videoView.setMediaController(this.controllerBar);
		
		this.controllerBarLayout = this.findViewById(R.id.controllerBarLayout);
		this.screenModelButton = (ImageView) this.findViewById(R.id.screenModel);

		this.videoView.setOnPlayStateListener(this);
		this.videoView.setOnCompletionListener(this);

		// With scaleByWidth set, VideoMeasurer.computeDimens keeps the screen width and derives
		// the height from the video's aspect ratio.
		FansVideoView.FixedDimens fixedDimens = new FansVideoView.FixedDimens(
				ScreenUtil.getScreenWidth(), ScreenUtil.getScreenHeight()
						);
		fixedDimens.scaleByWidth = true;

		videoView.setFixedDimens(fixedDimens);
		this.videoView.setOnClickListener(new DelegatingClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View arg0) {
						// A tap while playing pauses and shows the mask and pause hint. A tap
						// resumes only when getCurrentVideoState() returns 4, and taps in any
						// other state are ignored.
						if (videoView.isPlaying()) {
							controllerBar.togglePlayback();
							controllerBarLayout.setVisibility(View.INVISIBLE);
							maskView.setVisibility(View.VISIBLE);
							pauseView.setVisibility(View.VISIBLE);
						} else if (videoView.getCurrentVideoState() == 4) {
							controllerBar.togglePlayback();
							controllerBarLayout.setVisibility(View.VISIBLE);
							maskView.setVisibility(View.INVISIBLE);
							pauseView.setVisibility(View.INVISIBLE);
						}
					}
				}));

		screenModelButton.setOnClickListener(new DelegatingClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				// translationYBy moves the bars relative to where they are now, so presses must
				// alternate to return them. For example, a title bar of height 120 moves by -120
				// and then by +120. The measured heights are only valid after layout.
				if (screenMode == ScreenMode.NORMAL) {
					titleBar.animate().translationYBy(-titleBar.getMeasuredHeight()).setDuration(300).start();
					controllerBar.animate().translationYBy(controllerBar.getMeasuredHeight()).setDuration(300).start();
					screenMode = ScreenMode.FULLSCREEN;
					screenModelButton.setImageLevel(screenMode.getValue());
				} else {
					titleBar.animate().translationYBy(titleBar.getMeasuredHeight()).setDuration(300).start();
					controllerBar.animate().translationYBy(-controllerBar.getMeasuredHeight()).setDuration(300).start();
					screenMode = ScreenMode.NORMAL;
					screenModelButton.setImageLevel(screenMode.getValue());
				}
			}
		}));
		
		// The listener is disabled in onPause and onDestroy and re-enabled in onResume.
		orientationListener = new AutoRotateListener(this);
		orientationListener.enable();
		screenModelButton.setImageLevel(ScreenMode.NORMAL.getValue());
		screenMode = ScreenMode.NORMAL;
	}

	@Override
	public final void onPlayStateIdle() {
		// 界面没什么好做的
	}

    @Override
    protected void onPause()
    {
        super.onPause();
        // Saved so that onRestart can resume from the same place.
        savedPosition = videoView.getCurrentPositionInSeconds();
        if (orientationListener != null)
        {
            orientationListener.disable();
        }
    }

    @Override
    protected void onResume()
    {
        super.onResume();
        if (orientationListener != null)
        {
            orientationListener.enable();
        }
    }
    
    @Override
    protected void onRestart()
	{
	    super.onRestart();
	    // Puts the cover and overlays back because the video is reloaded. onPlaybackStarted hides
	    // them again once playback resumes.
	    this.loadingView.setVisibility(View.VISIBLE);
	    this.maskView.setVisibility(View.VISIBLE);
	    
	    this.coverView.setVisibility(View.VISIBLE);
	    ImageLoader.displayFileAuto(this.coverView,
	    				microVideo.videoCover);
	    if (savedPosition == -1)
	    {
	    	 videoView.setVideo(microVideo.videoPathUrl);
	    }
	    else
	    {
	    	videoView.setVideoAt(microVideo.videoPathUrl, savedPosition);
	    }
	    videoView.start();
	}
    
	@Override
	protected void onPostCreate(Bundle savedInstanceState) {
		super.onPostCreate(savedInstanceState);

		if (this.getIntent() != null) {
			microVideo = (MicroVideo) this.getIntent().getParcelableExtra(
					"microVideo");
		}

		// A missing extra or a blank path shows an error toast and ends the activity without
		// starting playback.
		if (microVideo == null
				|| StringUtils.isBlank(microVideo.videoPathUrl)) {
			ToastBuilder.with(this).setText("视频播放错误").show();
			this.finish();
		} else {
			ImageLoader.displayFileAuto(this.coverView,
					microVideo.videoCover);
			this.videoView.setVideo(microVideo.videoPathUrl);
			videoView.start();
		}
	}

	@Override
	public final void onShowControls() {
		this.controllerBarLayout.setVisibility(View.VISIBLE);
	}

	@Override
	public final void onPlaybackStarted() {
		// GONE removes the cover from layout once frames are playing. The overlays become
		// INVISIBLE.
		this.coverView.setVisibility(View.GONE);
		this.loadingView.setVisibility(View.INVISIBLE);
		this.maskView.setVisibility(View.INVISIBLE);
		this.controllerBarLayout.setVisibility(View.VISIBLE);
	}

	@Override
	public final void onPlaybackPaused() {
		this.maskView.setVisibility(View.VISIBLE);
		this.loadingView.setVisibility(View.VISIBLE);
		this.controllerBarLayout.setVisibility(View.INVISIBLE);
	}

	@Override
	public void onCompletion(MediaPlayer mediaPlayer) {
		// At the end of playback isPlaying is false, so this switches the bar back to the play
		// icon.
		this.controllerBar.updatePlayButton();
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		this.videoView.release();
		orientationListener.disable();
	}
	
	/**
	 * Watches device tilt. When system auto-rotate is on, it locks the activity to portrait or one
	 * of the landscapes once the device is held within about 10 degrees of that pose, and resizes
	 * the video box to match.
	 */
	public final class AutoRotateListener extends OrientationEventListener
	{
		private boolean autoRotateEnabled = false;
		/**
		 * -1 means no orientation has been seen yet.
		 */
		private int lastOrientation = -1;
		private long lastCheckTime = 0;
		/**
		 * When true, tilt is handled even with auto-rotate off. It is cleared after each recorded
		 * change.
		 */
		private boolean rotationPending;
		
		public AutoRotateListener(Context context)
		{
			super(context);
		}
		
		/**
		 * Reads ACCELEROMETER_ROTATION, where 1 means auto-rotate is on. A missing setting counts
		 * as off.
		 */
		private boolean isAutoRotateEnabled()
		{
			boolean enabled = false;
	        try
	        {
	            int accelerometerRotation = Settings.System.getInt(getContentResolver(), Settings.System.ACCELEROMETER_ROTATION);
	            enabled = accelerometerRotation == 1;
	        } 
	        catch (Settings.SettingNotFoundException ex)
	        {
	            ex.printStackTrace();
	        }
			 return enabled;
		}
		
		@Override
		public final void onOrientationChanged(int orientation)
		{
			// 系统的自动旋转设置最多每3秒读取一次
			long currentTime = System.currentTimeMillis();
			// For example, readings at 0 ms and 2000 ms reuse the cached flag, while a reading at
			// 3500 ms reads the setting again.
			if (currentTime - lastCheckTime > 3000)
			{
				autoRotateEnabled = isAutoRotateEnabled();
				lastCheckTime = currentTime;
			}
			
			if (!rotationPending && !autoRotateEnabled)
			{
				return;
			}
			
			if (orientation == ORIENTATION_UNKNOWN)
			{
				return;
			}
			
			int currentOrientation;
			// Angles from 351 to 359 or 0 to 9 mean portrait, 81 to 99 mean reverse landscape, and
			// 261 to 279 mean landscape. Anything in between, such as 45, keeps the current
			// orientation.
			if ((orientation > 350 || orientation < 10)) 
			{
				currentOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
			}
			else if (orientation > 80 && orientation < 100)
			{
				currentOrientation = ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE;
			}
			else if (orientation > 260 && orientation < 280)
			{
				currentOrientation = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;
			}
			else
			{
				return;
			}
			
			if (currentOrientation == lastOrientation)
			{
				return;
			}
			
			// 第一次得到的方向只做记录，不切换
			boolean manualOrientationChange = lastOrientation != -1;
			lastOrientation = currentOrientation;
			rotationPending = false;
			
			
			// Skipped only for the first reading, when lastOrientation was still -1.
			if (manualOrientationChange)
			{
				int screenWidth = ScreenUtil.getScreenWidth();
				int screenHeight = ScreenUtil.getScreenHeight();
				FansVideoView.FixedDimens fixedDimens = null;
				if (currentOrientation == ActivityInfo.SCREEN_ORIENTATION_PORTRAIT)
				{
					// Portrait takes the short screen side as width and scales by width, while
					// landscape swaps the sides and scales by height. For example, a 1080×1920
					// screen gives 1080×1920 in portrait and 1920×1080 in landscape, whichever way
					// the screen reports its size.
					fixedDimens = new FansVideoView.FixedDimens(Math.min(screenWidth, screenHeight), Math.max(screenWidth, screenHeight));
					fixedDimens.scaleByWidth = true;
					fixedDimens.scaleByHeight = false;
				}
				else
				{
					fixedDimens = new FansVideoView.FixedDimens(Math.max(screenWidth, screenHeight), Math.min(screenWidth, screenHeight));
					fixedDimens.scaleByWidth = false;
					fixedDimens.scaleByHeight = true;	
				}
				MicroVideoPlayerActivity.this.videoView.setFixedDimens(fixedDimens);
				setRequestedOrientation(currentOrientation);
			}
			
		}
	}
	
	/**
	 * The value of each mode becomes the image level of screenModelButton.
	 */
	enum ScreenMode
	{
		NORMAL(0),
		FULLSCREEN(1);
		
		private int value;
		
		public final int getValue()
		{
			return this.value;
		}
		
		private ScreenMode(int value)
		{
			this.value = value;
		}
	}
	
}
