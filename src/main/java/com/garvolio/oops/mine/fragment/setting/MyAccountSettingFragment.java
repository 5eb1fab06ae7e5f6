/*
 * Shows the logged-in account's login type and bound mobile, and opens the mobile bind screen when
 * the mobile row is tapped. Without a logged-in user it opens login and fills nothing in. The view
 * lookups in onLoadingStart must come before bindViews, onLoadingShow and onLoadingHide, which all
 * read those fields.
 */
package com.garvolio.oops.mine.fragment.setting;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.garvolio.infrastructure.ui.base.BaseSwipeFragment;
import com.garvolio.infrastructure.ui.widget.TitleBar;
import com.garvolio.infrastructure.util.DelegatingClickListener;
import com.garvolio.infrastructure.util.StringUtils;
import com.garvolio.oops.R;
import com.garvolio.oops.account.AccountApi;
import com.garvolio.oops.account.AccountManager;
import com.garvolio.oops.common.AppNavigator;
import com.garvolio.oops.mine.pojo.User;

/**
 * 我的帐户界面
 */
public class MyAccountSettingFragment extends BaseSwipeFragment implements
		View.OnClickListener {

	private TitleBar titleBar;
	private View accountMobileLayout;
	private TextView loginTypeText;
	private TextView accountMobileText;
	private TextView mobileText;

	@Override
	public final void onPreCreate() {
		setTrackPageView(true);
	}

	@Override
	public final View createView(LayoutInflater inflater, ViewGroup container) {
		return inflater.inflate(R.layout.mine_settings_account_fragment,
				container, false);
	}

	@Override
	public final void bindViews() {
		// Either a logged-out state or a missing cached user leads to the login screen; the early
		// return leaves every text as the layout set it.
		if (!AccountManager.getInstance().isLoggedIn()) {
			AppNavigator.openLogin(getActivity());
			return;
		}
		User user = AccountManager.getInstance().getUser();
		if (user == null) {
			AppNavigator.openLogin(getActivity());
			return;
		}

		loginTypeText.setText(AccountApi.getLoginTypeLabel());
		// With a mobile on the account, the number is shown and the row's action label becomes
		// "更换"; with a blank mobile, both texts keep their layout values.
		if (StringUtils.isNotBlank(user.mobile)) {
			mobileText.setText("手机号:" + user.mobile);
			accountMobileText.setText("更换");
		}
	}

	@Override
	public final void onLoadingStart() {
		titleBar = (TitleBar) findViewInFragment(R.id.titleBar);
		accountMobileLayout = findViewInFragment(R.id.layAccountMobile);
		loginTypeText = (TextView) findViewInFragment(R.id.txtLoginType);
		accountMobileText = (TextView) findViewInFragment(R.id.txtAccountMobile);
		mobileText = (TextView) findViewInFragment(R.id.txtMobile);
	}

	@Override
	public final void onLoadingShow() {
		titleBar.setLeftImgVisible(View.VISIBLE);
	}

	@Override
	public final void onLoadingHide() {
		accountMobileLayout.setOnClickListener(new DelegatingClickListener(this));
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.layAccountMobile:
			// The bind screen asks for the password first whenever a mobile already exists, so
			// this one row serves both binding and changing a number.
			startFragmentAt(MyAccountBindFragment.class, -1);
			break;
		default:
			break;
		}
	}
}
