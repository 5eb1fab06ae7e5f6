/*
 * Lets the user preview a headwear over their avatar and pick one from two list pages, hot and
 * newest, shown in a tab strip. Each list page reports a pick through
 * HeadwearPagerAdapter.onHeadwearSelected, which stores it in selectedHeadwear, updates the
 * preview and reveals the use button. The use button applies the pick through DecorateManager,
 * while the operate button either opens login or resets to the default headwear and clears the
 * lists' selections. Between bindListeners and onDestroyView, the login-state event under 20003
 * redraws the logged-in or logged-out header.
 */
package com.garvolio.oops.decorate.ui;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.garvolio.infrastructure.image.ImageLoader;
import com.garvolio.infrastructure.runtime.event.EventBus;
import com.garvolio.infrastructure.runtime.event.EventReceiver;
import com.garvolio.infrastructure.ui.base.BaseFragment;
import com.garvolio.infrastructure.ui.widget.TitleBar;
import com.garvolio.infrastructure.ui.widget.viewpager.PagerSlidingTabStrip;
import com.garvolio.infrastructure.util.ThrottledClickListener;
import com.garvolio.infrastructure.util.StringUtils;
import com.garvolio.oops.R;
import com.garvolio.oops.account.AccountManager;
import com.garvolio.oops.common.AppNavigator;
import com.garvolio.oops.common.DialogBuilder;
import com.garvolio.oops.common.PageRouter;
import com.garvolio.oops.common.ToastBuilder;
import com.garvolio.oops.decorate.DecorateManager;
import com.garvolio.oops.decorate.model.HeadwearItem;
import com.garvolio.oops.mine.pojo.User;
import com.garvolio.oops.stat.EventReporter;
import com.facebook.drawee.view.SimpleDraweeView;

public class HeadwearShopFragment extends BaseFragment {

    private PagerSlidingTabStrip tabStrip;
    private SimpleDraweeView headwearPreview;
    private SimpleDraweeView userAvatar;
    private TextView operateButton;
    private ViewPager viewPager;
    private TitleBar titleBar;
    private HeadwearPagerAdapter pagerAdapter;
    private TextView useHeadwearButton;
    /**
     * This is the headwear last picked in either list page, or null before any pick and after a
     * reset; both buttons and onHeadwearSelected read and write it.
     */
    private HeadwearItem selectedHeadwear;

    @Override
    public final View createView(LayoutInflater layoutInflater, ViewGroup viewGroup) {
        return layoutInflater.inflate(R.layout.fragment_headwear_shop, viewGroup, false);
    }

    @Override
    public final void loadData() {
        // This relies on initViews having assigned operateButton and the image views. The
        // logged-out path sets the login label, and showLoggedOut then sets it again.
        if (!AccountManager.getInstance().isLoggedIn()) {
            operateButton.setText("登录");
            showLoggedOut();
        } else {
            showLoggedIn();
        }
    }

    @Override
    public final void initViews() {
        tabStrip = (PagerSlidingTabStrip) findViewInFragment(R.id.slidingTabLayout);
        headwearPreview = (SimpleDraweeView) findViewInFragment(R.id.headwearPreview);
        userAvatar = (SimpleDraweeView) findViewInFragment(R.id.userAvatar);
        operateButton = (TextView) findViewInFragment(R.id.operate);
        viewPager = (ViewPager) findViewInFragment(R.id.viewPager);
        titleBar = (TitleBar) findViewInFragment(R.id.titleBar);
        titleBar.setTitleText("头像装饰");

        // The child fragment manager is used so the two list pages belong to this fragment rather
        // than to the activity.
        pagerAdapter = new HeadwearPagerAdapter(getChildFragmentManager());
        viewPager.setAdapter(pagerAdapter);
        tabStrip.setViewPager(viewPager);

        useHeadwearButton = (TextView) findViewInFragment(R.id.useHeadwear);
    }

    @Override
    public final void bindListeners() {
        // The listener is registered here and unregistered in onDestroyView, so login changes
        // refresh the header only while this view exists.
        EventBus.getInstance().register(20003, loginStateListener);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        EventBus.getInstance().unregister(loginStateListener);
    }

    private void showLoggedIn() {
        // When the user object is null, neither image is updated, but the label still switches to
        // the restore-default text.
        operateButton.setText("恢复默认");
        User user = AccountManager.getInstance().getUser();
        if (user != null) {
            ImageLoader.displayFileAuto(headwearPreview, user.headwearPath);
            ImageLoader.displayFileAuto(userAvatar, user.photo_pic);
        }
    }

    private void showLoggedOut() {
        ImageLoader.displayFileAuto(headwearPreview, "");
        ImageLoader.displayFileAuto(userAvatar, "");
        operateButton.setText("登录");
    }

    private EventReceiver loginStateListener = new EventReceiver() {
        @Override
        public int onEvent(int arg1, Object arg2) {
            // The update runs on the UI thread, and login state is read again there rather than
            // taken from the event payload.
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (AccountManager.getInstance().isLoggedIn()) {
                        showLoggedIn();
                    } else {
                        showLoggedOut();
                    }
                }
            });

            return 0;
        }
    };

    @Override
    public final void setListeners() {
        operateButton.setOnClickListener(new ThrottledClickListener() {
            @Override
            public void onThrottledClick(View v) {
                // The same button has two roles: it opens login when logged out, and otherwise
                // resets to the default headwear.
                if (!AccountManager.getInstance().isLoggedIn()) {
                    AppNavigator.openLogin(getActivity());
                } else {
                    // Local state is cleared before DecorateManager resets, so a later tap on the
                    // use button finds no selection and shows the choose-headwear toast.
                    selectedHeadwear = null;
                    useHeadwearButton.setVisibility(View.GONE);
                    ImageLoader.displayFileAuto(headwearPreview, "");

                    DecorateManager.getInstance().resetHeadwear(getActivity());

                    // Clearing the selection in both list pages keeps them in line with the
                    // cleared selectedHeadwear, so no page still shows a pick this fragment no
                    // longer holds.
                    pagerAdapter.refreshLists();
                }
            }
        });

        useHeadwearButton.setOnClickListener(new ThrottledClickListener() {
            @Override
            public void onThrottledClick(View view) {
                // A pick is required even when logged out, so such a user sees this toast before
                // being sent to login.
                if (selectedHeadwear == null) {
                    ToastBuilder.with(getContext()).setText("请选择头饰").show();
                    return;
                }

                if (!AccountManager.getInstance().isLoggedIn()) {
                    AppNavigator.openLogin(getActivity());
                } else {
                    // A VIP-only item is blocked only when the user is neither a VIP nor flagged
                    // as a Migoo member by DecorateShopFragment's profile fetch. In that case
                    // nothing is applied, and the dialog's positive button reports an event and
                    // opens the VIP center.
                    if (selectedHeadwear.isVipUseOnly() && AccountManager.getInstance().isVip() == false && !AccountManager.getInstance().isMigooMember) {
                        DialogBuilder.create(new MaterialDialog.Builder(getContext())
                                .title("温馨提示")
                                .content("开通偶扑会员即可使用该头饰")
                                .positiveText("立即开通")
                                .negativeText("取消")
                                .onPositive(new MaterialDialog.SingleButtonCallback() {
                                    @Override
                                    public void onClick(MaterialDialog dialog, DialogAction which) {
                                        EventReporter.reportEvent("会员中心点击统计", "会员中心-个性装扮-立即开通点击统计");
                                        PageRouter.openVipCenter(getContext());
                                    }
                                }))
                                .show();
                        return;
                    }

                    DecorateManager.getInstance().useHeadwear(getActivity(), selectedHeadwear.id, selectedHeadwear.headwearPath);
                    // The label changes as soon as useHeadwear returns, without waiting for any
                    // result from DecorateManager.
                    useHeadwearButton.setText("使用中");
                }
            }
        });
    }

    /**
     * This adapter serves the two list pages and receives their picks, writing the outer
     * fragment's selectedHeadwear, preview and use button.
     */
    final class HeadwearPagerAdapter extends FragmentPagerAdapter implements HeadwearShopListFragment.OnHeadwearSelectedListener {

        // 0: 热门, 1: 最新
        private HeadwearShopListFragment[] listFragments = new HeadwearShopListFragment[]{
                HeadwearShopListFragment.newInstance(0),
                HeadwearShopListFragment.newInstance(1)
        };

        public HeadwearPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return position == 0 ? "热门" : "最新";
        }

        @Override
        public Fragment getItem(int position) {
            // The listener is set again each time the pager asks for a page, and the same two
            // instances built with the adapter are returned every time.
            listFragments[position].setListener(this);

            return listFragments[position];
        }

        @Override
        public int getCount() {
            // The count is fixed at two pages, matching the fragment array and getPageTitle.
            return 2;
        }

        @Override
        public int getItemPosition(Object object) {
            // Returning POSITION_NONE makes the ViewPager treat every page as changed whenever the
            // adapter reports a data change.
            return POSITION_NONE;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            super.destroyItem(container, position, object);
            // 释放引用
            if (position >= 2) {
                FragmentTransaction trans = ((Fragment) object).getFragmentManager().beginTransaction();
                trans.remove((Fragment) object);
                trans.commit();
            }
        }

        public void refreshLists() {
            for (HeadwearShopListFragment fragment : listFragments) {
                fragment.clearSelection();
            }
        }

        @Override
        public void onHeadwearSelected(HeadwearItem headwearItem) {
            // Picking the item that is already selected (same id) does nothing, so a label set
            // after use stays in place; a different id replaces the selection.
            if (selectedHeadwear == null || selectedHeadwear.id != headwearItem.id) {
                useHeadwearButton.setVisibility(View.VISIBLE);

                selectedHeadwear = headwearItem;

                User user = AccountManager.getInstance().getUser();
                // The label reads in use only when the user is logged in and the item's non-empty
                // path equals the user's current headwearPath, so a logged-out user always sees
                // the use-now label.
                if (AccountManager.getInstance().isLoggedIn() && user != null &&
                        StringUtils.isNotEmpty(headwearItem.headwearPath) && headwearItem.headwearPath.equals(user.headwearPath)) {
                    useHeadwearButton.setText("使用中");
                } else {
                    useHeadwearButton.setText("立即使用");
                }

                if (selectedHeadwear != null) {
                    ImageLoader.displayFileAuto(headwearPreview, headwearItem.headwearPath);
                }
            }
        }
    }

}
