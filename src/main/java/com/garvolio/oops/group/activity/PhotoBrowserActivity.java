/*
 * Shows FullPhotoBrowserFragment full screen in the container, with the launching intent's extras
 * passed on so the fragment can read the photo data the caller supplied.
 */
package com.garvolio.oops.group.activity;

import com.garvolio.infrastructure.ui.base.BaseSwipeActivity;
import com.garvolio.infrastructure.ui.slidemaster.controlcenter.ControlCenter;
import com.garvolio.infrastructure.ui.slidemaster.controlcenter.RequestFragment;
import com.garvolio.oops.R;
import com.garvolio.oops.group.fragment.photos.FullPhotoBrowserFragment;
import com.garvolio.oops.group.model.PhotoData;

/**
 * 查看评论的图片
 * 
 * 
 */
public class PhotoBrowserActivity extends BaseSwipeActivity {

	@Override
	public final void setupContent() {
		ControlCenter controlCenter = getMaster();
		RequestFragment rf = new RequestFragment(FullPhotoBrowserFragment.class);
		// Passing PhotoData's class loader lets the Bundle unparcel PhotoData values when the
		// fragment reads them.
		rf.setExtras(getIntent().getExtras(), PhotoData.class.getClassLoader());
		controlCenter.addFragment(R.id.container, rf, false);
	}

	@Override
	protected void onStart() {
		super.onStart();
	}
}
