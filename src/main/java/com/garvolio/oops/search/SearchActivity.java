/*
 * Hosts the top-level search screen: a swipe-back activity that inflates the shared slide-home
 * layout and, when the swipe entry fires, puts SearchFragment into its container.
 */
package com.garvolio.oops.search;

import com.garvolio.infrastructure.ui.base.BaseSwipeActivity;
import com.garvolio.infrastructure.ui.slidemaster.controlcenter.RequestFragment;
import com.garvolio.oops.R;
import com.garvolio.oops.search.fragment.SearchFragment;

public class SearchActivity extends BaseSwipeActivity {

	@Override
	protected final int getLayoutId() {
		return R.layout.common_slide_home_activity;
	}
	
	@Override
	public final void onSwipeEnter() {
		// The fragment is added here rather than at creation, so it appears only once the
		// activity's swipe entry has run.
		getMaster().addFragment(R.id.container, new RequestFragment(SearchFragment.class));
	}
}
