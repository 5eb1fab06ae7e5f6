/*
 * Five input hooks, each returning a boolean result; ActivityInputHandler forwards them to an
 * Activity, SlidePageInputHandler to a SlidePage.
 */
package com.garvolio.infrastructure.ui.slidemaster.controlcenter;

import android.view.KeyEvent;
import android.view.MotionEvent;

public interface InputEventHandler {
	boolean dispatchKeyEvent(KeyEvent event);

	boolean onKeyShortcut(KeyEvent event);

	boolean onTouchMotion(MotionEvent event);

	boolean onTrackballMotion(MotionEvent event);

	boolean onGenericMotion(MotionEvent event);

}
