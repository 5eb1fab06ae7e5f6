/*
 * Opens the expanded view of one group-home section. It picks a fragment class from the intent,
 * attaches the intent's extras and adds it to the container through the inherited ControlCenter.
 */
package com.garvolio.oops.group.activity;

import com.garvolio.infrastructure.ui.base.BaseSwipeActivity;
import com.garvolio.infrastructure.ui.slidemaster.controlcenter.RequestFragment;
import com.garvolio.oops.R;
import com.garvolio.oops.group.fragment.GroupPhotoFragment;
import com.garvolio.oops.group.fragment.GroupRouteFragment;
import com.garvolio.oops.group.fragment.GroupVideoFragment;
import com.garvolio.oops.raisefund.fragment.RecordContributeFragment;
import com.garvolio.oops.raisefund.fragment.RecordRaiseFundFragment;

/**
 * 圈子-主页-展开更多
 * 
 */
public class GroupExtendActivity extends BaseSwipeActivity {
	@Override
	public final void setupContent() {
		RequestFragment rf = new RequestFragment();
		// The int extra group_main_extend picks the fragment: 2 is raise-fund records, 3 is
		// contribution records, 4 is photos, 5 is routes and 6 is videos. An intent without the
		// extra counts as 2, so it shows RecordRaiseFundFragment.
		switch (getIntent().getIntExtra("group_main_extend", 2)) {
		case 2:
			rf.setClassName(RecordRaiseFundFragment.class);
			break;
		case 3:
			rf.setClassName(RecordContributeFragment.class);
			break;
		case 4:
			rf.setClassName(GroupPhotoFragment.class);
			break;
		case 5:
			rf.setClassName(GroupRouteFragment.class);
			break;
		case 6:
			rf.setClassName(GroupVideoFragment.class);
			break;
		default:
			break;
		}
		rf.setExtras(getIntent().getExtras());
		getMaster().addFragment(R.id.container, rf);
	}
}
