/*
 * Opens one group management screen, chosen by the manager_type int extra, in the container of
 * common_slide_home_activity and passes it the intent's extras. Goods and raise-fund creation
 * screens get more keys on top of these: the verify flag and group id from a GroupTransferModel,
 * or the group and goods ids when editing goods.
 */
package com.garvolio.oops.group.activity;

import com.garvolio.infrastructure.ui.base.BaseSwipeActivity;
import com.garvolio.infrastructure.ui.slidemaster.controlcenter.ControlCenter;
import com.garvolio.infrastructure.ui.slidemaster.controlcenter.RequestFragment;
import com.garvolio.oops.R;
import com.garvolio.oops.goods.ui.CreateGoodsFragment;
import com.garvolio.oops.group.fragment.manager.GroupMessageTeamFragment;
import com.garvolio.oops.group.fragment.manager.GroupSettingMembersFragment;
import com.garvolio.oops.group.fragment.manager.ManagerGroupFragment;
import com.garvolio.oops.group.fragment.manager.MassTexingMemberFragment;
import com.garvolio.oops.group.model.GroupTransferModel;
import com.garvolio.oops.raisefund.fragment.RaiseFundCreateFragment;

/**
 * 圈子-管理中心等的Activity
 * 
 * 
 */
public class ManagerGroupActivity extends BaseSwipeActivity {

	@Override
	protected final int getLayoutId() {
		return R.layout.common_slide_home_activity;
	}

	@Override
	public final void setupContent() {
		Class<? extends com.garvolio.infrastructure.ui.slidemaster.fragment.SlidePage> className = ManagerGroupFragment.class;
		// A missing extra reads as 0 and falls back to ManagerGroupFragment, and so does any value
		// not listed, such as 2. Types 5 and 6 both open CreateGoodsFragment and differ only in
		// the extras added below.
		int type = getIntent().getIntExtra("manager_type", 0);
		switch (type) {
		case 7:
			className = MassTexingMemberFragment.class;
			break;
		case 1:
			className = GroupSettingMembersFragment.class;
			break;
		case 4:
			className = RaiseFundCreateFragment.class;
			break;
		case 5:
			className = CreateGoodsFragment.class;
			break;
		case 3:
			className = GroupMessageTeamFragment.class;
			break;
		case 6:
			className = CreateGoodsFragment.class;
			break;
		}
		ControlCenter controlCenter = getMaster();
		RequestFragment rf = new RequestFragment(className);
		rf.setExtras(getIntent().getExtras());
		// Types 4 and 5 read the group_transfer_model parcelable and open with isEdit false, while
		// type 6 copies group_id and goods_id (0 when absent) and sets isEdit true. These puts run
		// after setExtras, so they are applied on top of the copied intent extras.
		if (type == 5 || type == 4) {
			GroupTransferModel isVerifyGroup = getIntent().getParcelableExtra("group_transfer_model");
			rf.putIntExtra("isVerify", isVerifyGroup.isVerify);
			rf.putIntExtra("group_id", isVerifyGroup.gid);
			rf.putBooleanExtra("isEdit", false);
		} else if (type == 6) {
			rf.putIntExtra("group_id", this.getIntent().getIntExtra("group_id", 0));
			rf.putBooleanExtra("isEdit", true);
			rf.putIntExtra("goods_id", this.getIntent().getIntExtra("goods_id", 0));
		}
		controlCenter.addFragment(R.id.container, rf);
	}
}
