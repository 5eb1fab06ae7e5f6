/*
 * Shows the exhibit poster screen by wrapping ExhibitPosterFragment in a RequestFragment, passing
 * on the launching intent's extras with this class's class loader when an intent exists, and
 * asking the activity's ControlCenter to add it to the container view.
 */
package com.garvolio.oops.poster.activity;

import com.garvolio.infrastructure.ui.base.BaseSwipeActivity;
import com.garvolio.infrastructure.ui.slidemaster.controlcenter.ControlCenter;
import com.garvolio.infrastructure.ui.slidemaster.controlcenter.RequestFragment;
import com.garvolio.oops.R;
import com.garvolio.oops.poster.fragment.ExhibitPosterFragment;

/** 作品展示页面*/
public class ExhibitPosterActivity extends BaseSwipeActivity {

    @Override
    public final void initContent() {
		ControlCenter master = getMaster();
		RequestFragment fragment = new RequestFragment(
				ExhibitPosterFragment.class);
		if (getIntent() != null) {
			fragment.setExtras(getIntent().getExtras(),
					ExhibitPosterActivity.class.getClassLoader());
		}
		master.addFragment(R.id.container, fragment);
	}
}
