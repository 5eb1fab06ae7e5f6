/*
 * Success page shown after a group is created. It reads the new group's id from the request and
 * offers two actions. Close sets the CLOSE tab index and finishes the activity. Enter reports an
 * event and opens GroupActivity for that id. Both actions finish the hosting activity, and the
 * keyboard is hidden each time the page resumes.
 */
package com.garvolio.oops.dynamic.fragment;

import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.TextView;

import com.garvolio.infrastructure.ui.base.BaseActivity;
import com.garvolio.infrastructure.ui.base.BaseFragment;
import com.garvolio.infrastructure.ui.slidemaster.controlcenter.ControlCenter;
import com.garvolio.infrastructure.ui.slidemaster.controlcenter.ControlCenter.PageAction;
import com.garvolio.oops.R;
import com.garvolio.oops.group.activity.GroupActivity;
import com.garvolio.oops.stat.EventReporter;

/**创建群成功
 */
public class CreateGroupSuccessFragment extends BaseFragment implements OnClickListener {
	private TextView enterGroupView;
	private TextView hintView;
	private View closeView;
	private int groupId;

	@Override
	public final void onPageReady() {
		// Reports RESULT_OK with no data as soon as the page is ready.
		showFragmentAt(ControlCenter.RESULT_OK, null);
	}

	@Override
	public final View createView(LayoutInflater inflater, ViewGroup container) {
		return inflater.inflate(R.layout.success_create_group, container, false);
	}

	@Override
	public final void loadData() {
	}

	@Override
	public final void findViews() {
		closeView = findViewInFragment(R.id.title_bar_more);
		enterGroupView = (TextView) findViewInFragment(R.id.tv_enter_group);
		hintView = (TextView) findViewInFragment(R.id.personal_create_group);
	}

	@Override
	public final void initData() {
		// Defaults to -1 when the request has no group_id extra, and that -1 is passed unchanged
		// to GroupActivity.
		groupId = delegate.getRequest().getIntExtra("group_id", -1);
	}

	@Override
	public final void bindListeners() {
		enterGroupView.setOnClickListener(this);
		closeView.setOnClickListener(this);
	}

	/**
     * 点击事件捕获，去相应的页面(关闭/进入团主页)
     */
	@Override
	public void onClick(View v) {
		// Clicks on views with any other id fall through with no effect.
		switch (v.getId()) {
		case R.id.title_bar_more:
			setTabIndex(PageAction.CLOSE);
			getActivity().finish();
			break;
		case R.id.tv_enter_group:
			    EventReporter.reportEvent("进团主页的入口点击", "创建团成功页");
				Intent intent = new Intent(getActivity(), GroupActivity.class);
				intent.putExtra("group_id", groupId);
				startActivity(intent);
				// Finishing after startActivity drops this page from the back stack, so Back from
				// the group page does not return here.
				getActivity().finish();
			break;
		}
	}

	@Override
	public final void onResume() {
		super.onResume();
		((BaseActivity) getActivity()).hideKeyboard();

	}

}
