/*
 * Shows the group home screen by putting a GroupFragment into the frame_layout container of
 * activity_group, through the ControlCenter inherited from BaseSwipeActivity. The launching
 * intent's extras are copied onto the request so the fragment can read them, and
 * getFragmentManagerCompat returns the support-library manager.
 */
package com.garvolio.oops.group.activity;

import android.support.v4.app.FragmentManager;

import com.garvolio.infrastructure.ui.base.BaseSwipeActivity;
import com.garvolio.infrastructure.ui.slidemaster.controlcenter.ControlCenter;
import com.garvolio.infrastructure.ui.slidemaster.controlcenter.RequestFragment;
import com.garvolio.oops.R;
import com.garvolio.oops.group.fragment.GroupFragment;

/**
 * 圈子-主页
 */
public class GroupActivity extends BaseSwipeActivity {

	@Override
	protected final int getLayoutId() {
		return R.layout.activity_group;
	}

	@Override
	public final FragmentManager getFragmentManagerCompat() {
		return getSupportFragmentManager();
	}

	@Override
	public final void setupContent() {
		ControlCenter controlCenter = getMaster();
		RequestFragment rf = new RequestFragment(GroupFragment.class);
		rf.setExtras(getIntent().getExtras());
		controlCenter.addFragment(R.id.frame_layout, rf, false);
	}

	@Override
	public final void initViews() {
		
	}
	
	public final void onFinish(){

		
	}
}
