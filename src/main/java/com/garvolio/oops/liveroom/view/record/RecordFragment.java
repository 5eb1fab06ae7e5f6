/*
 * Plays back a recorded stream on a TextureView and joins the matching chat room, so that hearts
 * and the viewer list stay live. bindViews reads the room and streamer extras and calls connect;
 * loginCallback then enters the room, and joinCallback hands the room id to the users view.
 * Playback setup waits for the surface texture: the first surface creates the shared AudioPlayer,
 * and later surfaces reattach to it and resume unless playback has finished. Player state
 * callbacks drive the play bar and the loading and error overlays. When playback completes, a
 * status request may show the finish view. The close paths release the player and the room before
 * calling closePage.
 */
package com.garvolio.oops.liveroom.view.record;

import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentTransaction;
import android.graphics.SurfaceTexture;
import android.media.MediaPlayer;
import android.os.Handler;
import android.util.Log;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.Surface;
import android.view.TextureView;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;

import com.garvolio.infrastructure.app.AppRuntime;
import com.garvolio.infrastructure.errors.CommonParams;
import com.garvolio.infrastructure.errors.JsonHttpHandler;
import com.garvolio.infrastructure.errors.NetworkUtil;
import com.garvolio.infrastructure.errors.SignedHttpClient;
import com.garvolio.infrastructure.log.LogHub;
import com.garvolio.infrastructure.media.AudioPlayer;
import com.garvolio.infrastructure.runtime.event.EventBus;
import com.garvolio.infrastructure.runtime.event.EventReceiver;
import com.garvolio.infrastructure.ui.base.BaseActivity;
import com.garvolio.infrastructure.ui.base.BaseFragment;
import com.garvolio.infrastructure.util.DateUtils;
import com.garvolio.infrastructure.util.DelegatingClickListener;
import com.garvolio.infrastructure.util.ScreenUtil;
import com.garvolio.oops.R;
import com.garvolio.oops.account.AccountManager;
import com.garvolio.oops.common.ToastBuilder;
import com.garvolio.oops.liveroom.client.InkeLiveClient;
import com.garvolio.oops.liveroom.client.SoftInputUtils;
import com.garvolio.oops.liveroom.model.HeartColor;
import com.garvolio.oops.liveroom.model.LiveStatus;
import com.garvolio.oops.liveroom.model.RoomShareModel;
import com.garvolio.oops.liveroom.model.UserModel;
import com.garvolio.oops.liveroom.view.LiveErrorView;
import com.garvolio.oops.liveroom.view.LiveFinishView;
import com.garvolio.oops.liveroom.view.RoomHeartView;
import com.garvolio.oops.liveroom.view.RoomLoadingView;
import com.garvolio.oops.liveroom.view.RoomUsersView;
import com.garvolio.oops.share.ShareDialog;

/**
 * 直播回顾
 */
public class RecordFragment extends BaseFragment implements
		TextureView.SurfaceTextureListener, View.OnClickListener,
		AudioPlayer.PlayerListener, LiveErrorView.LiveErrorListener,
		LiveFinishView.LiveFinishListener {
	/** 直播地址 */
	private String streamUrl;

	/** 放连播放器容器 */
	private RelativeLayout rootLayout;
	/** 直播回顾放大屏幕的播放控件 */
	private TextureView textureView;
	/** 观看人视图 */
	private RoomUsersView usersView;
	/** 操作条视图 */
	private RecordOperView operView;

	/** 播放条视图 */
	private RecordPlayBar playBar;
	/** 点赞控件视图 */
	private RoomHeartView heartView;
	/** 播放器 */
	private AudioPlayer player;
	/** 房间标题 */
	private String roomTitle;
	/** 成员列表视图动画 */
	private Animation panelShowAnim = null;
	/** 视图移出屏幕动画 */
	private Animation panelHideAnim = null;
	/** 视图移入屏幕动画 */
	private Animation fullScreenInAnim = null;
	/** 视图移出屏幕动画 */
	private Animation fullScreenOutAnim = null;
	/** 屏幕宽度 */
	private int screenWidth = 0;
	/** 用于Surface初始化使用 */
	private Surface surface;
	/** 主播的房间ID */
	private String roomId;
	/** 放大屏幕按钮 */
	private ImageView zoomInView;
	/** 是否播放完毕 */
	private boolean finished = false;
	/** 当前播放进度 */
	private int currentPosition;
	/** 总播放进度 */
	private int maxProgress;

	// Handler实例
	Handler handler = new Handler();
	/**
	 * 加载动画
	 */
	private RoomLoadingView loadingView;

	/**
	 * Created anew by each showErrorView call and removed by hideErrorView; null until the first
	 * error is shown.
	 */
	private LiveErrorView errorView;
	/**
	 * 默认点赞颜色
	 */
	public HeartColor defaultHeartColor = new HeartColor(
			SoftInputUtils.randomHexColor());

	/**
	 * Room connection. Its calls run in the order connect, then enterRoom, then leaveRoom and
	 * logout when the room is released.
	 */
	private InkeLiveClient roomManager = new InkeLiveClient();
	/**
	 * Set when the join succeeds and cleared in releaseRoom, so stopping polling and leaving the
	 * room happen at most once per join.
	 */
	private boolean joinedRoom = false;

	/**
	 * The streamer, filled from the request extras in bindViews. It feeds the users view, the
	 * share title and the finish view.
	 */
	UserModel creator = new UserModel();

	/**
	 * Set by showFinishView; statusCallback's posted runnable calls setUserCount on it right after
	 * creating it.
	 */
	LiveFinishView finishView;
	/**
	 * Records that onPause or onStop has already paused playback, so the other callback does not
	 * pause again. A new surface clears it.
	 */
	private boolean pausedAutomatically = false;

	/**
	 * Registered for event 130001 in setupViews. On that event it removes any "star_dialog"
	 * fragment from the Activity of the users view.
	 */
	EventReceiver eventListener = new EventReceiver() {

		@Override
		public final int onEvent(int type, Object arg2) {
			switch (type) {
			case 130001:
				if (usersView != null) {
					RoomUsersView view = usersView;
					Activity activity = null;
					// Unwraps the Activity the same way as RoomUserAdapter.onClick: directly, or
					// through one ContextThemeWrapper.
					if (view.getContext() instanceof Activity) {
						activity = (Activity) view.getContext();
					} else if (view.getContext() instanceof ContextThemeWrapper) {
						activity = (Activity) ((ContextThemeWrapper) view
								.getContext()).getBaseContext();
					}
					FragmentTransaction ft = activity.getFragmentManager()
							.beginTransaction();
					Fragment prev = activity.getFragmentManager()
							.findFragmentByTag("star_dialog");
					if (prev != null) {
						ft.remove(prev);
					}
					// Unlike the adapter's transaction, this removal is committed directly and is
					// not put on the back stack.
					ft.commit();
				}
				break;
			}
			return 0;
		}

	};

	/**
	 * Second step of the chain that bindViews starts: the room is entered only after the
	 * connection succeeds.
	 */
	InkeLiveClient.ConnectCallback loginCallback = new InkeLiveClient.ConnectCallback() {

		@Override
		public final void onSuccess() {
			roomManager.enterRoom(roomId, joinCallback, messageCallback);
		}

		@Override
		public final void onFailure() {
			// A login failure only shows a toast; the room is never entered and joinedRoom stays
			// false.
			ToastBuilder.with(getActivity()).setText("登入失败").show();
		}
	};

	/**
	 * On success it marks the room as joined, which releaseRoom relies on, and starts the users
	 * view on roomId. A failure is silent.
	 */
	InkeLiveClient.ConnectCallback joinCallback = new InkeLiveClient.ConnectCallback() {

		@Override
		public final void onSuccess() {
			joinedRoom = true;
			usersView.setRoomId(roomId);
		}

		@Override
		public final void onFailure() {
		}
	};

	/**
	 * Of the room events, only praise changes the screen, by adding a heart in the sender's color.
	 * Joins and leaves are only logged, and chat and disconnect are ignored.
	 */
	InkeLiveClient.RoomListener messageCallback = new InkeLiveClient.RoomListener() {

		@Override
		public final void onChat(int uid, String nickName, String detectMsg) {

		}

		@Override
		public final void onPraise(int uid, String color) {
			Log.i("RecordFragment", "received praise from " + uid);
			HeartColor heartColor = new HeartColor(color);
			heartView.addHeart(heartColor);

		}

		@Override
		public final void onUserJoin(int uid, String nickName) {
			Log.i("RecordFragment", "new user entered: " + uid + ", "
					+ nickName);
		}

		@Override
		public final void onUserLeave(int uid, String nickName) {
			Log.i("RecordFragment", "user leaved: " + uid + ", " + nickName);
		}

		@Override
		public final void onDisconnect() {

		}
	};

	/**
	 * The results of leave and logout are not acted on; both outcomes make the same LogHub call.
	 */
	InkeLiveClient.ConnectCallback leaveCallback = new InkeLiveClient.ConnectCallback() {

		@Override
		public final void onSuccess() {
			LogHub.uprootAll();
		}

		@Override
		public final void onFailure() {
			LogHub.uprootAll();
		}
	};

	InkeLiveClient.ConnectCallback closeCallback = new InkeLiveClient.ConnectCallback() {

		@Override
		public final void onSuccess() {
			LogHub.uprootAll();
		}

		@Override
		public final void onFailure() {
			LogHub.uprootAll();
		}
	};

	/**
	 * Allows only one status request at a time after completion; only onOk clears it.
	 */
	boolean statusRequested = false;
	JsonHttpHandler<LiveStatus> statusCallback = new JsonHttpHandler<LiveStatus>() {

		@Override
		public final boolean isNullResult(LiveStatus result) {
			// A null status or any non-zero dm_error is treated as an empty result.
			return result == null || result.dm_error != 0;
		}

		@Override
		public final void onOk(LiveStatus obj) {
			LiveStatus status = obj;
			Log.i("RecordFragment", "getLiveStatus:onOk, alive: "
					+ status.alive);
			Log.i("RecordFragment", "getLiveStatus:onOk, users: "
					+ status.watch_users);
			statusRequested = false;
			liveStatus = status;
			// Only alive == 0 shows the finish view. The view work is posted through handler,
			// which is bound to the thread that constructed the fragment.
			if (status.alive == 0) {
				handler.post(new Runnable() {
					@Override
					public final void run() {
						if (creator != null) {
							showFinishView(creator);
						}
						if (liveStatus != null) {
							finishView.setUserCount(liveStatus.watch_users);
						}
					}
				});
			}
		}
	};
	/**
	 * 直播状态
	 */
	LiveStatus liveStatus;
	/**
	 * 拖拽时间控制条监听器
	 */
	private SeekBar.OnSeekBarChangeListener seekListener = new SeekBar.OnSeekBarChangeListener() {

		@Override
		public void onProgressChanged(SeekBar seekBar, int progress,
				boolean fromUser) {
			new StringBuilder("tiny  SeekListener: onProgressChanged : progress : ")
					.append(progress).append(";fromUser : ").append(fromUser);
			LogHub.uprootAll();
			/**
			 *  只处理用户拖动
			 */
			if (!fromUser) {
				return;
			}
			// Seeks only once the player reports a positive duration. progress uses the same scale
			// as the bar's max, which is set from getDuration.
			if (player.getDuration() > 0) {
				player.seekTo(progress);
			}
		}

		@Override
		public void onStartTrackingTouch(SeekBar seekBar) {
			LogHub.uprootAll();
		}

		@Override
		public void onStopTrackingTouch(SeekBar seekBar) {
			LogHub.uprootAll();
		}
	};

	private long lastClickTime = 0;
	/**
	 * True from a full-screen tap until the next close tap; while it is set, the close button
	 * leaves full screen instead of the page.
	 */
	private boolean fullScreen = false;

	@Override
	public final View createView(LayoutInflater inflater, ViewGroup container) {
		return inflater.inflate(R.layout.live_record_dialog, container, false);
	}

	@Override
	public final void findViews() {
		rootLayout = (RelativeLayout) findViewInFragment(R.id.record_view);
		textureView = (TextureView) findViewInFragment(R.id.surface_record);
		usersView = (RoomUsersView) findViewInFragment(R.id.users_container);
		operView = (RecordOperView) findViewInFragment(R.id.oper_container);
		playBar = (RecordPlayBar) findViewInFragment(R.id.play_bar_container);
		heartView = (RoomHeartView) findViewInFragment(R.id.heart_view);
		zoomInView = (ImageView) findViewInFragment(R.id.img_zoom_in_screen);
	}

	@Override
	public final void setupViews() {
		((BaseActivity) getActivity()).setStatusBarTint(R.color.oops_15);
		screenWidth = ScreenUtil.getScreenWidth();// 获取屏幕宽度
		rootLayout.setDrawingCacheEnabled(true);
		// A tap on the root area adds a heart (see the record_view case in onClick).
		rootLayout.setOnClickListener(new DelegatingClickListener(this));
		rootLayout.setKeepScreenOn(true);
		operView.setOnOperClickListener(this);
		// Play and share stay disabled until the player reaches state 8192.
		operView.setOperEnable(false);
		// Player setup waits for onSurfaceTextureAvailable.
		textureView.setSurfaceTextureListener(this);
		// The loading overlay stays until state 8192 calls hideLoading.
		showLoading();
		// Unregistered again in onDestroyView.
		EventBus.getInstance().register(130001, eventListener);
	}

	@Override
	public final void bindViews() {
		// Without extras nothing is read and the room is never connected; streamUrl then stays
		// null when the player is initialised.
		if (delegate.getRequest().getExtras() != null) {
			roomId = delegate.getRequest().getExtras().getString("room_id");
			Log.d("RecordFragment", "room ID:" + roomId);
			roomTitle = delegate.getRequest().getExtras().getString("room_title");
			streamUrl = delegate.getRequest().getExtras().getString("stream_addr");
			Log.d("RecordFragment", "stream url:" + streamUrl);
			// STAR_ID defaults to 0 when it is missing.
			creator.id = delegate.getRequest().getExtras().getInt("STAR_ID", 0);
			Log.d("RecordFragment", "star ID:" + creator.id);
			creator.nickName = delegate.getRequest().getExtras().getString("star_nick");
			Log.d("RecordFragment", "star nick name:" + creator.nickName);
			creator.headUrl = delegate.getRequest().getExtras().getString("star_pic_url");
			Log.d("RecordFragment", "star pic url:" + creator.headUrl);
			usersView.setCreator(creator);
			int uid = AccountManager.getInstance().getUid();
			// Starts the connect, enterRoom, join chain handled by loginCallback and joinCallback.
			roomManager.connect(uid, loginCallback);
		}

	}

	@Override
	public void onSurfaceTextureAvailable(SurfaceTexture surface, int width,
			int height) {
		LogHub.uprootAll();
		if (surface == null) {
			return;
		}
		// Clearing the flag lets the next onPause or onStop pause playback again.
		pausedAutomatically = false;
		// Wraps the texture in a Surface for the player; onSurfaceTextureDestroyed releases it.
		this.surface = new Surface(surface);
		// The first surface creates the player. Later surfaces reattach it and resume, except
		// after playback has finished, when the paused end state is kept.
		if (player != null) {
			player.setSurface(this.surface);
			if (!finished) {
				startPlayback();
			}
		} else {
			startPlayer();
		}
	}

	@Override
	public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width,
			int height) {
	}

	@Override
	public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
		// Releases both the texture and its Surface wrapper. Returning false tells TextureView
		// that the listener handles releasing the texture itself.
		surface.release();
		if (this.surface != null) {
			this.surface.release();
		}
		this.surface = null;
		return false;
	}

	@Override
	public void onSurfaceTextureUpdated(SurfaceTexture surface) {

	}

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public void onPause() {
		super.onPause();
		// onPause and onStop can both arrive; the flag makes only the first of them pause and
		// update the button, and nothing is paused once playback has finished.
		if (!pausedAutomatically && !finished) {

			pausePlayback();
			pausedAutomatically = true;
		}
	}

	@Override
	public void onStop() {
		super.onStop();
		if (!pausedAutomatically && !finished) {

			pausePlayback();
			pausedAutomatically = true;
		}
	}

	// 设置监听器
	@Override
	public final void setListeners() {
		zoomInView.setOnClickListener(new DelegatingClickListener(this));
		playBar.setOnSeekBarChangeListener(seekListener);
	}

	private void initAnimations() {
		// Builds four 300 ms slides that keep their end position. The users panel moves up by its
		// own height to hide and back down to show; the play bar moves left by the screen width
		// and back. The sizes are captured on the first call only.
		panelShowAnim = new TranslateAnimation(0, 0, -usersView.getHeight(), 0);
		panelShowAnim.setDuration(300);
		panelShowAnim.setFillAfter(true);

		panelHideAnim = new TranslateAnimation(0, 0, 0, -usersView.getHeight());
		panelHideAnim.setDuration(300);
		panelHideAnim.setFillAfter(true);

		fullScreenInAnim = new TranslateAnimation(-screenWidth, 0, 0, 0);
		fullScreenInAnim.setDuration(300);
		fullScreenInAnim.setFillAfter(true);

		fullScreenOutAnim = new TranslateAnimation(0, -screenWidth, 0, 0);
		fullScreenOutAnim.setDuration(300);
		fullScreenOutAnim.setFillAfter(true);
	}

	/**
	 * 显示加载条
	 */
	private void showLoading() {
		// Each call creates a new loading view and inserts it at child index 1 of rootLayout.
		// hideLoading removes only the view most recently stored here.
		loadingView = new RoomLoadingView(getActivity());
		RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.MATCH_PARENT,
				RelativeLayout.LayoutParams.MATCH_PARENT);
		rootLayout.addView(loadingView, 1, lp);
		loadingView.startAnimation();
	}

	/**
	 * 移除加载条
	 */
	private void hideLoading() {
		if (loadingView != null) {
			loadingView.setVisibility(View.GONE);
			loadingView.stopAnimation();
			rootLayout.removeView(loadingView);
		}
	}

	public final void showFinishView(UserModel model) {
		// Added as the last child, so it draws over the video and the panels; each call adds
		// another overlay.
		finishView = new LiveFinishView(getActivity(), model);

		RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.MATCH_PARENT,
				RelativeLayout.LayoutParams.MATCH_PARENT);
		rootLayout.addView(finishView, lp);
		finishView.setTitleText("回放结束");
		finishView.setOnFinishClickListener(this);

	}

	/**
	 * 显示错误视图
	 */
	public final void showErrorView() {
		errorView = new LiveErrorView(getActivity());
		RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.MATCH_PARENT,
				RelativeLayout.LayoutParams.MATCH_PARENT);
		rootLayout.addView(errorView, lp);
		errorView.setOnLiveErrorClick(this);

	}

	private void hideErrorView() {
		if (errorView != null) {

			errorView.setVisibility(View.GONE);
			rootLayout.removeView(errorView);
		}
	}

	private void releaseRoom() {
		// Polling stops and the room is left only if the join succeeded; logout below runs in
		// every case.
		if (joinedRoom) {
			usersView.stopPolling();
			roomManager.leaveRoom(leaveCallback);
			joinedRoom = false;
		}
		// Resetting the position means a later startPlayer begins from 0.
		currentPosition = 0;

		if (surface != null) {
			surface.release();
		}
		roomManager.logout(closeCallback);
	}

	@Override
	public final void onDestroy() {
		super.onDestroy();
		// Order: remove the overlay, release the player, then leave the room and log out.
		hideLoading();
		releasePlayer();
		releaseRoom();
	}

	/**
	 * 启动播放器
	 */
	private void startPlayer() {
		// Reuses the AudioPlayer singleton and binds it to the current surface, which may be null
		// when this is called from onRefreshClick, and to the stream. currentPosition, which is 0
		// after releaseRoom or completion, goes to setPendingSeek.
		player = AudioPlayer.getInstance();
		this.player.init(surface, streamUrl);
		this.player.setListener(this);
		this.player.setPendingSeek(currentPosition);
	}

	private void startPlayback() {
		// Without a surface, nothing is started and the button is left as it is.
		if (surface == null) {
			return;
		}
		if (player != null) {
			player.start();
			updatePlayButton(true);
		}
	}

	private void pausePlayback() {
		if (player != null) {
			player.pause();
			updatePlayButton(false);
		}
	}

	private void releasePlayer() {
		if (player != null) {
			LogHub.disableTrees();
			player.release();
			LogHub.disableTrees();
		} else {
			LogHub.disableTrees();
		}
	}

	@Override
	public final void onStateChanged(int newState) {
		LogHub.uprootAll();
		// Only 8192 and 12288 do more than log; 4096, 16384 and any other state are otherwise
		// ignored.
		switch (newState) {
			case 4096:
				LogHub.uprootAll();
				break;
			case 8192:// 准备完成
				LogHub.uprootAll();
				hideErrorView();
				startPlayback();
				if (player != null) {
					// The bar's max is the player's duration, and onPositionChanged feeds
					// positions on the same scale. For example, a duration of 90000 and a position
					// of 30000 put the thumb a third of the way along.
					maxProgress = player.getDuration();
					playBar.setMax(maxProgress);
					// A saved position greater than 0 is shown as elapsed time; otherwise 0 is
					// shown.
					if (currentPosition > 0) {
						updateTimeLabels(currentPosition, maxProgress);
					} else {
						updateTimeLabels(0, maxProgress);
					}
				}
				operView.setOperEnable(true);
				hideLoading();
				break;
			case 12288:// 播放完成
				LogHub.uprootAll();
				// Rewinds to 0 and leaves the player paused, so Play starts again from the
				// beginning. finished then stops a new surface from auto-resuming and stops
				// onPause and onStop from pausing.
				currentPosition = 0;
				if (player != null) {
					player.seekTo(currentPosition);
					player.start();// 启动播放器的时候自动暂停
					player.pause();
				}
				updatePlayButton(false);
				finished = true;
				// The server is asked about the room's status; statusCallback may then show the
				// finish view.
				if (statusRequested == false) {
					statusRequested = true;

					JsonHttpHandler<LiveStatus> handler = statusCallback;
					String rid = roomId;
					CommonParams params = new CommonParams();
					params.put("rid", rid);

					SignedHttpClient.create().request("api/fans/live/status",
							params, handler);
				}
				break;
			case 16384:
				LogHub.uprootAll();
				break;
			default:
				break;
		}
	}


	/* 播放异常 */

	@Override
	public final void onError(MediaPlayer mp, int what, int extra) {
		new StringBuilder("tiny what -- ").append(what).append(";extra-- ")
				.append(extra).append(";mp--");
		LogHub.uprootAll();

		// The state is read before markError. The error view is considered only when mp is not
		// playing and this state is neither 4 nor 5.
		boolean arg1Invalid = (player.getState() != 4 && player.getState() != 5);

		player.markError();

		if (mp.isPlaying() || !arg1Invalid) {
			return;
		}

		final int errorCode = extra;
		// Only the IO, malformed and timed-out extras lead to the error view; other codes are only
		// marked on the player.
		boolean noNetwork = (extra == MediaPlayer.MEDIA_ERROR_IO
				|| extra == MediaPlayer.MEDIA_ERROR_MALFORMED || extra == MediaPlayer.MEDIA_ERROR_TIMED_OUT);

		if (noNetwork) {
			handler.post(new Runnable() {
				@Override
				public final void run() {
					LogHub.uprootAll();
					showErrorView();
					String errorMsg = "网络异常，建立连接失败";
					// The timeout title appears only when the device is connected and the code is
					// a timeout. Every other case, including IO and malformed errors, shows the
					// generic connection-failure text.
					if (NetworkUtil.isConnected(AppRuntime.getAppContext())
							&& errorCode == MediaPlayer.MEDIA_ERROR_TIMED_OUT) {
						errorMsg = "网络连接超时";
					}
					errorView.setTitle(errorMsg);
				}
			});
			return;
		}
	}

	private void updateTimeLabels(final int position, final int duration) {
		// The labels are updated through runOnUiThread, which needs getActivity() to still be
		// non-null.
		getActivity().runOnUiThread(new Runnable() {
			@Override
			public final void run() {
				playBar.currentTimeText.setText(DateUtils.formatTime(position));
				playBar.totalTimeText.setText(DateUtils.formatTime(duration));
			}
		});
	}

	@Override
	public final void onPositionChanged(int pos) {
		LogHub.uprootAll();
		// The bar moves immediately, but the posted label update reads currentPosition when it
		// runs, so it shows the latest position at that moment rather than necessarily pos.
		currentPosition = pos;
		playBar.setProgress(currentPosition);
		handler.post(new Runnable() {
			@Override
			public final void run() {
				updateTimeLabels(currentPosition, maxProgress);
			}
		});
	}


	@Override
	public final void onBufferingUpdate() {
		LogHub.uprootAll();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.record_view:// 心形
			// Each tap on the root adds one heart in the random default color chosen when the
			// fragment was created.
			heartView.addHeart(defaultHeartColor);
			break;
		case R.id.img_play:// 播放暂停控制
			// player must exist here; the button is enabled only after preparation, and by then
			// startPlayer has run.
			if (player.isPlaying()) {
				pausePlayback();
			} else {
				startPlayback();
			}
			break;

		case R.id.img_share: // 分享
			// The concat chain on "]" is evaluated first and then joined after "[" and the
			// nickname; a nickname A gives "[A]正在偶扑[直播],速来围观".
			String inviteTitle = "[" + creator.nickName + "]".concat("正在偶扑")
					.concat("[直播],").concat("速来围观");
			RoomShareModel roomShareModel = new RoomShareModel(roomId,
					creator.headUrl, inviteTitle, roomTitle);
			// 新建分享对话框

			ShareDialog shareDialog = new ShareDialog();
			shareDialog.setTarget(roomShareModel);
			shareDialog.showDialog(getActivity());
			break;
		case R.id.img_full_screen:// 进入全屏
			// Both full-screen toggles build the animations on first use.
			if (panelHideAnim == null || fullScreenOutAnim == null) {
				initAnimations();
			}

			usersView.startAnimation(panelHideAnim);
			playBar.startAnimation(fullScreenOutAnim);

			operView.setFullScreenMode(true);
			fullScreen = true;
			break;
		case R.id.img_shutdown: // 关闭按钮
			if (fullScreen == true) {// 处在全屏时候，非退出,退出全屏播放
				if (panelShowAnim == null || fullScreenInAnim == null) {
					initAnimations();
				}

				usersView.startAnimation(panelShowAnim);
				playBar.startAnimation(fullScreenInAnim);

				operView.setFullScreenMode(false);
				fullScreen = false;
				break;
			} else {// 处在直播播放的房间，非全屏
				// A close tap within 1000 ms of lastClickTime is ignored.
				long nowTime = System.currentTimeMillis();

				if (nowTime - lastClickTime < 1000) {
					lastClickTime = nowTime;
					break;
				}
				// Teardown before leaving: the overlay, then the player, then the room, then
				// closePage.
				hideLoading();

				releasePlayer();
				releaseRoom();

				closePage();// 退出房间
				break;
			}
		default:
			break;
		}
	}

	/**
	 * 更新播放按钮状态
	 * 
	 * @param isPlaying
	 *            是否在播放
	 */
	private void updatePlayButton(boolean isPlaying) {
		// Shows the stop_btn image while playing and the play_btn image otherwise.
		int stateStringId = R.drawable.find_enterance_live_play_btn;
		if (isPlaying) {
			stateStringId = R.drawable.find_enterance_live_stop_btn;
		}

		operView.playButton.setImageResource(stateStringId);
	}

	@Override
	public final void onDetailClick() {
		// Removes the finish overlay before the users view opens the streamer dialog.
		if (finishView != null) {
			finishView.setVisibility(View.GONE);
			rootLayout.removeView(finishView);
		}
		usersView.showStarDialog();
	}

	@Override
	public final void onBackClick() {
		// Back releases the room before the player, the reverse of onDestroy; both paths end by
		// closing the page.
		releaseRoom();
		releasePlayer();
		closePage();
	}

	@Override
	public final void onFinishClick() {
		hideErrorView();
		releasePlayer();
		hideLoading();
		releaseRoom();
		closePage();
	}

	/**
	 * 错误页面点击刷新按钮监听事件
	 */
	@Override
	public final void onRefreshClick() {
		// Refresh acts only when the network is up and a player already exists. It then swaps the
		// error view for the loading view and initialises the player again from currentPosition.
		if (!NetworkUtil.isConnected(AppRuntime.getAppContext())) {
			ToastBuilder
					.with(getActivity())
					.setText(
							getResources().getString(
									R.string.common_error_net_invalid)).show();
			return;
		}
		if (player != null) {
			hideErrorView();
			showLoading();
			startPlayer();
		}
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// Matches the registration in setupViews, then posts event 120001 with no argument.
		EventBus.getInstance().unregister(eventListener);
		EventBus.getInstance().post(120001, null);
	}
}
