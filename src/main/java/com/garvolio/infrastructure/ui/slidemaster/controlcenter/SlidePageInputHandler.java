/*
 * Adapts a SlidePage to InputEventHandler. Key events go through KeyEventCompat.dispatch with the
 * page as the callback, and shortcuts go to the page's handleKeyEvent. All three motion methods
 * return false, so this handler claims no touch, trackball or generic motion event.
 */
package com.garvolio.infrastructure.ui.slidemaster.controlcenter;

import android.support.v4.view.KeyEventCompat;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;

import com.garvolio.infrastructure.ui.slidemaster.fragment.SlidePage;

final class SlidePageInputHandler implements InputEventHandler {
	SlidePageInputHandler(SlidePage page) {
		this.page = page;
	}

	private SlidePage page;

	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		View view = page.getView();
		// Uses the dispatcher state of the page's view when a view exists, and none otherwise.
		return KeyEventCompat.dispatch(event, page,
				view != null ? KeyEventCompat.getKeyDispatcherState(view) : null, this);
	}

	@Override
	public boolean onKeyShortcut(KeyEvent event) {
		event.getKeyCode();
		return page.handleKeyEvent(event);
	}

	@Override
	public boolean onTouchMotion(MotionEvent event) {
		return false;
	}

	@Override
	public boolean onTrackballMotion(MotionEvent event) {
		return false;
	}

	@Override
	public boolean onGenericMotion(MotionEvent event) {
		return false;
	}

}
