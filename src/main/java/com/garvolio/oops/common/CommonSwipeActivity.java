/*
 * Hosts one fragment, read as a RequestFragment from the launching intent's FRAGMENT_REQUEST extra
 * and added to the container view when the swipe screen is entered.
 */
package com.garvolio.oops.common;

import com.garvolio.infrastructure.ui.base.BaseSwipeActivity;
import com.garvolio.infrastructure.ui.slidemaster.controlcenter.RequestFragment;
import com.garvolio.oops.R;

/**
 * 通用滑动容器，承载请求的Fragment
 */
public class CommonSwipeActivity extends BaseSwipeActivity {

	@Override
	public final void onSwipeEnter() {
		RequestFragment rf = getIntent().getParcelableExtra("FRAGMENT_REQUEST");
		getMaster().addFragment(R.id.container, rf, false);
	}
}
