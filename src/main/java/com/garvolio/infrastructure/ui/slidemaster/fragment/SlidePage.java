/*
 * Contract for a slidable page that merges KeyEvent.Callback, FragmentHost and InputEventHandler.
 * One object therefore receives key callbacks, answers fragment-style queries and handles input.
 * The contract also declares page lifecycle calls, sliding control and binding of a
 * RequestFragment.
 */
package com.garvolio.infrastructure.ui.slidemaster.fragment;

import android.view.KeyEvent;

import com.garvolio.infrastructure.ui.slidemaster.controlcenter.InputEventHandler;
import com.garvolio.infrastructure.ui.slidemaster.controlcenter.RequestFragment;
import com.garvolio.infrastructure.ui.pagetransition.PageTransition;

public abstract interface SlidePage extends KeyEvent.Callback,
		FragmentHost , InputEventHandler {

	public abstract SlidePage getParentPage();

	public abstract void attachPage(SlidePage page, RequestFragment info,
			int position);

	void openFragment(int requestCode, int resultCode,
			RequestFragment requestFragment);

	public abstract void resetPage();

	public abstract void closePage();

	public abstract void finishPage();

	public abstract boolean canSlide();

	public abstract void bindFragment(RequestFragment fragment);

	public abstract PageTransition getCallbacks();

	/**
	 * SlidePageInputHandler.onKeyShortcut returns this method's result directly.
	 */
	boolean handleKeyEvent(KeyEvent event);

	public abstract void onPageReady();

	void setSlideEnabled(boolean enabled);

}
