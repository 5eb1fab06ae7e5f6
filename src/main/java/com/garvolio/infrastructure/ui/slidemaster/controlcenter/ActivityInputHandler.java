/*
 * Adapts an Activity to InputEventHandler. Key events run through KeyEventCompat.dispatch with the
 * Activity as the callback. Shortcut, touch, trackball and generic motion calls go straight to the
 * matching Activity method and return its result.
 */
package com.garvolio.infrastructure.ui.slidemaster.controlcenter;

import android.app.Activity;
import android.support.v4.view.KeyEventCompat;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;

final class ActivityInputHandler implements InputEventHandler {
	private Activity activity;

	ActivityInputHandler(Activity activity) {
		this.activity = activity;
	}

	@SuppressWarnings("deprecation")
	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		// The decor view supplies the key dispatcher state used to pair key downs with their ups;
		// when the decor view is null, dispatch runs without that state.
		View decor = activity.getWindow().getDecorView();
		return KeyEventCompat
				.dispatch(event, activity, decor != null ? KeyEventCompat.getKeyDispatcherState(decor)
						: null, activity);
	}

	@Override
	public boolean onKeyShortcut(KeyEvent event) {
		return activity.onKeyShortcut(event.getKeyCode(), event);
	}

	@Override
	public boolean onTouchMotion(MotionEvent event) {
		return activity.onTouchEvent(event);
	}

	@Override
	public boolean onTrackballMotion(MotionEvent event) {
		return activity.onTrackballEvent(event);
	}

	@Override
	public boolean onGenericMotion(MotionEvent event) {
		return activity.onGenericMotionEvent(event);
	}

}
