/*
 * Control strip for the recording page, with play, share, full-screen and close buttons that are
 * inflated from record_room_oper and looked up in initViews. RecordFragment sends all four buttons
 * to one listener that tells them apart by view id. It enables play and share only after playback
 * is prepared and switches full-screen mode, which hides every button except close and changes the
 * close button's image.
 */
package com.garvolio.oops.liveroom.view.record;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;

import com.garvolio.infrastructure.image.BitmapUtils;
import com.garvolio.infrastructure.util.DelegatingClickListener;
import com.garvolio.oops.R;
import com.garvolio.oops.liveroom.view.CustomBaseViewLinear;

/**
 * 直播放大屏幕录播房间，操作条容器View
 */
public class RecordOperView extends CustomBaseViewLinear {
	/** 播放按钮 */
	public ImageView playButton;
	/** 分享按钮 */
	public ImageView shareButton;
	/** 全屏按钮 */
	public ImageView fullScreenButton;
	/** 退出按钮 */
	public ImageView shutdownButton;

	/**
	 * RecordOperView构造函数
	 *
	 * @param context
	 *            Context
	 * @param attrs
	 *            AttributeSet
	 */
	public RecordOperView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected int getLayoutId() {
		return R.layout.record_room_oper;
	}

	@Override
	protected final void initViews() {

		playButton = (ImageView) findViewById(R.id.img_play);
		shareButton = (ImageView) findViewById(R.id.img_share);
		fullScreenButton = (ImageView) findViewById(R.id.img_full_screen);
		shutdownButton = (ImageView) findViewById(R.id.img_shutdown);

	}

	/**
	 * 设置状态
	 */
	public void setOperEnable(boolean isenable) {
		// Only play and share are toggled; full-screen and close stay usable while loading.
		playButton.setEnabled(isenable);
		shareButton.setEnabled(isenable);
	}

	/**
	 * 设置按钮接口
	 * 
	 * @param listener
	 */
	public void setOnOperClickListener(OnClickListener listener) {
		// Each button gets its own wrapper around the same listener, which distinguishes the
		// buttons by view id.
		playButton.setOnClickListener(new DelegatingClickListener(listener));
		shareButton.setOnClickListener(new DelegatingClickListener(listener));
		fullScreenButton
				.setOnClickListener(new DelegatingClickListener(listener));
		shutdownButton
				.setOnClickListener(new DelegatingClickListener(listener));
	}

	/**
	 * 进入全屏，退出全屏
	 * 
	 * @param full
	 *            是否全屏
	 */
	public void setFullScreenMode(boolean full) {
		// In full screen only close remains and shows the quit-full-screen image; leaving full
		// screen restores the three buttons and the global_close_w image.
		if (full) {
			playButton.setVisibility(View.GONE);
			shareButton.setVisibility(View.GONE);
			fullScreenButton.setVisibility(View.GONE);
			BitmapUtils.setImageFromResource(shutdownButton, getResources(),
					R.drawable.find_enterance_live_quitfullscreen_btn);
		} else {
			playButton.setVisibility(View.VISIBLE);
			shareButton.setVisibility(View.VISIBLE);
			fullScreenButton.setVisibility(View.VISIBLE);
			shutdownButton.setImageResource(R.drawable.global_close_w);
		}
	}
}
