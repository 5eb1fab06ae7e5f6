/*
 * Callbacks a video view makes when it shows controls, starts, pauses or goes idle.
 */
package com.garvolio.oops.player.video;

/**
 * 播放状态
 * 
 */
public interface PlayStateListener {
	/**
	 * 当显示控制条的时候执行掉该方法
	 */
	void onShowControls();

	/**
	 * 当播放开始的时候
	 */
	void onPlaybackStarted();

	/**
	 * 当播放暂停的时候
	 */
	void onPlaybackPaused();

	void onPlayStateIdle();

}
