/*
 * Shows a text toast in a view added directly to the WindowManager, driven by start intents that
 * carry a txt extra and an optional command extra. onCreate inflates the view, adds it hidden and
 * schedules a stop after 30 seconds. onStartCommand posts show or hide messages to a static
 * Handler, and each message carries the service instance. A show sets the text, makes the view
 * visible and queues a hide two seconds later; a hide conceals the view and stops the service with
 * the latest startId. A UILaunch command cancels the pending 30 second stop.
 */
package com.garvolio.oops.common;

import android.app.Service;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewManager;
import android.view.WindowManager;
import android.view.WindowManager.LayoutParams;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;
import android.widget.TextView;

import com.garvolio.infrastructure.util.ColorUtil;
import com.garvolio.infrastructure.util.StringUtils;
import com.garvolio.oops.R;

/**
 * 异步吐司服务
 */
public class DMToastService extends Service implements AnimationListener {

	/**
	 * Shared by addView and updateToastLayout, so the flags set in onCreate apply to both: the
	 * window takes neither focus nor touches and keeps the screen on.
	 */
	private final LayoutParams layoutParams = new LayoutParams();
	private AlphaAnimation showAnimation;
	private AlphaAnimation hideAnimation;
	private View toastView;
	/**
	 * Latest id from onStartCommand; stopSelf with this id stops the service only if no newer
	 * start has arrived since, so a hide for an earlier toast does not end a later one.
	 */
	private int startId;
	private String toastText;

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onCreate() {
		super.onCreate();

		showAnimation = new AlphaAnimation(0f, 1f);
		showAnimation.setDuration(500);
		hideAnimation = new AlphaAnimation(1f, 0f);
		hideAnimation.setDuration(500);

		showAnimation.setAnimationListener(this);
		hideAnimation.setAnimationListener(this);

		layoutParams.flags = LayoutParams.FLAG_NOT_FOCUSABLE
				| LayoutParams.FLAG_NOT_TOUCHABLE
				| LayoutParams.FLAG_KEEP_SCREEN_ON;
		layoutParams.format = PixelFormat.TRANSLUCENT;
		layoutParams.type = LayoutParams.TYPE_TOAST;
		layoutParams.gravity = Gravity.TOP | Gravity.LEFT;

		try {
			// Failures while inflating or adding the view are only printed; the handler checks
			// toastView for null before showing or hiding.
			toastView = LayoutInflater.from(this).inflate(R.layout.common_toast_layout, null);
			toastView.setVisibility(View.GONE);
			// Adds 40 pixels of top padding only when Build.DEVICE is mx or mx2.
			if (Build.DEVICE.equals("mx2") || Build.DEVICE.equals("mx")) {
				toastView.setPadding(0, 40, 0, 0);
			}
			getWindowManager().addView(toastView, layoutParams);
		} catch (Exception e) {
			e.printStackTrace();
		}

		// The service is the message object, so onStartCommand and onDestroy can remove this stop
		// by that token.
		toastHandler.sendMessageDelayed(toastHandler.obtainMessage(what_delay_stop, this)
				, 30000L);
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		this.startId = startId;
		if(intent != null)
		{
			String command = intent.getStringExtra("command");
			toastText = intent.getStringExtra("txt");
			// UILaunch removes the pending 30 second stop, so from then on only a hide message
			// stops the service.
			if(!StringUtils.isBlank(command) && "UILaunch".equals(command)){
				toastHandler.removeMessages(what_delay_stop, this);
			}
			// A blank txt posts nothing, even for a hide command, so a hide request must also
			// carry text.
			if(!StringUtils.isBlank(toastText)){
				if("hide".equals(command)){
					// This removal has no object filter, so it cancels every pending show message
					// in the shared handler.
					toastHandler.removeMessages(what_show);
					Message hiddenMsg = toastHandler.obtainMessage(what_hide, this);
					toastHandler.sendMessage(hiddenMsg);
				}
				else{
					toastHandler.removeMessages(what_hide, this);
					// The service and the text travel together in one array because the static
					// handler holds no reference to the instance.
					Message showMsg = toastHandler.obtainMessage(what_show, new Object[] { this, toastText });
					toastHandler.sendMessage(showMsg);
				}
			}
			
			
		}
		return super.onStartCommand(intent, flags, startId);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Drops every message whose object is this instance, so no queued hide or stop reaches a
		// destroyed service.
		toastHandler.removeCallbacksAndMessages(this);
		// Show messages carry an Object[] rather than the service, so the token removal above
		// misses them and they are removed by their what code.
		toastHandler.removeMessages(what_show);

		try {
			if (toastView != null) {
				toastView.setVisibility(View.GONE);
				getWindowManager().removeView(toastView);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Package-private so the static handler can reapply layoutParams after hiding the view; errors
	 * are printed and ignored.
	 */
	final void updateToastLayout() {
		try {
			if (toastView != null)
			{
			getWindowManager().updateViewLayout(toastView, layoutParams);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private ViewManager getWindowManager() {
		return (WindowManager) getSystemService(WINDOW_SERVICE);
	}

	@Override
	public void onAnimationStart(Animation animation) {
		// Only the show animation makes the view visible and only the hide animation hides it;
		// other animations are ignored.
		if (showAnimation == animation) {
			if (toastView != null) {
				toastView.setVisibility(View.VISIBLE);
			}
		}
	}

	@Override
	public void onAnimationEnd(Animation animation) {
		if (hideAnimation == animation) {
			if (toastView != null) {
				toastView.setVisibility(View.GONE);
			}
		}
	}


	//处理吐司显示、隐藏及延时停止服务的handler
	private static Handler toastHandler = new Handler() {

		@Override
		public final void handleMessage(Message msg) {
			switch (msg.what) {
			case what_show: {
				Object[] objs = (Object[]) msg.obj;
				DMToastService toastService = (DMToastService) objs[0];
				String toastText = (String) objs[1];
				// Without a view, no hide is queued, so this path never stops the service.
				if (toastService.toastView != null) {
					TextView textView = (TextView) toastService.toastView.findViewById(R.id.title);
					textView.setText(toastText);
					// The background is set to black at 85 percent alpha on each show.
					textView.setBackgroundColor(ColorUtil.withAlpha(Color.BLACK, 0.85f));
					toastService.toastView.setVisibility(View.VISIBLE);
					//2秒后发送消息关闭toast
					Message hiddenMsg = toastHandler.obtainMessage(what_hide, toastService);
					toastHandler.sendMessageDelayed(hiddenMsg,
							2000);
				}
				break;
			}

			case what_hide: {
				//关闭toast
				DMToastService toastService = (DMToastService) msg.obj;
				// Hides the view, reapplies the layout and then stops; if toastView is null none
				// of these happen, including the stop.
				if (toastService.toastView != null) {
					toastService.toastView.setVisibility(View.GONE);
					toastService.updateToastLayout();
					//停止服务
					toastService.stopSelf(toastService.startId);
				}
				break;
			}
			case what_delay_stop:{
				//停止服务
				DMToastService toastService = (DMToastService) msg.obj;
				// Uses the latest startId, so a start that arrived after this message was queued
				// keeps the service running.
				toastService.stopSelf(toastService.startId);
				break;
			}
			}
		}
	};
	/**
	 * Message codes for the static handler: hide and delay-stop messages carry the service as obj,
	 * and show messages carry an Object[] of service and text.
	 */
	private final static int what_show = 1;
	private final static int what_hide = 2;
	private final static int what_delay_stop = 3;

	@Override
	public void onAnimationRepeat(Animation animation) {

	}
}
