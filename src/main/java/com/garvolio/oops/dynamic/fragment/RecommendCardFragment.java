/*
 * Builds a recommendation card with two DynamicHotLinearLayout sections and buttons for finding
 * and creating groups. createView inflates the layout, initViews looks up its views, and
 * initListeners wires the buttons. The find button reports events and opens SearchActivity, while
 * the create button sends logged-in users to CreateGroupFragment and everyone else to the login
 * screen. The two refresh images share this fragment's onClick.
 */
package com.garvolio.oops.dynamic.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.garvolio.infrastructure.util.DeviceUtil;
import com.garvolio.infrastructure.util.DelegatingClickListener;
import com.garvolio.infrastructure.util.ScreenUtil;
import com.garvolio.infrastructure.ui.base.BaseActivity;
import com.garvolio.infrastructure.ui.base.BaseFragment;
import com.garvolio.infrastructure.ui.slidemaster.controlcenter.RequestFragment;
import com.garvolio.oops.R;
import com.garvolio.oops.stat.EventReporter;
import com.garvolio.oops.account.AccountManager;
import com.garvolio.oops.common.FragmentNavigator;
import com.garvolio.oops.common.AppNavigator;
import com.garvolio.oops.dynamic.pojo.RecommendStar;
import com.garvolio.oops.dynamic.widght.DynamicHotLinearLayout;
import com.garvolio.oops.search.SearchActivity;

import java.util.ArrayList;
import java.util.List;

public class RecommendCardFragment extends BaseFragment implements
		View.OnClickListener {

	int loadCount = 0;
	int loadOffset = 0;

	private List<RecommendStar> stars;
	private DynamicHotLinearLayout hotStarLayout;
	private DynamicHotLinearLayout hotGroupLayout;

	private Button addGroupButton;
	private Button createGroupButton;
	private ImageView refreshStarImage;
	private ImageView refreshGroupImage;

	public static RecommendCardFragment newInstance(RequestFragment request) {
		RecommendCardFragment fragment = new RecommendCardFragment();
		Bundle bundle = new Bundle();
		// loadData reads the request back with this same key, so both places must change together.
		bundle.putParcelable("", request);
		fragment.setArguments(bundle);
		return fragment;
	}

	@Override
	public final View createView(LayoutInflater inflater, ViewGroup container) {
		return inflater
				.inflate(R.layout.fragment_hot_card_layout, container, false);
	}

	@Override
	public final void initViews() {
		RelativeLayout cardContainer = (RelativeLayout) findViewInFragment(R.id.cardContainer);
		// On compact screens the container gets 4dp left and right padding and 2dp bottom padding,
		// with no top padding; each dp value is converted to pixels for the host activity.
		if (DeviceUtil.isCompactScreen()) {
			cardContainer.setPadding(ScreenUtil.dpToPx(getHostActivity(), 4.0F),
					0, ScreenUtil.dpToPx(getHostActivity(), 4.0F),
					ScreenUtil.dpToPx(getHostActivity(), 2.0F));
		}

		hotStarLayout = (DynamicHotLinearLayout) findViewInFragment(R.id.hot_star);
		hotGroupLayout = (DynamicHotLinearLayout) findViewInFragment(R.id.hot_group);
		addGroupButton = (Button) findViewInFragment(R.id.btn_add_group);
		createGroupButton = (Button) findViewInFragment(R.id.btn_create_group);
		refreshStarImage = (ImageView) findViewInFragment(R.id.img_refresh_star);
		refreshGroupImage = (ImageView) findViewInFragment(R.id.img_refresh_group);

	}

	@Override
	public final void initData() {
		stars = new ArrayList<>();
	}

	@Override
	public final void loadData() {
		RequestFragment request = getArguments().getParcelable("");
		// A missing request is skipped, so loadData does nothing when the arguments hold no
		// request under this key.
		if (null != request) {
			request.getParcelableData(RecommendCardFragment.class.getClassLoader());
		}

	}

	@Override
	public final void initListeners() {
		addGroupButton.setOnClickListener(new DelegatingClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						// 添加圈子
						EventReporter.reportEvent("");
						EventReporter.reportEvent("", "");
						Intent intent = new Intent(getHostActivity(), SearchActivity.class);
						RecommendCardFragment.this.startActivity(intent);
					}
				}));

		createGroupButton.setOnClickListener(new DelegatingClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						// 创建圈子
						if (AccountManager.getInstance().isLoggedIn()) {
							EventReporter.reportEvent("");

							EventReporter.reportEvent("", "");

							// The request names CreateGroupFragment by class; the host is cast to
							// BaseActivity for FragmentNavigator, so any other host type makes the
							// cast throw.
							RequestFragment request = new RequestFragment(
									CreateGroupFragment.class);
							FragmentNavigator
									.create((BaseActivity) getHostActivity(), RecommendCardFragment.this)
									.withRequest(request).go();

						} else {
							AppNavigator.openLogin(getHostActivity());
						}
					}
				}));

		// Both refresh images are handled by this fragment's own onClick.
		refreshStarImage.setOnClickListener(new DelegatingClickListener(this));
		refreshGroupImage.setOnClickListener(new DelegatingClickListener(this));
	}

	@Override
	public void onClick(View view) {
		view.getId();
	}
}
