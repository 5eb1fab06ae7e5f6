/*
 * Shows GroupPhotoBrowserFragment in the container view by adding a RequestFragment through the
 * inherited ControlCenter, with the launching intent's extras passed on unchanged so the fragment
 * gets whatever the caller supplied.
 */
package com.garvolio.oops.group.activity;

import com.garvolio.infrastructure.ui.base.BaseSwipeActivity;
import com.garvolio.infrastructure.ui.slidemaster.controlcenter.ControlCenter;
import com.garvolio.infrastructure.ui.slidemaster.controlcenter.RequestFragment;
import com.garvolio.oops.R;
import com.garvolio.oops.group.fragment.photos.GroupPhotoBrowserFragment;

/**
 * 看图
 * 
 * 
 */
public class GroupPhotoBrowserActivity extends BaseSwipeActivity {
	@Override
	public final void setupContent() {
		ControlCenter controlCenter = getMaster();
		RequestFragment rf = new RequestFragment(GroupPhotoBrowserFragment.class);
		rf.setExtras(getIntent().getExtras());
		controlCenter.addFragment(R.id.container, rf, false);
	}
}
