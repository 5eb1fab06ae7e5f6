/*
 * Row of room action icons: chat, share, clean and shutdown. The chat icon is used only when the
 * service settings enable video chat. The host passes one click listener for all icons and
 * switches the row between its normal and full-screen looks.
 */
package com.garvolio.oops.liveroom.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;

import com.garvolio.infrastructure.util.DelegatingClickListener;
import com.garvolio.oops.R;
import com.garvolio.oops.common.ServiceInfoManager;

public class RoomBaseOperView extends CustomBaseViewLinear {

	public ImageView chatButton;
	public ImageView shareButton;
	public ImageView cleanButton;
	public ImageView shutdownButton;

	public RoomBaseOperView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected int getLayoutId() {
		return R.layout.room_oper;
	}

	@Override
	protected void initViews() {
		chatButton = (ImageView) findViewById(R.id.img_chat);
		// The settings flag is read again in each method below, so while it is off the chat icon
		// stays hidden and gets no listener.
		if(!ServiceInfoManager.getSettings().show_video_chat){
			chatButton.setVisibility(GONE);
		}
		
		shareButton = (ImageView) findViewById(R.id.img_share);
		cleanButton = (ImageView) findViewById(R.id.img_clean);
		shutdownButton = (ImageView) findViewById(R.id.img_shutdown);
	}
	
	/**
	 * Only the share icon is enabled or disabled; the other icons stay clickable.
	 */
	public void setOperEnable(boolean enable) {
	    shareButton.setEnabled(enable);
	}

	/**
	 * One listener serves all icons, so it has to tell them apart by view id: img_chat, img_share,
	 * img_clean and img_shutdown.
	 */
	public void setOnOperBtnClickListener(OnClickListener listener) {
		if(ServiceInfoManager.getSettings().show_video_chat){
			chatButton.setOnClickListener(new DelegatingClickListener(listener));
		}
		shareButton.setOnClickListener(new DelegatingClickListener(listener));
		cleanButton.setOnClickListener(new DelegatingClickListener(listener));
		shutdownButton.setOnClickListener(new DelegatingClickListener(listener));
	}
	
	public void setFullScreenMode(boolean fullScreen) {
		if (fullScreen) {
			if(ServiceInfoManager.getSettings().show_video_chat){
				chatButton.setVisibility(View.GONE);
			}
			shareButton.setVisibility(View.GONE);
			cleanButton.setVisibility(View.GONE);
			// In full screen only the shutdown icon stays visible, and it switches to the
			// quit-full-screen image.
			shutdownButton.setImageResource(R.drawable.find_enterance_live_quitfullscreen_btn);
		} else {
			if(ServiceInfoManager.getSettings().show_video_chat){
				chatButton.setVisibility(View.VISIBLE);
			}
			shareButton.setVisibility(View.VISIBLE);
			cleanButton.setVisibility(View.VISIBLE);
			// Leaving full screen shows the icons again and restores the close image; chat is
			// shown only if the flag allows it.
			shutdownButton.setImageResource(R.drawable.player_icon_close);
		}
	}

}
