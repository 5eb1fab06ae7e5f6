/*
 * Contract for a control bar bound to a MediaPlayerControl, which a player can show, hide, and
 * enable or disable.
 */
package com.garvolio.oops.player.video;

import android.widget.MediaController.MediaPlayerControl;

/**
 * 播放器的控制条的接口
 * 
 */
public interface PlayerController {

	/**
	 * 设置播放器
	 */
	public void setMediaPlayer(MediaPlayerControl player);

	/**
	 * 显示
	 */
	public void show();

	/**
	 * 默认显示
	 */
	public void showDefault();

	/**
	 * 隐藏
	 */
	public void hide();

	public void setEnabled(boolean enabled);

}
