/*
 * Swipe-enabled host activity. It hands its container to the base class's ControlCenter and starts
 * it with SlideHomeFragment. Input handling goes through an adapter that overrides nothing, so it
 * keeps the adapter's default behavior.
 */
package com.garvolio.oops.TestSetting.activity;

import android.support.v4.app.FragmentManager;

import com.garvolio.infrastructure.ui.base.BaseSwipeActivity;
import com.garvolio.infrastructure.ui.slidemaster.controlcenter.ControlCenter;
import com.garvolio.infrastructure.ui.slidemaster.controlcenter.InputEventHandler;
import com.garvolio.infrastructure.ui.slidemaster.controlcenter.RequestFragment;
import com.garvolio.oops.R;
import com.garvolio.oops.TestSetting.fragment.SlideHomeFragment;

public class SlideMainActivity extends BaseSwipeActivity {

	/**
	 * An anonymous subclass with an empty body, so every input callback keeps the
	 * InputEventAdapter default.
	 */
	private InputEventHandler controlListener = new ControlCenter.InputEventAdapter() {};

	@Override
	protected int getLayoutId() {
		return R.layout.common_slide_home_activity;
	}

	@Override
	public void initViews() {
		// The handler is added before the first fragment, so it is already attached when
		// SlideHomeFragment is placed in R.id.container.
		final ControlCenter controlCenter = getMaster();
		controlCenter.addInputHandler(controlListener);
		controlCenter.addFragment(R.id.container, new RequestFragment(SlideHomeFragment.class));
	}

	@Override
	public FragmentManager getFragmentManagerCompat() {
		return getSupportFragmentManager();
	}

	@Override
	public void onShow() {

	}

	@Override
	public void onHide() {

	}
}
