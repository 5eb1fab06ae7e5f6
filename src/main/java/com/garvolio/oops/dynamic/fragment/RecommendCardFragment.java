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
import com.garvolio.infrastructure.util.DisplayUtil;
import com.garvolio.infrastructure.util.FragmentClickListener;
import com.garvolio.infrastructure.ui.base.BaseActivity;
import com.garvolio.infrastructure.ui.base.BaseFragment;
import com.garvolio.infrastructure.ui.slidemaster.controlcenter.RequestFragment;
import com.garvolio.oops.R;
import com.garvolio.oops.stat.StatisticsAgent;
import com.garvolio.oops.account.AccountManager;
import com.garvolio.oops.common.FragmentNavigator;
import com.garvolio.oops.common.LoginHelper;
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
		bundle.putParcelable("", request);
		fragment.putArguments(bundle);
		return fragment;
	}

	@Override
	public final View onCreateContentView(LayoutInflater inflater, ViewGroup container) {
		return inflater
				.inflate(R.layout.fragment_hot_card_layout, container, false);
	}

	@Override
	public final void initViews() {
		RelativeLayout cardContainer = (RelativeLayout) findView(R.id.cardContainer);
		if (DeviceUtil.isCompactScreen()) {
			cardContainer.setPadding(DisplayUtil.dip2px(getHostActivity(), 4.0F),
					0, DisplayUtil.dip2px(getHostActivity(), 4.0F),
					DisplayUtil.dip2px(getHostActivity(), 2.0F));
		}

		hotStarLayout = (DynamicHotLinearLayout) findView(R.id.hot_star);
		hotGroupLayout = (DynamicHotLinearLayout) findView(R.id.hot_group);
		addGroupButton = (Button) findView(R.id.btn_add_group);
		createGroupButton = (Button) findView(R.id.btn_create_group);
		refreshStarImage = (ImageView) findView(R.id.img_refresh_star);
		refreshGroupImage = (ImageView) findView(R.id.img_refresh_group);

	}

	@Override
	public final void initData() {
		stars = new ArrayList<>();
	}

	@Override
	public final void loadData() {
		RequestFragment request = getArgumentsBundle().getParcelable("");
		if (null != request) {
			request.getPayload(RecommendCardFragment.class.getClassLoader());
		}

	}

	@Override
	public final void initListeners() {
		addGroupButton.setOnClickListener(new FragmentClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						// 添加圈子
						StatisticsAgent.onEvent("");
						StatisticsAgent.onEventWithLabel("", "");
						Intent intent = new Intent(getHostActivity(), SearchActivity.class);
						RecommendCardFragment.this.launchActivity(intent);
					}
				}));

		createGroupButton.setOnClickListener(new FragmentClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						// 创建圈子
						if (AccountManager.getInstance().isLoggedIn()) {
							StatisticsAgent.onEvent("");

							StatisticsAgent.onEventWithLabel("", "");

							RequestFragment request = new RequestFragment(
									CreateGroupFragment.class);
							FragmentNavigator
									.with((BaseActivity) getHostActivity(), RecommendCardFragment.this)
									.setRequest(request).navigate();

						} else {
							LoginHelper.toLogin(getHostActivity());
						}
					}
				}));

		refreshStarImage.setOnClickListener(new FragmentClickListener(this));
		refreshGroupImage.setOnClickListener(new FragmentClickListener(this));
	}

	@Override
	public void onClick(View view) {
		view.getId();
	}
}
