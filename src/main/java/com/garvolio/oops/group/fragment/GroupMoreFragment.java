/*
 * Shows a one-row list built from the group id, as a tab page registered with its parent fragment.
 * initData reads the tab index and group id from the arguments, registers the page when the parent
 * implements GroupParentCallback, and sets up the layout manager. loadData then builds a fresh
 * adapter holding one item. onDetach unregisters the page under the same index, and
 * isTouchAtListTop lets the parent ask whether a touch is at the top of the list.
 */
package com.garvolio.oops.group.fragment;

import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.garvolio.infrastructure.log.LogHub;
import com.garvolio.infrastructure.ui.adapter.TypedItem;
import com.garvolio.infrastructure.ui.base.BaseFragment;
import com.garvolio.oops.R;
import com.garvolio.oops.group.adapter.GroupMoreAdapter;
import com.garvolio.oops.group.touch.RecyclerTouchFilter;
import com.garvolio.oops.group.callback.GroupPageCallback;
import com.garvolio.oops.group.callback.GroupParentCallback;

import java.util.ArrayList;
import java.util.List;

/**
 * 圈子 更多
 *
 */
public class GroupMoreFragment extends BaseFragment implements
		GroupPageCallback {

	private GroupParentCallback parentCallback;
	/**
	 * Static, so the value is shared by all instances; it starts at 5 and is overwritten by each
	 * initData that has arguments, becoming 0 when INDEX is absent.
	 */
	private static int tabIndex = 5;
	private RecyclerView recyclerView;
	private List<TypedItem> items;
	private GroupMoreAdapter adapter;
	private int groupId;
	private RecyclerTouchFilter touchHelper = new RecyclerTouchFilter();

	@Override
	public View onCreateContentView(LayoutInflater inflater, ViewGroup container) {
		return inflater.inflate(R.layout.fragment_group_more_layout, container,
				false);
	}

	@Override
	public void initViews() {
		recyclerView = (RecyclerView) findViewInFragment(R.id.viewContainer);
	}

	@Override
	public void initData() {
		if (getArguments() != null) {
			tabIndex = getArguments().getInt("INDEX");
			groupId = getArguments().getInt("group_id");
		}
		new StringBuilder("GroupMoreFragment getParentFragment()").append(getParentFragment()).append(";INDEX = ").append(tabIndex);
		LogHub.log();
		if (getParentFragment() instanceof GroupParentCallback) {
			parentCallback = (GroupParentCallback) getParentFragment();
		}

		if (parentCallback != null) {
			parentCallback.registerPage(this, tabIndex);
		}

		items = new ArrayList<>();
		LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getHostActivity());
		linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);

		// recyclerView must already have been found by initViews before this runs.
		recyclerView.setLayoutManager(linearLayoutManager);

	}

	@Override
	public void initListeners() {

	}

	@Override
	public void loadData() {
		items.clear();
		// Each load builds a new adapter and replaces the old one, so running it again resets the
		// list to the single group-id item.
		adapter = new GroupMoreAdapter(getHostActivity());
		// 设置成员介绍
		items.add(new TypedItem(Integer.valueOf(groupId)));
		adapter.setItems(items);
		recyclerView.setAdapter(adapter);
	}

	@Override
	public void onDetach() {
		super.onDetach();
		if (parentCallback != null) {
			parentCallback.unregisterPage(tabIndex);
		}
		parentCallback = null;
	}

	@Override
	public boolean isTouchAtListTop(MotionEvent ev) {
		// The touch filter judges the touch against this page's RecyclerView, so the answer
		// reflects only this tab's scroll position.
		return touchHelper.isTouchAtListTop(ev, recyclerView);
	}
}
